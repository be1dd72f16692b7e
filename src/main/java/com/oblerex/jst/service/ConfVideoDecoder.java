/*
 * Decodes H.264 frames for one sender with an Android MediaCodec decoder and hands each decoded
 * picture to ConferenceMediator.CommitHardwareDecodeResult. offerDecoder is the entry point. It
 * records the frame size with checkVideoSize. While no codec is configured, it waits for a key
 * frame, splits off that frame's leading SPS and PPS with StripHeader, configures the decoder with
 * them through initialize, and decodes the rest of the frame. Once a codec is configured, frames
 * go straight to decode. A size change clears the initialized flag, so the next key frame rebuilds
 * the codec.
 */
package com.oblerex.jst.service;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ConfVideoDecoder {

	private static final String TAG = "conference test";

	// H.264 Advanced Video

	private final String CODEC_MIME_TYPE = "video/avc";

	private MediaCodec mCodec = null;

	private ByteBuffer[] mDecoderInputBuffers = null;

	private ByteBuffer[] mDecoderOutputBuffers = null;

	private MediaCodec.BufferInfo mBufferInfo = null;

	private MediaFormat mMediaFormat = null;

	private ByteBuffer mResultBuffer = null;

	private boolean mIsCodecInitialized = false;

	private int mVideoWidth = 0;
	private int mVideoHeight = 0;

	/**
	 * Uptime in milliseconds of the last feed or decoded output; zero means nothing has been
	 * offered yet, so the first call only records the time.
	 */
	private long mOfferVideoTime = 0;

	public ConfVideoDecoder() {
	}

	public boolean offerDecoder(byte[] in, int width, int height, boolean is_key_frame, int color_space, int user_id,
			ConferenceMediator cm) {
		if (mOfferVideoTime == 0) {
			mOfferVideoTime = SystemClock.uptimeMillis();

		} else {

			long timeInterval = SystemClock.uptimeMillis() - mOfferVideoTime;
			Log.w(TAG, "Feed video encode data time duration" + timeInterval);
			mOfferVideoTime = SystemClock.uptimeMillis();
		}

		// This must run before the IsInitialized test so that a size change forces reconfiguration
		// on this same call.
		checkVideoSize(width, height);
		if (!IsInitialized()) {
			// Frames that are not key frames are dropped while the codec is unconfigured, because
			// only a key frame carries the SPS and PPS needed for csd-0.
			if (is_key_frame) {
				byte[] vData = StripHeader(in);
				if (vData != null) {
					// mSPS and mPPS are the ones StripHeader just parsed from this key frame.
					ByteBuffer buf = ByteBuffer.allocate(mSPS.length + mPPS.length);
					buf.put(mSPS);
					buf.put(mPPS);

					// flip sets the limit to the bytes written and the position to zero, so header
					// receives exactly SPS followed by PPS.
					buf.flip(); // reset to beginning
					byte[] header = new byte[buf.limit()];
					buf.get(header); // pull all bytes out into the array, there's probably a better way

					if (initialize(CODEC_MIME_TYPE, width, height, header)) {
						int length = in.length;
						int length1 = vData.length;
						decode(vData, color_space, user_id, cm);
					}
				}
			}
		}
		else {
			decode(in, color_space, user_id, cm);
		}

		return false;
	}

	/**
	 * Blocks until an input buffer is free (timeout -1), queues the whole frame with presentation
	 * time 0, then drains every output ready without waiting. INFO_TRY_AGAIN_LATER ends the loop.
	 * The result is true only when an output carries the end-of-stream flag. initialize must have
	 * succeeded first.
	 */
	protected boolean decode(byte[] in, int color_space, int user_id, ConferenceMediator cm) {

		long startDecodeTime = SystemClock.uptimeMillis();

		boolean retVal = false;

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

		boolean outputDone = false;
		int decIndex = mCodec.dequeueInputBuffer(-1);
		mDecoderInputBuffers[decIndex].clear();
		mDecoderInputBuffers[decIndex].put(in);
		mCodec.queueInputBuffer(decIndex, 0, in.length, 0, 0);

		while (!outputDone) {
			int decoderStatus = mCodec.dequeueOutputBuffer(info, 0);
			if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				outputDone = true;
			} else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// Later indices from dequeueOutputBuffer refer to the new array, so the cached
				// array must be refreshed before one is used.
				mDecoderOutputBuffers = mCodec.getOutputBuffers();
			} else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				mMediaFormat = mCodec.getOutputFormat();
			} else if (decoderStatus >= 0) {
				ByteBuffer outputFrame = mDecoderOutputBuffers[decoderStatus];
				// This restricts the copy to the valid bytes; for example, a 640x480 YUV420
				// picture gives size 640*480*3/2 = 460800.
				outputFrame.position(info.offset);
				outputFrame.limit(info.offset + info.size);

				byte[] video_byte = new byte[info.size];
				outputFrame.get(video_byte);

				{
					if (info.size == 0) {
						Log.w(TAG, "got empty frame");
					} else {
						cm.CommitHardwareDecodeResult(video_byte, info.size, mVideoWidth, mVideoHeight, color_space, user_id);
						long timeInterval = SystemClock.uptimeMillis() - startDecodeTime;
						Log.w(TAG, "<-----Decode videos time duration -->  " + timeInterval);
						mOfferVideoTime = SystemClock.uptimeMillis();
					}

				}

				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					retVal = true;
					Log.w(TAG, "output EOS");
					outputDone = true;
				}
				// Each dequeued output buffer must be handed back, or the codec runs out of
				// buffers to fill.
				mCodec.releaseOutputBuffer(decoderStatus, false);

			} else {
				Log.w(TAG, "unexpected result from deocder.dequeueOutputBuffer: " + decoderStatus);
			}
		}

		if (retVal) {
			long timeInterval = SystemClock.uptimeMillis() - startDecodeTime;
			Log.w(TAG, "Decode videos time duration -->" + timeInterval);
			mOfferVideoTime = SystemClock.uptimeMillis();
		} else {
			long timeInterval = SystemClock.uptimeMillis() - startDecodeTime;
			Log.w(TAG, "Skip decode videos time duration --> " + timeInterval);
			mOfferVideoTime = SystemClock.uptimeMillis();
		}

		return retVal;

	}

	/**
	 * For example, 640x480 followed by 1280x720 clears the flag and stores the new size. A
	 * repeated size changes nothing.
	 */
	protected void checkVideoSize(int w, int h) {
		if ((mVideoWidth == 0) && (mVideoHeight == 0)) {
			mVideoWidth = w;
			mVideoHeight = h;
		} else if ((mVideoWidth != w) || (mVideoHeight != h)) {
			mIsCodecInitialized = false;
			mVideoWidth = w;
			mVideoHeight = h;
		}
	}

	public byte[] getData() {
		return null;
	}

	boolean IsInitialized() {
		return mIsCodecInitialized;
	}

	/**
	 * The codec is configured with the SPS and PPS as csd-0 and a maximum input of 1920*1080 =
	 * 2073600 bytes. An IOException from createDecoderByType is rethrown unchecked.
	 */
	boolean initialize(String mimeType, int width, int height, byte[] sps_pps_config) {
		try {
			// a codec left over from a previous video size is dropped and created anew
			if (mCodec != null) {
				releaseCodec();
				mCodec = null;
			}
			mCodec = MediaCodec.createDecoderByType(mimeType);
			if (mCodec == null) {
				return false;
			}
			mMediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);
			if (mMediaFormat == null) {
				releaseCodec();
				return false;
			}
			mMediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps_pps_config));
			mMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1920 * 1080);
			mCodec.configure(mMediaFormat, null, null, 0);

			mCodec.start();

			mDecoderInputBuffers = mCodec.getInputBuffers();
			mDecoderOutputBuffers = mCodec.getOutputBuffers();

			mIsCodecInitialized = true;
			return true;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	private byte[] mSPS = null;
	private byte[] mPPS = null;

	/**
	 * src must begin with 00 00 00 01. The SPS is everything before the next start code, including
	 * the leading one. The PPS is the 8 bytes from that start code, and the payload is the rest.
	 * Example: with the second start code at 14, the scan stops at position 18. That gives sps_len
	 * 14, a PPS of src[14..21] and a payload from index 22.
	 */
	protected byte[] StripHeader(byte[] src) {
		byte[] data = null;

		if (src != null && src.length >= 4) {
			ByteBuffer spsPpsBuffer = ByteBuffer.wrap(src);
			if (spsPpsBuffer.getInt() == 0x00000001) {
				System.out.println("parsing sps/pps");

				// skip to the start code of the next NAL unit
				boolean startCodeFound = false;
				while (spsPpsBuffer.remaining() >= 4) {
					if (spsPpsBuffer.get() == 0x00 && spsPpsBuffer.get() == 0x00
							&& spsPpsBuffer.get() == 0x00 && spsPpsBuffer.get() == 0x01) {
						startCodeFound = true;
						break;
					}
				}
				if (!startCodeFound) {
					System.out.println("something is amiss?");
					return null;
				}

				int pss_sps_flag_size = 4;
				int ppsIndex = spsPpsBuffer.position();
				int sps_len = ppsIndex - pss_sps_flag_size;
				int pps_len = 8;
				// Rejects frames too short to hold the PPS, returning null.
				if (sps_len + pps_len > src.length) {
					System.out.println("something is amiss?");
					return null;
				}
				// Each key frame's own SPS/PPS: a new video size brings new ones.
				mSPS = new byte[sps_len];
				System.arraycopy(src, 0, mSPS, 0, sps_len);
				mPPS = new byte[pps_len];
				System.arraycopy(src, ppsIndex - pss_sps_flag_size, mPPS, 0, pps_len);
				int len = sps_len + pps_len;
				data = new byte[src.length - len];
				System.arraycopy(src, len, data, 0, data.length);
			} else {
				System.out.println("something is amiss?");
			}
		}
		return data;
	}

	/**
	 * mCodec must be non-null here. Clearing the flag makes offerDecoder wait for a key frame
	 * again.
	 */
	public void releaseCodec() {
		mCodec.stop();
		mCodec.release();
		mIsCodecInitialized = false;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
