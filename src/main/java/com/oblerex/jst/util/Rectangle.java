/*
 * Holds a full-screen quad as direct buffers for drawing textured video frames with OpenGL ES.
 * Each instance copies static corner and texture-coordinate tables into native-order buffers. The
 * boolean constructor uses a corner table that turns the image 180 degrees. The draw calls only
 * issue the indexed triangle strip; the caller binds mVB and mTB as attribute arrays first.
 */
package com.oblerex.jst.util;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Rectangle {
    /**
     * Corners as x,y pairs: top-left, top-right, bottom-left, bottom-right, spanning clip space
     * from -1 to 1.
     */
    private static float mVertices[] = {    
                                            -1.0f,1.0f,
                                             1.0f,1.0f,
                                            -1.0f,-1.0f,
                                             1.0f,-1.0f,
                                        };
    /**
     * Store our model data in a float buffer.
     */
    public FloatBuffer mVB;
    
    /**
     * Same corners starting from bottom-right, so vertex 0 (1,-1) takes texture (0,0) and the
     * image appears rotated 180 degrees compared with mVertices.
     */
    private static float mVertices2[] = {   
    									1.0f, -1.0f, 
                                         -1.0f, -1.0f,
                                         1.0f,  1.0f, 
                                         -1.0f, 1.0f,
                                    };
    
    /**
     * Paired by index with either vertex table: vertex 0 samples (0,0) and vertex 3 samples (1,1).
     */
    private static float mTexcoords[] = {
                                            0.0f,0.0f,
                                            1.0f,0.0f,
                                            0.0f,1.0f,
                                            1.0f,1.0f,
                                        };
    public FloatBuffer mTB;
    
    /**
     * The strip 0,2,1,3 forms triangles (0,2,1) and (2,1,3); with mVertices those cover top-left,
     * bottom-left, top-right and then bottom-left, top-right, bottom-right.
     */
    private static byte mIndices[] = new byte[4];
    static{
    	mIndices[0] = 0;
    	mIndices[1] = 2;
    	mIndices[2] = 1;
    	mIndices[3] = 3;
    }
    protected ByteBuffer mIB;
	
    /**
     * The initial vertex definition 
     */
	public Rectangle() {
        // Initialize the buffers.
        ByteBuffer vbb = ByteBuffer.allocateDirect(mVertices.length * 4);
        // GL reads direct buffers in place, so they must be in native byte order; the allocation
        // uses 4 bytes per float.
        vbb.order(ByteOrder.nativeOrder());
        mVB = vbb.asFloatBuffer();
        mVB.put(mVertices);
        // put leaves the position at the end; rewinding makes GL start reading at the first value.
        mVB.position(0);
        
        ByteBuffer tbb = ByteBuffer.allocateDirect(mTexcoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        mTB = tbb.asFloatBuffer();
        mTB.put(mTexcoords);
        mTB.position(0);
        
        // Indices are single bytes, so no byte order applies and the size equals the index count.
        mIB = ByteBuffer.allocateDirect(mIndices.length);
        mIB.put(mIndices);
        mIB.position(0);
    }
	
	public Rectangle(boolean isEndWays) {
        // Initialize the buffers.
        ByteBuffer vbb = ByteBuffer.allocateDirect(mVertices2.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVB = vbb.asFloatBuffer();
        mVB.put(mVertices2);
        mVB.position(0);
        
        ByteBuffer tbb = ByteBuffer.allocateDirect(mTexcoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        mTB = tbb.asFloatBuffer();
        mTB.put(mTexcoords);
        mTB.position(0);
        
        mIB = ByteBuffer.allocateDirect(mIndices.length);
        mIB.put(mIndices);
        mIB.position(0);
    }
    
    /**
     * Draws 4 byte indices as a strip; vertex and texture-coordinate arrays must already be set on
     * the current GL context.
     */
    public void draw(GL10 gl) {
    	gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, mIndices.length,
                GL10.GL_UNSIGNED_BYTE, mIB);
    }
    
    /**
     * The draw method for OpenGL ES 2.0
     */
    public void draw20(){
        // Same strip through the ES 2.0 API; the caller's program must already have its attributes
        // pointed at the buffers.
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, mIndices.length,
                GLES20.GL_UNSIGNED_BYTE, mIB);
    }
}
