/*
 * Places two videos side by side. Each matrix comes from CalcScaleMatrix for a half-width area.
 * Its x scale is then set to exactly 0.5 and its x offset to -0.5 or 0.5, so the videos span
 * [-1,0] and [0,1].
 */
package com.oblerex.jst.util;

public class View_2 extends BaseView{
	
	View_2(){
		mView = VIEWS.VIEW_2V;
		mVideoCount = 2;
		Init();
	}

	View_2(int SurfaceWidth, int SurfaceHeight) {
		mView = VIEWS.VIEW_2V;
		mVideoCount = 2;
		Init();
		OnSurfaceChanged(SurfaceWidth, SurfaceHeight);
	}
	
	@Override
	protected void CalcScaleMatrices() {
		mModelMats[0] = CalcScaleMatrix(mSurfaceWidth/2, mSurfaceHeight, mScales[0]);
		mModelMats[0][0] = 0.5f;
		mModelMats[0][12] = -0.5f;
		
		mModelMats[1] = CalcScaleMatrix(mSurfaceWidth/2, mSurfaceHeight, mScales[1]);
		mModelMats[1][0] = 0.5f;
		mModelMats[1][12] = 0.5f;
	}
}
