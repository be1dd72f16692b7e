/*
 * Callback interface receiving an audio volume and a speaker volume as shorts.
 */
package com.oblerex.jst.audio;

 public interface AudioVolumeDisplay {
	public void AudioVolumeDisplay(short AudioVolume, short SpeakerVolume);
}
