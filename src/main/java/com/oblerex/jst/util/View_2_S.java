/*
 * Lays out two stacked videos in the left third and one video in the right two thirds. Left
 * matrices scale x by a third and y by half, with x offset scale-1 so their left edge sits at -1.
 * The right matrix mirrors the 1V_S layout.
 */
package com.oblerex.jst.util;

public class View_2_S extends BaseView{
	
	View_2_S(){
		mView = VIEWS.VIEW_2V_S;
		mVideoCount = 3;
		Init();
	}

	View_2_S(int SurfaceWidth, int SurfaceHeight) {
		mView = VIEWS.VIEW_2V_S;
		mVideoCount = 3;
		Init();
		OnSurfaceChanged(SurfaceWidth, SurfaceHeight);
	}
	
	@Override
	protected void CalcScaleMatrices() {
		mModelMats[0] = CalcScaleMatrix(mSurfaceWidth/3, mSurfaceHeight/2, mScales[0]);
		// tmp is half the vertical space the first video leaves unused, taken before halving. With
		// y scale 0.8, tmp is 0.1, the halved scale is 0.4 and the offsets are ±0.4, so the two
		// left videos meet at the centre. The second reuses this tmp.
		float tmp  = (1-mModelMats[0][5])*0.5f;		
		mModelMats[0][0] *= 0.333333f;
		mModelMats[0][5] *= 0.5f;
		mModelMats[0][12] = mModelMats[0][0]-1f;
		mModelMats[0][13] = 0.5f-tmp;
		
		mModelMats[1] = CalcScaleMatrix(mSurfaceWidth/3, mSurfaceHeight/2, mScales[1]);
		mModelMats[1][0] *= 0.333333f;
		mModelMats[1][5] *= 0.5f;
		mModelMats[1][12] = mModelMats[1][0]-1f;
		mModelMats[1][13] = -0.5f+tmp;
	
		float alpha = 0.666667f;
		mModelMats[2] = CalcScaleMatrix((int)(mSurfaceWidth*alpha), mSurfaceHeight, mScales[2]);
		mModelMats[2][0] *= alpha;
		mModelMats[2][12] = 0.333333f;
	}
}
