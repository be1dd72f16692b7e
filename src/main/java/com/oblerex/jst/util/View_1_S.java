package com.oblerex.jst.util;

/**
 * This is the class for the view mode 1V_S
 */

public class View_1_S extends BaseView{
	View_1_S(){
		mView = VIEWS.VIEW_1V_S;
		mVideoCount = 2;
		Init();
	}

	View_1_S(int SurfaceWidth, int SurfaceHeight) {
		mView = VIEWS.VIEW_1V_S;
		mVideoCount = 2;
		Init();
		OnSurfaceChanged(SurfaceWidth, SurfaceHeight);
	}	
	
	@Override
	protected void CalcScaleMatrices() {
		
		mModelMats[0] = CalcScaleMatrix(mSurfaceWidth/3, mSurfaceHeight, mScales[0]);
		// Shrinking to a third makes the quad span [-s, s]. Translating by s-1 moves its left edge
		// to -1.
		mModelMats[0][0] *= 0.333333f;
		mModelMats[0][12] = mModelMats[0][0]-1f;
		
		float alpha = 0.666667f;
		mModelMats[1] = CalcScaleMatrix((int)(mSurfaceWidth*alpha), mSurfaceHeight, mScales[1]);
		mModelMats[1][0] *= alpha;
		// Centred in the right two thirds, whatever the left video's aspect: at full width the
		// range is [-0.333, 1].
		mModelMats[1][12] = 0.333333f;
	}
}
