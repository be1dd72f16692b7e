/*
 * Base renderer called by GLSurfaceView: it stores the GL handle and the surface size, counts
 * frames, and forwards each callback to abstract hooks that a subclass implements. It also holds
 * what subclasses share: the quad geometry, the current layout view, the border texture id and the
 * label text styling. SwitchViews replaces the layout with one built for the last known surface
 * size.
 */
package com.oblerex.jst.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLRenderer implements GLSurfaceView.Renderer{
	/**
	 * Number of video slots a subclass allocates groups for.
	 */
	protected static final int GroupCount = 4;	
	protected static final int mTextTexSize = 512;
	/**
	 * Format code that the renderer handles the same way as ImageFormat.YV12.
	 */
	public static final int I420 = 808596553;
	
    protected abstract void LogGLInfo();
    protected abstract void OnCreated();
    protected abstract void OnDraw();
    protected abstract void OnSize(int x, int y);
    protected abstract void InitBorderTexture();
    
	protected Context mContext;
    protected GL10 mGL;
	protected int[] mBorderTexId = new int[1];
    
	protected int mSurfaceWidth;
	protected int mSurfaceHeight;
	
	public boolean mSurfaceCreated = false;
	
    protected boolean mFirstDraw = true;
	protected int mFrameCounter = 0;
    
	//GL Common Object
	protected Rectangle mRect = new Rectangle();
	protected BaseView mCurView = new View_1();
	
	//Text
	protected Typeface mFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	protected int mTxtForeColor = 0xFF00FF00;
	protected int mTxtBackColor = 0xFF000000;
	protected int mFontSize = 32;
	protected Rect mTxtBound = new Rect();
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public void setContext(Context context) {
		mContext = context;
	}
		
	/**
	 * The new view is built from the stored surface size, which stays 0 until onSurfaceChanged has
	 * run.
	 */
	public void SwitchViews(BaseView.VIEWS type){		
		switch (type) {
		case VIEW_2V:
			mCurView = new View_2(mSurfaceWidth, mSurfaceHeight);
			break;
		case VIEW_4V:
			mCurView = new View_4(mSurfaceWidth, mSurfaceHeight);
			break;
		case VIEW_1V_S:
			mCurView = new View_1_S(mSurfaceWidth, mSurfaceHeight);
			break;
		case VIEW_2V_S:
			mCurView = new View_2_S(mSurfaceWidth, mSurfaceHeight);
			break;			
		case VIEW_1V:
		default:
			mCurView = new View_1(mSurfaceWidth, mSurfaceHeight);
			break;
		}
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// mGL is stored before the hooks run because each of them issues GL calls through it.
		mGL = gl;
		LogGLInfo();
		InitBorderTexture();
		OnCreated();
		mSurfaceCreated = true;
	}

	@Override
	public void onDrawFrame(GL10 unused) {		
		OnDraw();
		
		mFirstDraw = false;
		// The counter is incremented after drawing, so the first frame sees 0.
		mFrameCounter++;
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		mSurfaceWidth = width;
		if (height <= 0) height = 1; // To prevent divide by zero
    	mSurfaceHeight = height;
    	// The view is resized before OnSize, so the layout and the viewport agree for the next
    	// frame.
    	mCurView.OnSurfaceChanged(mSurfaceWidth, mSurfaceHeight);
    	OnSize(mSurfaceWidth, mSurfaceHeight);
	}
	
	public abstract void UpdateOneFrame(int index, int width, int height, int format, byte[] data, String name, boolean bActive);
	public static byte[] AllocateBuffer(int capacity, byte defalut){
		// Every byte is set to the given value; a negative capacity throws
		// NegativeArraySizeException.
		byte[] data = new byte[capacity];
		for (int idx=0; idx<capacity; idx++) {
			data[idx] = defalut;
		}
		return data;
	}
}
