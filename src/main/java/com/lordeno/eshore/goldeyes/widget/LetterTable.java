/*
 * Turns the vertical position of a touch on this strip into an index from 0 to 26 and reports it
 * through LetterTableOnClick. Both setView and setInterFace must be called first; until the letter
 * view and the callback are set, each touch shows a toast and is not consumed. Dragging shows the
 * black background and the centred letter, and reports every index passed. A release within 150 ms
 * of the press reports the index once, and any release hides both views.
 */
package com.lordeno.eshore.goldeyes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lordeno.eshore.goldeyes.util.Tools;

public class LetterTable extends View implements View.OnTouchListener {
	/**
	 * 字母个数
	 */
	private static final int avarage = 26; 
	
	private LetterTableOnClick tableOnClick;
	
	private int gab;
	private TextView myLetter;
	private View myBgBlack;
	private Context context;
	
	private long startTime;
	private static final int ONCLICK = 150;
	
	private int occupy;
	
	public LetterTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOnTouchListener(this);
	}

	/**
	 * 设置控件
	 * @param myLetter 中央显示字母的控件
	 * @param myBgBlack 整个黑色背景的控件
	 */
	public void setView(TextView myLetter, View myBgBlack){
		this.myLetter = myLetter;
		this.myBgBlack = myBgBlack;
	}
	
	/**
	 * 点击接口
	 */
	public void setInterFace(LetterTableOnClick tableOnClick){
		this.tableOnClick = tableOnClick;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(myLetter == null){
			Tools.showToast(context, "未初始化控件");
			return false;
		}
		if(tableOnClick == null){
			Tools.showToast(context, "未实现接口");
			return false;
		}
		// Each index covers height/26 pixels; for example, a 520 px strip gives gab 20, and y = 55
		// rounds 2.75 up to index 3.
		gab = getHeight() / avarage;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTime = System.currentTimeMillis();
			myBgBlack.setVisibility(View.VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
			if(System.currentTimeMillis() - startTime < ONCLICK){
				occupy = (int) Math.rint(event.getY() / gab);
				if(occupy <= avarage && occupy >= 0)
					tableOnClick.onClick(occupy);
			}
			myLetter.setVisibility(View.GONE);
			myBgBlack.setVisibility(View.GONE);
			break;
		case MotionEvent.ACTION_MOVE:
			myBgBlack.setVisibility(View.VISIBLE);
	        occupy = (int) Math.rint(event.getY() / gab);
			if(occupy > avarage || occupy < 0)
				return true;
			myLetter.setVisibility(View.VISIBLE);
			// Indexes 0 and 1 both show A, so index 3 shows C and index 26 shows Z.
			myLetter.setText(occupy == 0 ? "A" : (char) ('A' + occupy - 1) + "");
			tableOnClick.onClick(occupy);
			break;
		default:
			break;
		}
		return true;
	}
	
	public void  powerGone(){
		
	}
	
	public interface LetterTableOnClick{
		public abstract void onClick(int i);
	}

}
