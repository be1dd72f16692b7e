/*
 * Shows a fixed list of release notes on a simple screen with a back button. initData fills myList
 * with NewFeature entries in code order, newest first, then binds the list to an AdapterList. The
 * adapter reads each row's heading and text straight from myList by position.
 */
package com.lordeno.eshore.goldeyes.activity.meeting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerex.jst.R;

import java.util.ArrayList;
import java.util.List;

public class NewFeatureActivity extends Activity implements View.OnClickListener {
    private ImageButton backBtn;
    private List<NewFeature> myList = new ArrayList<NewFeature>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_feature_main);
        backBtn = (ImageButton) findViewById(R.id.activity_goldeyes_meeting_feel_code_back_btn);
        backBtn.setOnClickListener(this);
        initData();
    }

    /**
     * The entries are hard-coded. Their order of add calls is the order shown on screen.
     */
    private void initData() {
        /*
         * 1.4.9 1. 手机端默认创建的会议室升序排列
        2. 增加单点视频，两人单独开会的简便入口
        3. 显示PC、手机的已登录状态
        4. 设置-关于金视通处添加了二维码扫面下载分享和查看新特性功能
        5. 解决登陆界面卡顿的问题
        1.4.8版本 1. 手机端默认创建的会议室升序排列
        2. 增加可以点击单点视频，两人单独开会的简便入口
        3. 显示PC、手机的已登录状态
         */
        NewFeature my1 = new NewFeature();
        my1.totalNum = "1.5.0 版本修整";
        my1.detailContent = "1: 增加微派领航进入金视通的入口";
        myList.add(my1);
        NewFeature my = new NewFeature();
        my.totalNum = "1.4.9 版本修整";
        my.detailContent = "1: 手机端默认创建的会议室升序排列\n" +
                "2: 增加单点视频，两人单独开会的简便入口\n" +
                "3: 显示PC、手机的已登录状态\n" +
                "4: 设置-关于金视通处添加了二维码扫面下载分享和查看新特性功能\n" +
                "5: 解决登陆界面卡顿的问题";
        myList.add(my);
        NewFeature my2 = new NewFeature();
        my2.totalNum = "1.4.8 版本修整";
        my2.detailContent = "1: 手机端默认创建的会议室升序排列\n" +
                "2: 增加可以点击单点视频，两人单独开会的简便入口\n" +
                "3: 显示PC、手机的已登录状态";
        myList.add(my2);


        ListView listView = (ListView) findViewById(R.id.myList);
        listView.setAdapter(new AdapterList());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_goldeyes_meeting_feel_code_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Only getCount and getView read myList. getItem always returns null and getItemId always
     * returns 0.
     */
    class AdapterList extends BaseAdapter {

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when offered, and a new row is inflated only when
            // convertView is null.
            View itemView = convertView;
            if (itemView == null) {
                itemView = View.inflate(NewFeatureActivity.this, R.layout.new_feature_main_item, null);
            }
            // 最后一项不显示分隔线
            if (position == myList.size() - 1) {
                itemView.findViewById(R.id.my_line).setVisibility(View.GONE);

            } else {
                itemView.findViewById(R.id.my_line).setVisibility(View.VISIBLE);
            }
            ((TextView) itemView.findViewById(R.id.total_num)).setText(myList.get(position).totalNum);
            ((TextView) itemView.findViewById(R.id.detail_content)).setText(myList.get(position).detailContent);
            return itemView;
        }

    }

    /**
     * Plain holder for one row. totalNum is the heading text, and detailContent holds the numbered
     * lines separated by "\n".
     */
    class NewFeature {
        public String totalNum;
        public String detailContent;
    }
}
