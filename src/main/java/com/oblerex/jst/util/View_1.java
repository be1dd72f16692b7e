/*
 * Single-video layout: one model matrix, built by CalcScaleMatrix from the full surface size and
 * the first scale factor.
 */
package com.oblerex.jst.util;

/**
 * This is the class for 1 video on screen
 */
public class View_1 extends BaseView{
	View_1(){
		mView = VIEWS.VIEW_1V;
		mVideoCount = 1;
		Init();
	}

	View_1(int SurfaceWidth, int SurfaceHeight) {
		mView = VIEWS.VIEW_1V;
		mVideoCount = 1;
		Init();
		OnSurfaceChanged(SurfaceWidth, SurfaceHeight);
	}
	
	@Override
	protected void CalcScaleMatrices() {
		mModelMats[0] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[0]);
	}
}
