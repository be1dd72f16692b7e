/*
 * Shows a tips bar that slides in, with or without a progress bar, and slides out when hideTips is
 * called or when a countdown ends. showTips starts a Timer thread that counts duration down, then
 * posts HIDE_TIPS to mHandler so that hideTips runs on the handler's thread. duration is shared by
 * the timer and both public methods, and each change to it is made under the view's lock.
 * SHOW_ALWAYS keeps the tips up with no timer.
 */
package com.lordeno.eshore.goldeyes.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oblerex.jst.R;

public class TipsLoadingView extends RelativeLayout {
	public static final int SHOW_ALWAYS = -1;

	private final int HIDE_TIPS = 101;

	ProgressBar progressBar;
	Context mContext;
	RelativeLayout vTipsContainer;
	Animation showAnim,hideAnim;
	/**
	 * Milliseconds left before hiding; 0 means hide, SHOW_ALWAYS means no timeout.
	 */
	volatile long duration=0;
	Timer timerThread;

	public TipsLoadingView(Context context) {
		super(context);
		mContext = context;
		initUI();
	}

	public TipsLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUI();
	}


	private void initUI() {
		vTipsContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.base_header_loading_tips_eshore_zone, null);
		progressBar = (ProgressBar) vTipsContainer.findViewById(R.id.footprogress);
		addView(vTipsContainer);
		showAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_in_eshore_zone);
		hideAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_out_eshore_zone);
	}

	public void showTips(boolean showProgressBar,long duration) {
		synchronized (this) {
			this.duration = duration;
		}
		// While a timer is still running, a new call only replaces the remaining time, so the bar
		// is not animated again and the countdown goes on from the new value.
		if (timerThread == null || !timerThread.isAlive()) {
			vTipsContainer.startAnimation(showAnim);
			vTipsContainer.setVisibility(View.VISIBLE);
			// With SHOW_ALWAYS no timer is started, so only hideTips removes the tips.
			if (duration != SHOW_ALWAYS) {
				timerThread = new Timer();
				timerThread.start();
			}
		}
		if(showProgressBar){
			progressBar.setVisibility(View.VISIBLE);
		}else{
			progressBar.setVisibility(View.GONE);
		}
	}

	public void hideTips() {
		synchronized (this) {
			// Zero ends a running timer's loop, after which the timer posts HIDE_TIPS and hideTips
			// runs once more.
			duration = 0;
		}
		vTipsContainer.startAnimation(hideAnim);
		// GONE is applied only when the slide-out ends, so the bar stays visible while it
		// animates.
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				vTipsContainer.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Created with the no-argument constructor, so its messages run on the thread that built this
	 * view.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_TIPS:
				hideTips();
				break;
			}
			super.handleMessage(msg);
		};
	};

	// 倒计时结束后通知主线程隐藏提示
	class Timer extends Thread {
		@Override
		public void run() {
			// Counts down in 500 ms steps. For example, 1200 goes to 700, then 200, then -300, so
			// the tips hide after about 1500 ms. Tips switched to SHOW_ALWAYS meanwhile stay.
			while (duration > 0) {
				try {
					sleep(500);
					// 与showTips/hideTips的写入互斥, 不会把其间写入的新时长减掉或覆盖
					synchronized (TipsLoadingView.this) {
						if (duration > 0)
							duration -= 500;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (duration != SHOW_ALWAYS)
				mHandler.obtainMessage(HIDE_TIPS).sendToTarget();
			super.run();
		}
	}

}
