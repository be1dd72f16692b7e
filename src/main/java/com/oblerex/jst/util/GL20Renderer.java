/*
 * Draws up to four video tiles with OpenGL ES 2.0, converting NV21, YV12 and I420 frames to RGB in
 * fragment shaders. OnCreated compiles and links one program per format and creates a Group per
 * tile. UpdateOneFrame hands each frame to its Group, which splits the byte array into plane
 * buffers, uploads them as luminance textures, and redraws its name label into a text texture when
 * the name object changes. OnDraw then picks the program for each group's recorded format, binds
 * the plane, border and label textures to numbered units, and draws the shared rectangle with that
 * tile's model matrix. All GL calls assume the calling thread holds the current GL context, so
 * Group construction and frame updates must run there too.
 */
package com.oblerex.jst.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.activity.core.MainActivity;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Extends GLRenderer, from which it takes mRect, mCurView, mFrameCounter, mBorderTexId, mContext
 * and the label paint settings used below.
 */
public class GL20Renderer extends GLRenderer {
	
	// FourCC "I420", not part of android.graphics.ImageFormat
	private static final int FORMAT_I420 = 808596553;
	
	/**
	 * Only stores GLSL source text and makes no GL call, so the renderer can be built before a
	 * context exists; InitShader compiles the shaders later.
	 */
	public GL20Renderer()
	{
		// Shared vertex stage for every program. The two floats fed per vertex fill x and y, with
		// z and w defaulting to 0 and 1, and the result is transformed by the per-tile model
		// matrix while the texture coordinate passes through unchanged.
		vs = "" +
			"uniform mat4 my_ModelMatrix;\n" +
			"attribute vec4 ver_Position;\n" +
			"attribute vec2 ver_TexCoord;\n" +
			"varying vec2 TexCoord_out;\n" +			
			"void main() {\n" +
			"  gl_Position = my_ModelMatrix * ver_Position;\n" +
			"  TexCoord_out = ver_TexCoord;\n" +
			"}";
		// Samples a single RGBA texture unchanged; this shader is linked into mProgram.
		fs = "" +
			"precision mediump float;\n" +
			"varying vec2 TexCoord_out;\n" +
			"uniform sampler2D Tex0;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(Tex0, TexCoord_out);\n" +
			"}";
		// Y comes from the red channel of the luminance texture on Tex0. On Tex1 each interleaved
		// chroma pair lands as luminance (read as .r, V) and alpha (read as .a, U). Each offset is
		// 0.5 times its chroma coefficients, e.g. 1.4022 × 0.5 = 0.7011 and (0.3456 + 0.7145) ×
		// 0.5 = 0.53005, so a chroma byte of 128 (about 0.5) adds almost nothing. The green of the
		// border and label textures is added to the output green only.
		fs_nv21 = "" +
			"precision mediump float;\n" +
			"varying vec2 TexCoord_out;\n" +
			"uniform sampler2D border;\n" +
			"uniform sampler2D text;\n" +
			"uniform sampler2D Tex0;\n" +
			"uniform sampler2D Tex1;\n" +
			"void main() {\n" +
			"  float Y = texture2D(Tex0, TexCoord_out).r;\n" +
			"  float U = texture2D(Tex1, TexCoord_out).a;\n" +
			"  float V = texture2D(Tex1, TexCoord_out).r;\n" +
			"  float G1 = texture2D(border, TexCoord_out).g;\n" +
			"  float G2 = texture2D(text, TexCoord_out).g;\n" +
			"  vec4 color = vec4(1.0);\n" +
			"  color.r = Y + 1.4022 * V - 0.7011;\n" +
			"  color.g = Y - 0.3456 * U - 0.7145 * V + 0.53005 + G1 + G2;\n" +
			"  color.b = Y + 1.771 * U - 0.8855;\n" +
			"  gl_FragColor = color;\n" +
			"}";
		// Same conversion with three single-channel planes. Tex1 holds the plane stored right
		// after Y and is read as V; Tex2 holds the last plane and is read as U. Update copies
		// planes in storage order for both YV12 and I420, so this swap is the only thing that
		// tells the two formats apart.
		fs_yv12 = "" +
			"precision mediump float;\n" +
			"varying vec2 TexCoord_out;\n" +
			"uniform sampler2D border;\n" +
			"uniform sampler2D text;\n" +
			"uniform sampler2D Tex0;\n" +
			"uniform sampler2D Tex1;\n" +
			"uniform sampler2D Tex2;\n" +
			"void main() {\n" +
			"  float Y = texture2D(Tex0, TexCoord_out).r;\n" +
			"  float V = texture2D(Tex1, TexCoord_out).r;\n" +
			"  float U = texture2D(Tex2, TexCoord_out).r;\n" +
			"  float G1 = texture2D(border, TexCoord_out).g;\n" +
			"  float G2 = texture2D(text, TexCoord_out).g;\n" +
			"  vec4 color = vec4(1.0);\n" +
			"  color.r = Y + 1.4022 * V - 0.7011;\n" +
			"  color.g = Y - 0.3456 * U - 0.7145 * V + 0.53005 + G1 + G2;\n" +
			"  color.b = Y + 1.771 * U - 0.8855;\n" +
			"  gl_FragColor = color;\n" +
			"}";
		// Identical to the YV12 shader except that Tex1 is read as U and Tex2 as V, matching the
		// plane order of I420 data.
		fs_i420 = "" +
			"precision mediump float;\n" +
			"varying vec2 TexCoord_out;\n" +
			"uniform sampler2D border;\n" +
			"uniform sampler2D text;\n" +
			"uniform sampler2D Tex0;\n" +
			"uniform sampler2D Tex1;\n" +
			"uniform sampler2D Tex2;\n" +
			"void main() {\n" +
			"  float Y = texture2D(Tex0, TexCoord_out).r;\n" +
			"  float U = texture2D(Tex1, TexCoord_out).r;\n" +
			"  float V = texture2D(Tex2, TexCoord_out).r;\n" +
			"  float G1 = texture2D(border, TexCoord_out).g;\n" +
			"  float G2 = texture2D(text, TexCoord_out).g;\n" +
			"  vec4 color = vec4(1.0);\n" +
			"  color.r = Y + 1.4022 * V - 0.7011;\n" +
			"  color.g = Y - 0.3456 * U - 0.7145 * V + 0.53005 + G1 + G2;\n" +
			"  color.b = Y + 1.771 * U - 0.8855;\n" +
			"  gl_FragColor = color;\n" +
			"}";
		
		// These two flags track the last seen MainActivity.isEndWays so OnDraw rebuilds mRect only
		// when that flag flips. Because isChangeState starts at false, the first draw rebuilds
		// only if the flag is already true.
		isNewObject=true;
		isChangeState=false;
	}
	
	/**
	 * One slot per tile, filled by OnCreated, so the view's video count must stay at most four for
	 * OnDraw and UpdateOneFrame.
	 */
	public Group[] mGroups = new Group[4];
	/**
	 * Program handles stay 0 when InitShader stops before or at their link step.
	 */
	private int mProgram = 0;
	private int mPrg_NV21 = 0;
	private int mPrg_YV12 = 0;
	private int mPrg_I420 = 0;
	/**
	 * Shader handles; mVS is attached to all four programs.
	 */
	private int mVS = 0;
	private int mFS = 0;
	private int mFS_NV21 = 0;
	private int mFS_YV12 = 0;
	private int mFS_I420 = 0;
	private final String vs;
	private final String fs;
	private final String fs_nv21;
	private final String fs_yv12;
	private final String fs_i420;
	/**
	 * Attribute and uniform locations, re-queried in OnDraw for whichever program the current tile
	 * needs, so their values only hold during that tile's draw.
	 */
	private int mIdxModelMat = 0;
	private int mIdxVerPos = 0;
	private int mIdxTexCoord = 0;
	private int mIdxBorder = 0;
	private int mIdxTex0 = 0;
	private int mIdxTex1 = 0;
	private int mIdxTex2 = 0;
	
	private boolean isNewObject;
	private boolean isChangeState;
	
	/**
	 * Location of the label sampler, set and used in OnDraw like the other locations.
	 */
	@SuppressWarnings("unused")
	private int mIdxText = 0;

	/**
	 * Writes driver and limit information to the log. The single-element array is reused for each
	 * glGetIntegerv query, so each value must be logged before the next query overwrites it.
	 */
	@Override
	protected void LogGLInfo() {
		String hdw_vendor = GLES20.glGetString( GLES20.GL_VENDOR );
		String hdw = GLES20.glGetString( GLES20.GL_RENDERER );
		Log.i("GLES Info(2.0)", "Hardware: " + hdw_vendor + " " + hdw );
		String gles_ver = GLES20.glGetString( GLES20.GL_VERSION );
		Log.i("GLES Info(2.0)", "Version: " + gles_ver );
		int[] info = new int[1];
		GLES20.glGetIntegerv( GLES20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS, info, 0 );
		Log.i("GLES Info(2.0)", "Max Vertex Texture Unit: " + info[0] );
		GLES20.glGetIntegerv( GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, info, 0 );
		Log.i("GLES Info(2.0)", "Max Fragment Texture Unit: " + info[0] );
		GLES20.glGetIntegerv( GLES20.GL_MAX_TEXTURE_SIZE, info, 0 );
		// GL_MAX_TEXTURE_SIZE is one number bounding both width and height, hence it is printed
		// twice; a video frame wider or taller than this cannot be stored as a plane texture.
		Log.i("GLES Info(2.0)", "Max Texture Size: " + info[0] + " x " + info[0] );
		GLES20.glGetIntegerv( GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, info, 0 );
		Log.i("GLES Info(2.0)", "Max Vertex Uniform Count: " + info[0] );
		GLES20.glGetIntegerv( GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, info, 0 );
		Log.i("GLES Info(2.0)", "Max Fragment Uniform Count: " + info[0] );
	}
	
	/**
	 * Shaders come first, then the groups, whose constructors generate textures and so need the
	 * context. Recreating the groups resets their size and format to 0, so each tile's next
	 * UpdateOneFrame reallocates its planes before any data is uploaded.
	 */
	@Override
	public void OnCreated() {
		InitShader();
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		for (int i=0; i<4; i++){
			mGroups[i] = new Group();
		}
	}
	
	@Override
	public void OnDraw() {
		// Clears to the opaque black set in OnCreated.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		
		// Compare the flag with the last recorded value; a change marks the rectangle for
		// rebuilding and records the new value.
		if(MainActivity.isEndWays==isChangeState){
			isNewObject=false;
		}else{
			isNewObject=true;
			isChangeState=MainActivity.isEndWays;
		}
		
		// The flag decides which Rectangle constructor is used. mRect is replaced only on a flip;
		// otherwise the same vertex and texture-coordinate buffers are reused across frames.
		if(MainActivity.isEndWays){
			if(isNewObject){
				mRect = null;
				mRect = new Rectangle(true);
				isNewObject=false;
			}
		}else{
			if(isNewObject){
				mRect = null;
				mRect = new Rectangle();
				isNewObject=false;
			}
			
		}
		
		// Tiles are drawn in index order. A group whose format matches none of the three YUV
		// cases, including RGB_565 or the initial 0, is skipped.
		int groupcount = mCurView.GetVideoCount();
		for (int k = 0; k < groupcount; ++k)
		{
			switch (mGroups[k].mSourFormat)
			{
			case ImageFormat.NV21:
				// Locations are looked up by name every frame. glGetUniformLocation needs no bound
				// program, but the glUniform calls below only affect the program made current by
				// glUseProgram, so that call must stay before them.
				mIdxModelMat = GLES20.glGetUniformLocation(mPrg_NV21, "my_ModelMatrix");
				mIdxVerPos = GLES20.glGetAttribLocation(mPrg_NV21, "ver_Position");
				mIdxTexCoord = GLES20.glGetAttribLocation(mPrg_NV21, "ver_TexCoord");
				mIdxBorder = GLES20.glGetUniformLocation(mPrg_NV21, "border");
				mIdxText = GLES20.glGetUniformLocation(mPrg_NV21, "text");
				mIdxTex0 = GLES20.glGetUniformLocation(mPrg_NV21, "Tex0");
				mIdxTex1 = GLES20.glGetUniformLocation(mPrg_NV21, "Tex1");
				GLES20.glUseProgram(mPrg_NV21);
				GLES20.glEnableVertexAttribArray(mIdxVerPos);
				// Two floats per vertex, tightly packed (stride 0), read from the rectangle's
				// client-side buffers.
				GLES20.glVertexAttribPointer(mIdxVerPos, 2, GLES20.GL_FLOAT, false, 0, mRect.mVB);
				GLES20.glEnableVertexAttribArray(mIdxTexCoord);
				GLES20.glVertexAttribPointer(mIdxTexCoord, 2, GLES20.GL_FLOAT, false, 0, mRect.mTB);
				// NV21 uses two plane units, 0 for Y and 1 for the interleaved chroma, so the
				// border and label take units 2 and 3.
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGroups[k].mTexIds[0]);
				GLES20.glUniform1i(mIdxTex0, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGroups[k].mTexIds[1]);
				GLES20.glUniform1i(mIdxTex1, 1);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				if (mGroups[k].mActiveSpeaker){
					// mFrameCounter / 5 / 4 equals mFrameCounter / 20, so the border toggles every
					// 20 frames. Frames 0–19 give state 0 (no border), 20–39 give state 1
					// (border), 40–59 give state 2 (none), and so on.
					int state = mFrameCounter / 5 / 4;
					if (state%2 == 1)
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBorderTexId[0]);
					else
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				}else
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				// Sampler uniforms take the unit number, not the texture id.
				GLES20.glUniform1i(mIdxBorder, 2);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGroups[k].mTextTexId[0]);
				GLES20.glUniform1i(mIdxText, 3);
				
				// Each tile places the shared rectangle with the k-th matrix from the current
				// view.
				GLES20.glUniformMatrix4fv(mIdxModelMat, 1, false, mCurView.mModelMats[k], 0);
				mRect.draw20();
				// Every unit used is unbound and both attribute arrays are disabled. The next tile
				// may use a different program and more units, and it starts from this cleared
				// state.
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glDisableVertexAttribArray(mIdxVerPos);
				GLES20.glDisableVertexAttribArray(mIdxTexCoord);
				GLES20.glUseProgram(0);
				break;
			// Three planes take units 0–2, so the border and label shift to units 3 and 4 compared
			// with the NV21 case.
			case ImageFormat.YV12:
				mIdxModelMat = GLES20.glGetUniformLocation(mPrg_YV12, "my_ModelMatrix");
				mIdxVerPos = GLES20.glGetAttribLocation(mPrg_YV12, "ver_Position");
				mIdxTexCoord = GLES20.glGetAttribLocation(mPrg_YV12, "ver_TexCoord");
				mIdxBorder = GLES20.glGetUniformLocation(mPrg_YV12, "border");
				mIdxText = GLES20.glGetUniformLocation(mPrg_YV12, "text");
				mIdxTex0 = GLES20.glGetUniformLocation(mPrg_YV12, "Tex0");
				mIdxTex1 = GLES20.glGetUniformLocation(mPrg_YV12, "Tex1");
				mIdxTex2 = GLES20.glGetUniformLocation(mPrg_YV12, "Tex2");
				GLES20.glUseProgram(mPrg_YV12);
				GLES20.glEnableVertexAttribArray(mIdxVerPos);
				GLES20.glVertexAttribPointer(mIdxVerPos, 2, GLES20.GL_FLOAT, false, 0, mRect.mVB);
				GLES20.glEnableVertexAttribArray(mIdxTexCoord);
				GLES20.glVertexAttribPointer(mIdxTexCoord, 2, GLES20.GL_FLOAT, false, 0, mRect.mTB);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGroups[k].mTexIds[0]);
				GLES20.glUniform1i(mIdxTex0, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGroups[k].mTexIds[1]);
				GLES20.glUniform1i(mIdxTex1, 1);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGroups[k].mTexIds[2]);
				GLES20.glUniform1i(mIdxTex2, 2);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
				if (mGroups[k].mActiveSpeaker){
					int state = mFrameCounter / 5 / 4;
					if (state%2 == 1)
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBorderTexId[0]);
					else
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				}else
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);				
				GLES20.glUniform1i(mIdxBorder, 3);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGroups[k].mTextTexId[0]);
				GLES20.glUniform1i(mIdxText, 4);

				GLES20.glUniformMatrix4fv(mIdxModelMat, 1, false, mCurView.mModelMats[k], 0);
				mRect.draw20();
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glDisableVertexAttribArray(mIdxVerPos);
				GLES20.glDisableVertexAttribArray(mIdxTexCoord);
				GLES20.glUseProgram(0);
				break;
			// I420 binds exactly like YV12; only the program differs, and its shader reads the two
			// chroma units in the opposite order.
			case FORMAT_I420:
				mIdxModelMat = GLES20.glGetUniformLocation(mPrg_I420, "my_ModelMatrix");
				mIdxVerPos = GLES20.glGetAttribLocation(mPrg_I420, "ver_Position");
				mIdxTexCoord = GLES20.glGetAttribLocation(mPrg_I420, "ver_TexCoord");
				mIdxBorder = GLES20.glGetUniformLocation(mPrg_I420, "border");
				mIdxText = GLES20.glGetUniformLocation(mPrg_I420, "text");
				mIdxTex0 = GLES20.glGetUniformLocation(mPrg_I420, "Tex0");
				mIdxTex1 = GLES20.glGetUniformLocation(mPrg_I420, "Tex1");
				mIdxTex2 = GLES20.glGetUniformLocation(mPrg_I420, "Tex2");
				GLES20.glUseProgram(mPrg_I420);
				GLES20.glEnableVertexAttribArray(mIdxVerPos);
				GLES20.glVertexAttribPointer(mIdxVerPos, 2, GLES20.GL_FLOAT, false, 0, mRect.mVB);
				GLES20.glEnableVertexAttribArray(mIdxTexCoord);
				GLES20.glVertexAttribPointer(mIdxTexCoord, 2, GLES20.GL_FLOAT, false, 0, mRect.mTB);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGroups[k].mTexIds[0]);
				GLES20.glUniform1i(mIdxTex0, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGroups[k].mTexIds[1]);
				GLES20.glUniform1i(mIdxTex1, 1);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGroups[k].mTexIds[2]);
				GLES20.glUniform1i(mIdxTex2, 2);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
				if(mGroups[k].mActiveSpeaker){
					int state = mFrameCounter / 5/ 4;
					if (state%2 == 1)
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBorderTexId[0]);
					else
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				}else
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glUniform1i(mIdxBorder, 3);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGroups[k].mTextTexId[0]);
				GLES20.glUniform1i(mIdxText, 4);
				
				GLES20.glUniformMatrix4fv(mIdxModelMat, 1, false, mCurView.mModelMats[k], 0);
				mRect.draw20();
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES20.glDisableVertexAttribArray(mIdxVerPos);
				GLES20.glDisableVertexAttribArray(mIdxTexCoord);
				GLES20.glUseProgram(0);
				break;
			}
		}
	}
	
	/**
	 * The viewport spans the whole surface; tile placement comes from the model matrices.
	 */
	@Override
	public void OnSize(int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}
	
	/**
	 * Creates all five shaders up front, then compiles and links them in a fixed chain where each
	 * step runs only if the previous one succeeded. On the first failure the failing object is
	 * deleted and its handle set to 0; later programs keep handle 0. The local named error ends up
	 * true only when every compile and link succeeded, and that is what is returned.
	 */
	public boolean InitShader(){
		// Reused for both compile-status and link-status queries; GL reports success as 1.
		int[] compiled = new int[1];
		boolean error = false;
		mVS = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		mFS = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		mFS_NV21 = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		mFS_YV12 = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		mFS_I420 = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		GLES20.glShaderSource(mVS, vs);
		GLES20.glShaderSource(mFS, fs);
		GLES20.glShaderSource(mFS_NV21, fs_nv21);
		GLES20.glShaderSource(mFS_YV12, fs_yv12);
		GLES20.glShaderSource(mFS_I420, fs_i420);
		// The vertex shader is checked first because every program attaches it.
		GLES20.glCompileShader(mVS);
		GLES20.glGetShaderiv(mVS, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] != 1)
		{
			Log.e("Error", "Vertex Shader Compile Error");
			GLES20.glDeleteShader(mVS);
			mVS = 0;
		} 
		else
		{
			GLES20.glCompileShader(mFS);
			GLES20.glGetShaderiv(mFS, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] != 1)
			{
				Log.e("Error", "Fragment Shader Compile Error");
				GLES20.glDeleteShader(mFS);
				mFS = 0;
			}
			else
			{
				GLES20.glCompileShader(mFS_NV21);
				GLES20.glGetShaderiv(mFS_NV21, GLES20.GL_COMPILE_STATUS, compiled, 0);
				if (compiled[0] != 1)
				{
					Log.e("Error", "NV21 Fragment Shader Compile Error");
					GLES20.glDeleteShader(mFS_NV21);
					mFS_NV21 = 0;
				}
				else
				{
					GLES20.glCompileShader(mFS_YV12);
					GLES20.glGetShaderiv(mFS_YV12, GLES20.GL_COMPILE_STATUS, compiled, 0);
					if (compiled[0] != 1)
					{
						Log.e("Error", "YV12 Fragment Shader Compile Error");
						GLES20.glDeleteShader(mFS_YV12);
						mFS_YV12 = 0;
					}
					else
					{
						GLES20.glCompileShader(mFS_I420);
						GLES20.glGetShaderiv(mFS_I420, GLES20.GL_COMPILE_STATUS, compiled, 0);
						if (compiled[0] != 1){
							Log.e("Error", "I420 Fragment Shader Compile Error");
							GLES20.glDeleteShader(mFS_I420);
							mFS_I420 = 0;
						}
						else
						{
							// Each of the four programs pairs the same mVS with a different
							// fragment shader.
							mProgram = GLES20.glCreateProgram();
							GLES20.glAttachShader(mProgram, mVS);
							GLES20.glAttachShader(mProgram, mFS);
							GLES20.glLinkProgram(mProgram);
							GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, compiled, 0);
							if (compiled[0] != 1)
							{
								Log.e("Error", "Shader VS+FS Link Error");
								GLES20.glDeleteProgram(mProgram);
								mProgram = 0;
							}
							else
							{
								mPrg_NV21 = GLES20.glCreateProgram();
								GLES20.glAttachShader(mPrg_NV21, mVS);
								GLES20.glAttachShader(mPrg_NV21, mFS_NV21);
								GLES20.glLinkProgram(mPrg_NV21);
								GLES20.glGetProgramiv(mPrg_NV21, GLES20.GL_LINK_STATUS, compiled, 0);
								if (compiled[0] != 1)
								{
									Log.e("Error", "Shader VS+FS_NV21 Link Error");
									GLES20.glDeleteProgram(mPrg_NV21);
									mPrg_NV21 = 0;
								}
								else
								{
									mPrg_YV12 = GLES20.glCreateProgram();
									GLES20.glAttachShader(mPrg_YV12, mVS);
									GLES20.glAttachShader(mPrg_YV12, mFS_YV12);
									GLES20.glLinkProgram(mPrg_YV12);
									GLES20.glGetProgramiv(mPrg_YV12, GLES20.GL_LINK_STATUS, compiled, 0);
									if (compiled[0] != 1)
									{
										Log.e("Error", "Shader VS+FS_YV12 Link Error");
										GLES20.glDeleteProgram(mPrg_YV12);
										mPrg_YV12 = 0;
									}
									else
									{
										mPrg_I420 = GLES20.glCreateProgram();
										GLES20.glAttachShader(mPrg_I420, mVS);
										GLES20.glAttachShader(mPrg_I420, mFS_I420);
										GLES20.glLinkProgram(mPrg_I420);
										GLES20.glGetProgramiv(mPrg_I420, GLES20.GL_LINK_STATUS, compiled, 0);
										if (compiled[0] != 1){
											Log.e("Error", "Shader VS+mPrg_I420 Link Error");
											GLES20.glDeleteProgram(mPrg_I420);
											mPrg_I420 = 0;
										}
										else
										{
											Log.i("Succeed", "All Shader Initialized Successfully");
											error = true;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return error;
	}

	/**
	 * Loads the active-speaker image from resources into mBorderTexId[0]. OnDraw binds this
	 * texture on alternate 20-frame spans for tiles flagged as active speaker.
	 */
	@Override
	protected void InitBorderTexture() {
		GLES20.glGenTextures(1, mBorderTexId, 0);
		
        BitmapFactory.Options options = new BitmapFactory.Options(); 
        // inScaled = false keeps the bitmap at the resource's pixel size instead of scaling it to
        // the screen density.
        options.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.activespeaker, options);
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBorderTexId[0]);
        
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        
        // GLUtils picks the GL format and type from the bitmap itself. The upload copies the
        // pixels into GL, which is why the bitmap can be recycled right after.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	    bmp.recycle();
	}
	
	/**
	 * Indexes at or beyond the current view's video count are dropped with no effect. Otherwise
	 * the group updates its textures, and the frame size is passed to mCurView.SetScale for that
	 * tile.
	 */
	@Override
	public void UpdateOneFrame(int idx, int width, int height, int format, byte[] data, String name, boolean bActiveSpeaker) {
		int groupcount = mCurView.GetVideoCount();
		if (idx < groupcount)
		{
			mGroups[idx].Update(width, height, format, data, name, bActiveSpeaker);
			mCurView.SetScale(idx, width, height);
		}
	}

	/**
	 * Per-tile state: the source frame's size and format, up to three plane buffers and their
	 * textures, the active-speaker flag, and a 512×512 label bitmap mirrored into its own texture.
	 * The format decides how many mChannels and mTexIds entries are in use: two for NV21, three
	 * for YV12 and I420.
	 */
	protected class Group
	{
		private String mName;
		private int mSourWidth = 0;
		private int mSourHeight = 0;
		private int mSourFormat = 0;
		/**
		 * All three plane textures are generated even though NV21 uses only two.
		 */
		private int[] mTexIds = new int[3];
		private ByteBuffer[] mChannels = new ByteBuffer[3];
		private boolean mActiveSpeaker = false;
		
		private int[] mTextTexId = new int[1];
		/**
		 * Fixed 512×512 label canvas; label drawing uses 512 as its width for centring.
		 */
		private Bitmap mTextBmp = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		
		/**
		 * Sets the shared outer paint (the same values each time) and generates this tile's
		 * textures, so it must run with a current context. The label texture gets its storage once
		 * at 512×512 from the still blank bitmap; later name changes only replace its contents.
		 */
		public Group()
		{
			mPaint.setColor(mTxtForeColor);
			mPaint.setTypeface(mFont);
			mPaint.setTextSize(mFontSize);
			GLES20.glGenTextures(3, mTexIds, 0);
			
			GLES20.glGenTextures(1, mTextTexId, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextTexId[0]);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mTextBmp, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		}
		
		/**
		 * Drops the previous buffers and sizes new ones from mSourWidth, mSourHeight and
		 * mSourFormat, so those fields must be set first. For 640×480 NV21, Y takes 307200 bytes
		 * and the interleaved chroma 153600. For YV12 and I420, each chroma plane takes 307200 >>
		 * 2 = 76800 bytes. Any other format leaves all three entries null.
		 */
		protected void AllocTexMemory()
		{
			mChannels[0] = null;
			mChannels[1] = null;
			mChannels[2] = null;
			int YSize, UVSize, UorVSize;
			switch (mSourFormat)
			{
			case ImageFormat.NV21:
				YSize = mSourWidth * mSourHeight;
				UVSize = YSize >> 1;
				mChannels[0] = ByteBuffer.wrap(AllocateBuffer(YSize, (byte)0));
				// The fill argument -128 is 128 as an unsigned byte, the level the shaders'
				// offsets cancel, so chroma starts neutral.
				mChannels[1] = ByteBuffer.wrap(AllocateBuffer(UVSize, (byte)-128));
				break;
			case ImageFormat.YV12:
			case FORMAT_I420:
				YSize = mSourWidth * mSourHeight;
				UorVSize = YSize >> 2;
				mChannels[0] = ByteBuffer.wrap(AllocateBuffer(YSize, (byte)0));
				mChannels[1] = ByteBuffer.wrap(AllocateBuffer(UorVSize, (byte)-128));
				mChannels[2] = ByteBuffer.wrap(AllocateBuffer(UorVSize, (byte)-128));
				break;
			default:
				break;
			}
		}
		
		/**
		 * Allocates storage for each plane texture at the given size, using mChannels as initial
		 * contents, so AllocTexMemory must run first. Chroma textures are half size in each
		 * dimension, and odd sizes round down: 641×481 gives 320×240.
		 */
		protected void InitTextures(int width, int height, int format)
		{
			switch (format)
			{
			case ImageFormat.RGB_565:
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexIds[0]);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		        // RGB_565 gets storage without content; Update has no upload for this format.
		        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, null);
		        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				break;
			case ImageFormat.NV21:
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexIds[0]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mChannels[0]);
                
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexIds[1]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
                // Two bytes per texel: for 640×480, the 320×240 LUMINANCE_ALPHA texture takes 320
                // × 240 × 2 = 153600 bytes, exactly the interleaved chroma buffer. The first byte
                // of each pair becomes the luminance that the shader reads as V.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width/2, height/2, 0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, mChannels[1]);
				break;
			case ImageFormat.YV12:
			case FORMAT_I420:
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexIds[0]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mChannels[0]);
                
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexIds[1]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
                // For 640×480, each chroma texture is 320×240 = 76800 single-byte texels, matching
                // one chroma plane.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width/2, height/2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mChannels[1]);
				
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexIds[2]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width/2, height/2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mChannels[2]);
				break;
			}
		}
		
		/**
		 * Records the speaker flag even when the frame is rejected. A size or format change
		 * reallocates buffers and textures; otherwise a non-null frame is split into planes and
		 * uploaded. The label is checked separately after either branch.
		 */
		public void Update(int width, int height, int format, byte[] data, String name, boolean bActiveSpeaker)
		{
			mActiveSpeaker = bActiveSpeaker;
			// Rejects negative sizes and products beyond int range. The long cast keeps width *
			// height from wrapping, so 50000 × 50000 = 2.5e9 is caught instead of turning
			// negative.
			if (width < 0 || height < 0 || (long) width * height > Integer.MAX_VALUE)
			{
				return;
			}
			if (width != mSourWidth || height != mSourHeight || format != mSourFormat)
			{
				// Geometry or format changed: reallocate, frame data is not uploaded this time
				mSourWidth = width;
				mSourHeight = height;
				mSourFormat = format;
				AllocTexMemory();
				InitTextures(width, height, format);
			}
			else if (data != null)
			{
				// A put larger than a channel's capacity throws BufferOverflowException, which the
				// empty catch below swallows. All puts run before any upload, so a throw leaves
				// the textures with the previous frame.
				try
				{
    				int UorVSize, UVSize, YSize;
    				// Switches on the stored format, which equals the incoming one in this branch.
    				switch (mSourFormat)
    				{
    				case ImageFormat.RGB_565:
    					break;
    				case ImageFormat.NV21:
    					// For 640×480, the frame needs at least 307200 + 153600 = 460800 bytes. A
    					// shorter array skips the upload and leaves the previous frame on screen.
    					YSize = mSourWidth * mSourHeight;
    					UVSize = YSize >> 1;
    					if (data.length < (long) YSize + UVSize)
    						break;
    					// clear() resets the position to 0 before put, and position(0) rewinds
    					// afterwards so GL reads the plane from its start.
    					mChannels[0].clear();
    					mChannels[0].put(data, 0, YSize);
    					mChannels[0].position(0);
    					mChannels[1].clear();
    					mChannels[1].put(data, YSize, UVSize);
    					mChannels[1].position(0);
    					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexIds[0]);
    	                // Replaces texture contents in place, reusing the storage from
    	                // InitTextures, so these sizes must match the ones used there.
    	                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mSourWidth, mSourHeight, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mChannels[0]);
    	                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexIds[1]);
    	                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mSourWidth/2, mSourHeight/2, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, mChannels[1]);
    	                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    					break;
    				case ImageFormat.YV12:
    				case FORMAT_I420:
    					YSize = mSourWidth * mSourHeight;
    					UorVSize = YSize >> 2;
    					// YV12 and I420 need Y plus two quarter-size planes: for 640×480, 307200 +
    					// 2 × 76800 = 460800 bytes. The 2L keeps the sum in long arithmetic.
    					if (data.length < (long) YSize + 2L * UorVSize)
    						break;
    					mChannels[0].clear();
    					mChannels[0].put(data, 0, YSize);
    					mChannels[0].position(0);
    					mChannels[1].clear();
    					// Planes are copied in storage order: Tex1 gets the bytes right after Y
    					// and Tex2 the last plane, and the shaders decide which one is U and which
    					// is V.
    					mChannels[1].put(data, YSize, UorVSize);
    					mChannels[1].position(0);
    					mChannels[2].clear();
    					mChannels[2].put(data, YSize+UorVSize, UorVSize);
    					mChannels[2].position(0);
    					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexIds[0]);
    	                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mSourWidth, mSourHeight, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mChannels[0]);
    	                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexIds[1]);
    	                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mSourWidth/2, mSourHeight/2, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mChannels[1]);
    	                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexIds[2]);
    	                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mSourWidth/2, mSourHeight/2, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mChannels[2]);
    	                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    					break;
    				}
				}catch(BufferOverflowException ex)
				{
				}
			}
			
			// Names are compared by reference, so the label is redrawn whenever a different String
			// object arrives, even with the same text. A null name clears the label.
			if(mName != name)
			{
				mName = name;
				String label = mName == null ? "" : mName;
				// Redraws the whole bitmap, background first and then the text centred
				// horizontally. For a text bound 200 px wide, x = (512 − 200) / 2 = 156, and the
				// bound's height serves as the baseline y.
				Canvas canvas = new Canvas(mTextBmp);
				canvas.drawColor(mTxtBackColor);
				mPaint.getTextBounds(label, 0, label.length(), mTxtBound);
				canvas.drawText(label, (512-mTxtBound.width())/2, mTxtBound.height(), mPaint);
				
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextTexId[0]);
				// Overwrites the full texture allocated by the constructor; the shaders read only
				// its green channel.
				GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mTextBmp);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			}
		}
	}
}
