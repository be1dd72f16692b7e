/*
 * Lays out four videos in a 2x2 grid. Each matrix is halved in both axes, placed in its row at y
 * of 0.5 or -0.5, and shifted horizontally by 0.5 minus tmp, so both columns meet at the centre
 * line.
 */
package com.oblerex.jst.util;

public class View_4 extends BaseView{

	View_4(){
		mView = VIEWS.VIEW_4V;
		mVideoCount = 4;
		Init();
	}

	View_4(int SurfaceWidth, int SurfaceHeight) {
		mView = VIEWS.VIEW_4V;
		mVideoCount = 4;
		Init();
		OnSurfaceChanged(SurfaceWidth, SurfaceHeight);
	}
	
	@Override
	protected void CalcScaleMatrices() {
		mModelMats[0] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[0]);
		// Half of the first video's unused width, reused for all four. With x scale 0.8, tmp is
		// 0.1, the halved scale is 0.4 and the offsets are ±0.4, giving spans [-0.8,0] and
		// [0,0.8].
		float tmp  = (1-mModelMats[0][0])*0.5f;
		mModelMats[0][0] *= 0.5f;
		mModelMats[0][5] *= 0.5f;
		mModelMats[0][12] = -0.5f+tmp;
		mModelMats[0][13] = 0.5f;
		
		mModelMats[1] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[1]);
		mModelMats[1][0] *= 0.5f;
		mModelMats[1][5] *= 0.5f;
		mModelMats[1][12] = 0.5f-tmp;
		mModelMats[1][13] = 0.5f;
		
		mModelMats[2] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[2]);
		mModelMats[2][0] *= 0.5f;
		mModelMats[2][5] *= 0.5f;
		mModelMats[2][12] = -0.5f+tmp;
		mModelMats[2][13] = -0.5f;
		
		mModelMats[3] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[3]);
		mModelMats[3][0] *= 0.5f;
		mModelMats[3][5] *= 0.5f;
		mModelMats[3][12] = 0.5f-tmp;
		mModelMats[3][13] = -0.5f;
	}
}
