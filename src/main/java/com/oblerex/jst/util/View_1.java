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
		// The single video uses the whole surface.
		mModelMats[0] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[0]);
	}
	
	/**
	 * Returns a column-major identity with x (mat[0]) or y (mat[5]) shrunk, so content with aspect
	 * `scale` (w/h) fits inside width x height. Example: 1280x720 gives cur 1.778; scale 1.333
	 * gives RectW 960 and scalex 0.75. Equal aspects give the identity.
	 */
	protected static float[] CalcScaleMatrix(int width, int height, float scale){
		float[] mat = new float[]{
				1.0f,0,0,0,
				0,1.0f,0,0,
				0,0,1.0f,0,
				0,0,0,1.0f,
		};
		float scalex = 1.0f;
		float scaley = 1.0f;
		float cur = width/(float)height;
		if(scale<cur){
			float RectW = scale*height;
			scalex = RectW/width;
		}else if(scale>cur){
			float RectH = width/scale;
			scaley = RectH/height;
		}
		mat[0] = scalex;
		mat[5] = scaley;
		return mat;
	}
}
