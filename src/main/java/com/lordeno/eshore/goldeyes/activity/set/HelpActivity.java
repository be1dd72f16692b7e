package com.lordeno.eshore.goldeyes.activity.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.oblerex.jst.R;

/**
 * The help page, opened from the settings tab: the app's help text (assets/help.html) in a
 * WebView, and a back button.
 */
public class HelpActivity extends Activity implements View.OnClickListener {

    private ImageButton backBtn;
    private WebView helpWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goldeyes_help);

        backBtn = (ImageButton) findViewById(R.id.activity_goldeyes_help_back_btn);
        backBtn.setOnClickListener(this);
        helpWv = (WebView) findViewById(R.id.activity_goldeyes_help_wv);
        helpWv.loadUrl("file:///android_asset/help.html");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_goldeyes_help_back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
