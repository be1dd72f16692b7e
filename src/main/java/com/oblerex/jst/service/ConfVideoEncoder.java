/*
 * Encodes camera frames to H.264 with an Android MediaCodec encoder and sends the results through
 * ConferenceMediator.SendEncodedVideo. The call order is: construct with the mediator, Init with a
 * VideoParam, Start, then offerEncoder or offerEncoder2 once per frame, and Stop to release. Start
 * picks a codec color format, and each offered NV21 frame is converted to it by toColorFormat
 * before being queued. The codec's first output, holding its config, is stored rather than sent.
 * The stored config is then put in front of later frames. Stop clears that stored config along
 * with the codec.
 */
package com.oblerex.jst.service;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ConfVideoEncoder {

	/**
	 * The MIME type is fixed to "video/avc". This is an inner class, so an instance needs an
	 * enclosing ConfVideoEncoder.
	 */
	public class VideoParam {
		public int m_fps;
		public int m_bit_rate;
		public int m_key_frame_interval;
		public int m_width;
		public int m_height;
		public String m_strMime;

		public VideoParam(int fps, int bit_rate, int i_frame_interval, int video_width, int video_height) {
			m_fps = fps;
			m_bit_rate = bit_rate;
			m_key_frame_interval = i_frame_interval;
			m_width = video_width;
			m_height = video_height;
			m_strMime = "video/avc";
		}
	}

	/**
	 * These ids are internal to this class; toColorFormat uses them to choose the conversion.
	 */
	private static final int ColorFormat_NV12 = 1;
	private static final int ColorFormat_NV21 = 2;
	private static final int ColorFormat_I420 = 3;

	/**
	 * Each row pairs an internal id with the MediaCodec color format constant tried for it.
	 */
	private static final int[][] ColorFormatList = {
			{ ColorFormat_NV12, MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar },
			{ ColorFormat_NV21, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar },
			{ ColorFormat_I420, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar }
	};
	private VideoParam m_video_param;
	private MediaCodec mMediaCodec = null;
	private int mColorFormat = 0;

	private MediaCodec.BufferInfo mBufferInfo = null;

	private ConferenceMediator mConfSender = null;
	private boolean mIsInitial = false;

	/**
	 * This holds the converted frame; offerEncoder also reuses it as scratch space.
	 */
	private byte[] yuv420 = null;
	private byte[] sps, pps;

	byte[] h264 = null;
	/**
	 * This is the config output captured by offerEncoder and put in front of every frame it sends.
	 */
	byte[] m_info = null;
	boolean m_bStarted = false;

	public ConfVideoEncoder(ConferenceMediator obj) {
		mConfSender = obj;
	}

	public void Init(VideoParam vp) {
		m_video_param = vp;
	}

	/**
	 * Does nothing while already started. It returns false when no color format can be configured.
	 * Both buffers are w*h*3/2 bytes, which is 460800 for 640x480.
	 */
	public boolean Start() {
		try {
			if (!m_bStarted) {
				mBufferInfo = new MediaCodec.BufferInfo();
				mMediaCodec = MediaCodec.createEncoderByType(m_video_param.m_strMime);
				MediaFormat mediaFormat = MediaFormat.createVideoFormat(m_video_param.m_strMime, m_video_param.m_width, m_video_param.m_height);
				mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, m_video_param.m_bit_rate);
				mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, m_video_param.m_fps);
				mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, m_video_param.m_key_frame_interval);

				// col_fmt stays -1 only if every configure call throws; the exceptions are
				// swallowed. Otherwise it holds the id of the last row whose configure succeeded.
				int col_fmt = -1;
				for (int[] colorFormat : ColorFormatList) {
					try {
						mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat[1]);
						mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
						col_fmt = colorFormat[0];
					} catch (Exception e) {
					}
				}
				if (col_fmt < 0) {
					mMediaCodec.release();
					mMediaCodec = null;
					return false;
				}

				yuv420 = new byte[m_video_param.m_width * m_video_param.m_height * 3 / 2];
				h264 = new byte[(m_video_param.m_width * m_video_param.m_height) * 3 / 2];
				mColorFormat = col_fmt;

				mMediaCodec.start();
				m_bStarted = true;
			}

			return true;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Can be called when not started, since only an existing codec is stopped and released.
	 */
	public void Stop() {
		if (mMediaCodec != null) {
			mMediaCodec.stop();
			mMediaCodec.release();
		}
		mMediaCodec = null;
		mColorFormat = 0;
		// The next Start may use another size: its codec config is captured anew.
		m_info = null;
		sps = null;
		pps = null;
		m_bStarted = false;
	}

	/**
	 * The first output is split at its second start code into sps, which keeps the leading start
	 * code, and pps, which holds the rest. Key frames are sent with both placed in front; other
	 * frames are sent unchanged. Start must have succeeded first.
	 */
	public void offerEncoder2(byte[] in) {
		try {
			toColorFormat(in, yuv420, m_video_param.m_width, m_video_param.m_height);
			ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
			ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
			int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
			if (inputBufferIndex >= 0) {
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				inputBuffer.clear();
				inputBuffer.put(yuv420);
				mMediaCodec.queueInputBuffer(inputBufferIndex, 0, in.length, 0, 0);
			}
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
			while (outputBufferIndex >= 0) {
				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
				byte[] outData = new byte[bufferInfo.size];
				outputBuffer.get(outData);
				if (sps != null && pps != null) {
					boolean is_key_frame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? true : false;

					if (is_key_frame) {
						ByteBuffer frame = ByteBuffer.allocate(outData.length + sps.length + pps.length);
						frame.put(sps);
						frame.put(pps);
						frame.put(outData);

						byte[] keyframebuf = new byte[frame.position()];
						frame.flip();
						frame.get(keyframebuf);

						mConfSender.SendEncodedVideo(keyframebuf, keyframebuf.length, m_video_param.m_width, m_video_param.m_height,
								7, is_key_frame);

					} else {
						mConfSender.SendEncodedVideo(outData, outData.length, m_video_param.m_width, m_video_param.m_height,
								7, is_key_frame);
					}

				} else {
					ByteBuffer spsPpsBuffer = ByteBuffer.wrap(outData);
					if (spsPpsBuffer.getInt() == 0x00000001) {
						System.out.println("parsing sps/pps");
					} else {
						System.out.println("something is amiss?");
					}

					// skip to the start code of the next NAL unit
					while (!(spsPpsBuffer.get() == 0x00 && spsPpsBuffer.get() == 0x00
							&& spsPpsBuffer.get() == 0x00 && spsPpsBuffer.get() == 0x01)) {
					}
						
					int pss_sps_flag_size = 4;
					int ppsIndex = spsPpsBuffer.position();
					// Example: a 22-byte config with its second start code at index 14 gives a
					// 14-byte sps and an 8-byte pps starting at index 14.
					sps = new byte[ppsIndex - pss_sps_flag_size];
					System.arraycopy(outData, 0, sps, 0, sps.length);
					pps = new byte[outData.length - sps.length];
					System.arraycopy(outData, ppsIndex - pss_sps_flag_size, pps, 0, pps.length);

				}
				mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns quietly when not started or when there is no mediator.
	 */
	public void offerEncoder(byte[] in, int len) {
		if (mMediaCodec == null || mConfSender == null) return;
		try {
			int pos=0;
			toColorFormat(in, yuv420, m_video_param.m_width, m_video_param.m_height);
			ByteBuffer[] iBufs = mMediaCodec.getInputBuffers();
			ByteBuffer[] oBufs = mMediaCodec.getOutputBuffers();
			int iIdx = mMediaCodec.dequeueInputBuffer(-1);
			if (iIdx >= 0) {
				ByteBuffer iBuf = iBufs[iIdx];
				iBuf.clear();
				iBuf.put(yuv420);
				mMediaCodec.queueInputBuffer(iIdx, 0, len, 0, 0);
			}
			MediaCodec.BufferInfo bufInfo = new MediaCodec.BufferInfo();
			int oIdx = mMediaCodec.dequeueOutputBuffer(bufInfo, 0);
			while (oIdx >= 0) {
				ByteBuffer oBuf = oBufs[oIdx];
				byte[] out = new byte[bufInfo.size];
				oBuf.get(out);
				// The first output is stored only if it starts with 00 00 00 01. Otherwise it is
				// released and the call returns, leaving any remaining outputs for a later call.
				if (m_info == null) { 
					ByteBuffer spsPpsBuffer = ByteBuffer.wrap(out);
					if (spsPpsBuffer.getInt() == 0x00000001) {
						m_info = new byte[out.length];
						System.arraycopy(out, 0, m_info, 0, out.length);
					}else{
						mMediaCodec.releaseOutputBuffer(oIdx, false);
						return;
					}
				} else {
					System.arraycopy(out, 0, h264, pos, out.length);
					pos+=out.length;
					boolean isKeyFrame = (bufInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? true : false;
					// prepend the stored codec config to the frame
					System.arraycopy(h264, 0, yuv420, 0, pos);
					System.arraycopy(m_info, 0, h264, 0, m_info.length);
					System.arraycopy(yuv420, 0, h264, m_info.length, pos);
					pos+=m_info.length;
					mConfSender.SendEncodedVideo(h264, pos, m_video_param.m_width, m_video_param.m_height, 7, isKeyFrame);
					// Resetting pos makes each output start again at the beginning of h264.
					pos=0;
				}
				mMediaCodec.releaseOutputBuffer(oIdx, false);
				oIdx = mMediaCodec.dequeueOutputBuffer(bufInfo, 0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public int getColorFormat() {
		return mColorFormat;
	}

	/** The camera's NV21 frame in the layout of the color format Start chose. */
	private void toColorFormat(byte[] src, byte[] dst, int w, int h) {
		if (mColorFormat == ColorFormat_I420) {
			nv21_to_yuv420(src, dst, w, h);
			return;
		}
		// The NV21 layout is copied unchanged, which serves the semi-planar id directly. For NV12
		// the loop below swaps each chroma byte pair; at 640x480 that covers indices 307200 to
		// 460799.
		System.arraycopy(src, 0, dst, 0, w * h * 3 / 2);
		if (mColorFormat == ColorFormat_NV12) {
			// Cb before Cr in each chroma pair.
			for (int i = w * h; i + 1 < w * h * 3 / 2; i += 2) {
				dst[i] = src[i + 1];
				dst[i + 1] = src[i];
			}
		}
	}

	// for a yv12 frame of size 640x480
	//    * Y: 640x480; Cr: 320x240; Cb: 320x240. Cb is right after Cr.
	// for a nv12 frame of size 640x480
	//    * Y: 640x480; Cb, Cr interleaved: 640x240, Cb comes first.
	private int nv21_to_yuv420(byte[] src, byte[] dst, int w, int h) {
		if (dst == null || src == null) return -1;
		int offset = 0;
		final int ysize = w * h;
		final int usize = w * h * 1 / 4;
		System.arraycopy(src, 0, dst, 0, ysize);
		int dst_offset = ysize;
		int src_offset = offset + ysize;
		int count = usize;
		int src_pos = 0,dst_pos = 0;
		
		while(count-- > 0){
			dst[dst_offset + dst_pos++] = src[src_offset + ++src_pos]; src_pos++;
		}
		
		count = usize;
		src_pos = 0;
		
		while(count-- > 0){
			dst[dst_offset + dst_pos++] = src[src_offset + src_pos]; src_pos+=2;
		}
		
		
		return 0;
	}

	private int swapYV12toI420(byte[] yv12bytes, byte[] i420bytes, int width, int height) {
		byte[] i420bytesTmp = new byte[yv12bytes.length];
		for (int i = 0; i < width * height; i++) {
			i420bytesTmp[i] = yv12bytes[i];
		}
		for (int i = width * height; i < width * height + ((width / 2 * height / 2)); i++) {
			// the U plane follows V in YV12; move it in front
			i420bytesTmp[i] = yv12bytes[i + ((width / 2 * height / 2))];
		}
		for (int i = width * height + ((width / 2 * height / 2)); i < width * height + 2 * ((width / 2 * height / 2)); i++) {
			// the V plane goes after U
			i420bytesTmp[i] = yv12bytes[i - ((width / 2 * height / 2))];
		}
		System.arraycopy(i420bytesTmp, 0, i420bytes, 0, i420bytesTmp.length);

		return i420bytesTmp.length;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
