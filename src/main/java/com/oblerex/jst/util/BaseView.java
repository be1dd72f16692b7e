package com.oblerex.jst.util;

/**
 * A layout of the videos on the render surface: for each of its mVideoCount videos a model
 * matrix (column-major 4x4) that scales the video to keep its aspect and places it in its cell.
 * Subclasses say how in CalcScaleMatrices.
 */
public abstract class BaseView {

	public enum VIEWS {
		VIEW_UNKNOWN, VIEW_1V, VIEW_1V_S, VIEW_2V, VIEW_2V_S, VIEW_4V
	}

	protected VIEWS mView = VIEWS.VIEW_UNKNOWN;
	protected int mVideoCount;
	protected int mSurfaceWidth;
	protected int mSurfaceHeight;
	/** Each video's aspect (width / height); 4:3 until its first frame tells. */
	protected float[] mScales;
	public float[][] mModelMats;

	/** Sizes the arrays for mVideoCount videos, each drawn over the whole surface at first. */
	protected void Init() {
		mScales = new float[mVideoCount];
		mModelMats = new float[mVideoCount][];
		for (int i = 0; i < mVideoCount; i++) {
			mScales[i] = 4 / 3.0f;
			mModelMats[i] = CalcScaleMatrix(1, 1, 1.0f);
		}
	}

	public void OnSurfaceChanged(int width, int height) {
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		CalcScaleMatrices();
	}

	protected abstract void CalcScaleMatrices();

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

	public int GetVideoCount() {
		return mVideoCount;
	}

	/** A frame of video idx has come in at this size: its matrix follows the frame's aspect. */
	public void SetScale(int idx, int width, int height) {
		float scale = width / (float) height;
		if (scale != mScales[idx]) {
			mScales[idx] = scale;
			CalcScaleMatrices();
		}
	}
}
