/*
 * Renders up to four video streams as textured quads with OpenGL ES 1.0, each with a name label
 * drawn over it. UpdateOneFrame hands a frame to one Group, which keeps that slot's luminance
 * texture and label texture and rebuilds them when size or format changes; it also passes the
 * frame size to the current view for scaling. OnDraw draws every slot in two passes: first the
 * video quads, with a blinking border on the active speaker, then the labels blended additively.
 * Each quad is placed from the current view's model matrix. Groups are created in OnCreated, so
 * they exist only after the surface has been created.
 */
package com.oblerex.jst.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.oblerex.jst.R;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class GL10Renderer extends GLRenderer {
	/**
	 * One Group per video slot, indexed like the current view's model matrices; entries stay null
	 * until OnCreated fills them.
	 */
	public Group[] mGroups = new Group[GroupCount]; 	
	
	@Override 
	protected void LogGLInfo(){
		// The single-element array is reused for both integer queries, and the max texture size is
		// printed as a square because GL reports one limit for both sides.
		String temp;
		temp = mGL.glGetString(GLES10.GL_VENDOR);
		temp += " " + mGL.glGetString(GLES10.GL_RENDERER);
		Log.i("GLES Info(1.0)", "Hardware: " + temp);
		
		temp = mGL.glGetString(GLES10.GL_VERSION);
		Log.i("GLES Info(1.0)","Version: "+temp);
		
		int[] value = new int[1];
		
		mGL.glGetIntegerv(GLES10.GL_MAX_TEXTURE_UNITS, value, 0);
		Log.i("GLES Info(1.0)","Max Vertex Texture Unit: "+ value[0]);
		
		mGL.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, value, 0);
		Log.i("GLES Info(1.0)","Max Texture Size: "+value[0]+ " x "+ value[0]);
	}
	
	@Override 
	public void OnCreated(){
		// Blending is enabled once here; OnDraw only switches the blend function between its
		// passes.
		mGL.glEnable(GLES10.GL_BLEND);
		mGL.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		
		// Each Group generates GL textures in its constructor, so the groups are built here, after
		// mGL has been set.
		for (int i = 0; i < GroupCount; i++)
			mGroups[i] = new Group();		
	}
	
	@Override 
	public void OnDraw(){
		mGL.glClear(GLES10.GL_COLOR_BUFFER_BIT);   
        
		// One shared rectangle supplies the 2D vertices for every quad; only the matrix changes
		// per slot.
		mGL.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		mGL.glVertexPointer(2, GLES10.GL_FLOAT, 0, mRect.mVB);
        
        // Both units read the same coordinates, so the border on unit 1 lines up with the video on
        // unit 0.
        mGL.glClientActiveTexture(GLES10.GL_TEXTURE0);
		mGL.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		mGL.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, mRect.mTB);
		
		mGL.glClientActiveTexture(GLES10.GL_TEXTURE1);
		mGL.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		mGL.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, mRect.mTB);

		// Only the first GetVideoCount slots are drawn, and that count must not exceed the four
		// groups.
		int groupcount = mCurView.GetVideoCount();
		// ONE, ZERO makes each video quad overwrite whatever is beneath it.
		mGL.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ZERO);
		
		//Draw Video Quad
		for (int i = 0; i < groupcount; i++){
			mGL.glActiveTexture(GLES10.GL_TEXTURE0);
			// REPLACE uses the texel unchanged, so the video shows its luminance whatever the
			// current colour is.
			mGL.glTexEnvx(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_REPLACE);
			mGL.glEnable(GLES10.GL_TEXTURE_2D);
			mGL.glBindTexture(GLES10.GL_TEXTURE_2D, mGroups[i].mTexIds[0]);
			
			//The UI Level of the active speaker is on layer 2 which is GL_TEXTURE1.			
			if(mGroups[i].mActiveSpeaker){
				mGL.glActiveTexture(GLES10.GL_TEXTURE1);
				// ADD sums the border texel onto the video colour coming from unit 0.
				mGL.glTexEnvx(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_ADD);
				mGL.glEnable(GLES10.GL_TEXTURE_2D);
				// The border blinks every 20 frames: frames 0 to 19 give counter 0 and bind no
				// border, frames 20 to 39 give 1 and bind it, and the pattern repeats.
				int counter = mFrameCounter/20;
				if(counter%2 == 1)
					mGL.glBindTexture(GLES10.GL_TEXTURE_2D, mBorderTexId[0]);
			}
			
			mGL.glPushMatrix();
			// Indices 12 and 13 are the x and y translation, and 0 and 5 the x and y scale, of a
			// column-major 4x4 matrix; all other terms are ignored.
			float transx = mCurView.mModelMats[i][12];
			float transy = mCurView.mModelMats[i][13];
			mGL.glTranslatef(transx, transy, 0);
			float scalex = mCurView.mModelMats[i][0];
			float scaley = mCurView.mModelMats[i][5];
			mGL.glScalef(scalex, scaley, 1.0f);
			
			mRect.draw(mGL);
			mGL.glPopMatrix();
			
			// Unbinding and disabling after each quad stops the next slot from inheriting this
			// slot's textures; unit 1 is cleared only where it was enabled.
			mGL.glActiveTexture(GLES10.GL_TEXTURE0);
			mGL.glBindTexture(GLES10.GL_TEXTURE_2D, 0);
			mGL.glDisable(GLES10.GL_TEXTURE_2D);
			
			if(mGroups[i].mActiveSpeaker){
				mGL.glActiveTexture(GLES10.GL_TEXTURE1);
				mGL.glBindTexture(GLES10.GL_TEXTURE_2D, 0);
				mGL.glDisable(GLES10.GL_TEXTURE_2D);
			}
		}
		
		//Draw Text Quad
		mGL.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE);
		// Labels get their own pass after all the video, so that no later video quad overwrites
		// them.
		for (int i = 0; i < groupcount; i++){
			mGL.glActiveTexture(GLES10.GL_TEXTURE0);
			mGL.glTexEnvx(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_REPLACE);
			mGL.glEnable(GLES10.GL_TEXTURE_2D);
			mGL.glBindTexture(GLES10.GL_TEXTURE_2D, mGroups[i].mTextTexId[0]);
			
			mGL.glPushMatrix();
			float transx = mCurView.mModelMats[i][12];
			float transy = mCurView.mModelMats[i][13];
			mGL.glTranslatef(transx, transy, 0);
			float scalex = mCurView.mModelMats[i][0];
			float scaley = mCurView.mModelMats[i][5];
			mGL.glScalef(scalex, scaley, 1.0f);
			
			mRect.draw(mGL);
			mGL.glPopMatrix();			
			
			mGL.glActiveTexture(GLES10.GL_TEXTURE0);
			mGL.glBindTexture(GLES10.GL_TEXTURE_2D, 0);
			mGL.glDisable(GLES10.GL_TEXTURE_2D);
		}
				
		// Client arrays are disabled again, so other drawing code starts with them off.
		mGL.glClientActiveTexture(GLES10.GL_TEXTURE0);
		mGL.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		mGL.glClientActiveTexture(GLES10.GL_TEXTURE1);
		mGL.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		mGL.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
	}
	
	@Override 
	public void OnSize(int cx, int cy){
		// The viewport covers the whole surface; onSurfaceChanged has already clamped the height
		// to at least 1.
		mGL.glViewport(0, 0, cx, cy);
	}
	
	@Override
	protected void InitBorderTexture(){
		mGL.glGenTextures(1, mBorderTexId, 0);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// With inScaled false, the drawable is decoded at its stored pixel size instead of being
		// scaled for screen density.
		opt.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.activespeaker, opt);
		mGL.glBindTexture(GLES10.GL_TEXTURE_2D, mBorderTexId[0]);
		mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bmp, 0);
		mGL.glBindTexture(GLES10.GL_TEXTURE_2D, 0);
		
		// GLUtils.texImage2D has already copied the pixels into the texture, so the bitmap can be
		// released.
		bmp.recycle();
	}
	
	@Override
	public void UpdateOneFrame(int index, int width, int height, int format, byte[] data, String name, boolean bActive) {
		int groupcount = mCurView.GetVideoCount();
		// Frames for slots beyond the current view's count are dropped; the index must also be
		// non-negative.
		if(index < groupcount){
			mGroups[index].Update(width, height, format, data, name, bActive);			
			// SetScale runs on every accepted frame, including one that only resizes the textures.
			mCurView.SetScale(index, width, height);
		}
	}
	
	/**
	 * State and textures for one video slot: a luminance texture fed from incoming frames and a
	 * label texture rendered from a bitmap.
	 */
	protected class Group {
		private int mSourWidth = 0;
		private int mSourHeight = 0;
		private int mSourFormat = 0;
		/**
		 * Staging buffer of width*height bytes, holding the luminance plane only; it is null for
		 * formats other than NV21, YV12 and I420.
		 */
		private ByteBuffer mData;
		private int[] mTexIds = new int[1];
		private boolean mActiveSpeaker = false; 	
		
		private int[] mTextTexId = new int[1];
		/**
		 * Square bitmap of mTextTexSize pixels per side; the label is drawn into it and then
		 * copied into mTextTexId.
		 */
		private Bitmap mTextBmp = Bitmap.createBitmap(mTextTexSize, mTextTexSize, Bitmap.Config.ARGB_8888);
		private String mName;

		public Group() {
			// These calls set the outer renderer's shared Paint, so every Group applies the same
			// values.
			mPaint.setColor(mTxtForeColor);
			mPaint.setTypeface(mFont);
			mPaint.setTextSize(mFontSize);
			
			mGL.glGenTextures(1, mTexIds, 0);
			
			mGL.glGenTextures(1, mTextTexId, 0);
			mGL.glBindTexture(GLES10.GL_TEXTURE_2D, mTextTexId[0]);
			mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
			mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
			// Uploading the blank bitmap gives the label texture full-size storage, which the
			// later texSubImage2D calls need.
			GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, mTextBmp,  0);
			mGL.glBindTexture(GLES10.GL_TEXTURE_2D, 0);
		}
	
		protected void AllocTexMemory() {
			// Clearing first means an unsupported format leaves mData null instead of sized for an
			// older format.
			mData = null;
			switch (mSourFormat) {
			case ImageFormat.NV21: {
				// Only the Y plane is kept: a 640x480 frame gives 307200 bytes, and the chroma
				// bytes that follow it in the frame are not copied.
				int YSize = mSourWidth * mSourHeight;
				int DataSize = YSize;
				byte[] temp = AllocateBuffer(DataSize, (byte)0x00);
				mData = ByteBuffer.wrap(temp);
				
				}
				break;
			case I420:
			case ImageFormat.YV12:{
				int YSize = mSourWidth * mSourHeight;
				int DataSize = YSize;
				byte[] temp = AllocateBuffer(DataSize, (byte)0x00);
				mData = ByteBuffer.wrap(temp);
				}
				break;
			default:
				break;
			}
		}
		
		protected void InitTextures(int width, int height, int format) {	
			switch (format) {
			case ImageFormat.RGB_565:{
				mGL.glBindTexture(GLES10.GL_TEXTURE_2D, mTexIds[0]);
				mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
				mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
				mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
				mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
				
				// RGB_565 only reserves storage, with null data; Update has no case that fills it.
				mGL.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_RGB, width, height,
						0, GLES10.GL_RGB, GLES10.GL_UNSIGNED_SHORT_5_6_5, null);
				mGL.glBindTexture(GLES10.GL_TEXTURE_2D, 0);
			}
			break;
			case ImageFormat.NV21:{
				
				mGL.glBindTexture(GLES10.GL_TEXTURE_2D, mTexIds[0]);
			    mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
			    mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
			    mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
			    mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
				
			    // The Y plane becomes a GL_LUMINANCE texture, so the video is drawn in grey; mData
			    // is all zeros here, so the texture starts black.
			    mGL.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_LUMINANCE, width, height,
			            0, GLES10.GL_LUMINANCE, GLES10.GL_UNSIGNED_BYTE, mData);
			}
			break;
			case I420:
			case ImageFormat.YV12:
			{
				// YV12 and I420 also begin with a full-size Y plane, so they get the same
				// luminance setup as NV21.
				mGL.glBindTexture(GLES10.GL_TEXTURE_2D, mTexIds[0]);
				mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
				mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
				mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
				mGL.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
				
				mGL.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_LUMINANCE, width, height,
						0, GLES10.GL_LUMINANCE, GLES10.GL_UNSIGNED_BYTE, mData);
			}
			break;
			default:
				break;
			}
		}
	
		protected void Update(int width, int height, int format, byte[] data, String name, boolean bActiveSpeaker) {
			// The active-speaker flag is taken from every call, including calls that only
			// reallocate.
			mActiveSpeaker = bActiveSpeaker;
			// A change of size or format rebuilds the buffer and the texture; that call's pixels
			// are not uploaded, and they first appear with the next frame of the same geometry.
			if (width != mSourWidth || height != mSourHeight
					|| format != mSourFormat) {
				mSourWidth = width;
				mSourHeight = height;
				mSourFormat = format;
				
				AllocTexMemory();
				InitTextures(width, height, format);
			} else if (data != null) {
				// A BufferOverflowException during the copy is ignored: the texture keeps its
				// previous frame and the label check below still runs.
				try {
				switch (mSourFormat) {
				case ImageFormat.NV21: {
					int YSize = mSourWidth * mSourHeight;
					int TotalSize = YSize ;
					
					mData.clear();
					// Copies width*height bytes from the start of the frame, which is the Y plane;
					// data must be at least that long.
					mData.put(data, 0, TotalSize);
					mData.position(0);
					
					mGL.glBindTexture(GLES10.GL_TEXTURE_2D, mTexIds[0]);						
					// glTexSubImage2D refreshes the existing texture in place without reallocating
					// it.
					mGL.glTexSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, mSourWidth, mSourHeight, GLES10.GL_LUMINANCE, GLES10.GL_UNSIGNED_BYTE, mData);
					mGL.glBindTexture(GLES10.GL_TEXTURE_2D, 0);
				}
				break;
				case I420:
				case ImageFormat.YV12:{
					int YSize = mSourWidth * mSourHeight;
					int TotalSize = YSize ;
					mData.clear();
					mData.put(data, 0, TotalSize);
					mData.position(0);

					mGL.glBindTexture(GLES10.GL_TEXTURE_2D, mTexIds[0]);						
					mGL.glTexSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, mSourWidth, mSourHeight, GLES10.GL_LUMINANCE, GLES10.GL_UNSIGNED_BYTE, mData);
					mGL.glBindTexture(GLES10.GL_TEXTURE_2D, 0);
				}
				break;
				default:
					break;
				}
				} catch(BufferOverflowException e) { }
				
				// This is a reference comparison: a new String object with the same text still
				// triggers a redraw. A null name clears the label.
				if(mName != name){
					mName = name;
					String label = mName == null ? "" : mName;
					
					// The label is redrawn on the bitmap: the background fill comes first, then
					// the text.
					Canvas canvas = new Canvas(mTextBmp);
					canvas.drawColor(mTxtBackColor);
					
					mPaint.getTextBounds(label, 0, label.length(), mTxtBound);
					
					// X centres the text and y puts the baseline at the text height; for example,
					// a label 200 pixels wide gets x = (512 - 200) / 2 = 156.
					canvas.drawText(label,
							(mTextTexSize - mTxtBound.width()) / 2, mTxtBound.height(),
							mPaint);
					
					
					// The bitmap is copied over the existing label texture in place.
					GLES20.glBindTexture(GLES10.GL_TEXTURE_2D,  mTextTexId[0]);
					GLUtils.texSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, mTextBmp);
					GLES20.glBindTexture(GLES10.GL_TEXTURE_2D, 0);
				}
				
	        }
	    }
	}
}
