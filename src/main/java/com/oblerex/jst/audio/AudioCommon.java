/*
 * Captures microphone audio and plays received audio on two worker threads, passing PCM to and
 * from the ConferenceMediator. Start builds a fresh profile, raises both loop flags and launches
 * the record thread, then the playback thread 600 ms later. The record thread picks a sample rate,
 * opens an AudioRecord with device effects, loads saved tuning from GrobalParams into `ap`, pushes
 * it to the mediator and sends fixed-size chunks until its flag drops. The playback thread pulls
 * chunks from the mediator into an AudioTrack. Stop saves the mediator's current profile back to
 * GrobalParams, clears both flags and joins each thread in turn.
 */
package com.oblerex.jst.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.service.ConferenceMediator;
import com.lordeno.eshore.goldeyes.activity.core.MainActivity;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioCommon {
    
    /**
     * Loop flags written by Start and Stop on the caller's thread and read by the workers, hence
     * volatile.
     */
    private volatile boolean bIsRecording = false;
    private volatile boolean bIsPlaying = false;
    /**
     * Overwritten by the record thread with the first sample rate the device accepts.
     */
    int infrequency = 16000;  //录制频率  
    int outfrequency = 16000;  //播放频率  
    int inChannelConfiguration = AudioFormat.CHANNEL_IN_MONO;
    int outChannelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private RecordAudioThread pRecordThread = null;
    private TrackAudioThread pTrackThread = null;
    /**
     * Playback chunk buffer, created by the track thread with a capacity of one chunk.
     */
    private ByteBuffer byteBuffer;
    private ConferenceMediator m_service = null;
    /**
     * Kept as a field so the track thread can reuse its audio session id and a later run can
     * release a leftover recorder.
     */
    AudioRecord audioRecord = null;
    ConferenceMediator.AudioProfile ap = null;

    public AudioCommon(ConferenceMediator server){
        m_service = server;

    }
    
    /**
     * Copies the four tuning values from `ap` into the GrobalParams singleton, then asks
     * MainActivity to persist them if it exists; does nothing while `ap` is null.
     */
    private synchronized void OnSaveAudioParam(){
        if(ap != null){
            GrobalParams gp = GrobalParams.GetInstance();
            gp.fAGCGain = ap.agc_gain;
            gp.fDefAGCGain = ap.agc_default;
            gp.fAECRatio = ap.aec_ratio;
            gp.nDelay = ap.delay;
            if(MainActivity.GetInstance() != null){
                MainActivity.GetInstance().SaveAudioParam();
            }
            
        }
    }
    
    /**
     * Copies the other way, from GrobalParams into `ap`; needs `ap` non-null, which Start
     * guarantees before the record thread runs.
     */
    private synchronized void  OnGetAudioParam(){
        GrobalParams gp = GrobalParams.GetInstance();
        ap.agc_gain = gp.fAGCGain;
        ap.agc_default = gp.fDefAGCGain;
        ap.aec_ratio = gp.fAECRatio;
        ap.delay = gp.nDelay;
    }

    /**
     * Does nothing while either thread reference is set; Stop nulls both, so a second Start only
     * takes effect after Stop.
     */
    public void Start(){
        if(pRecordThread == null && pTrackThread == null) {
            ap = m_service.new AudioProfile();
            pRecordThread = new RecordAudioThread();
            // Each loop flag is raised here, before its thread starts, so a Stop that comes while
            // the thread is still setting up ends the loop instead of being overwritten by it.
            bIsRecording = true;
            pRecordThread.start();
            // If audioRecord is set by the time the track thread builds its AudioTrack, the track
            // joins the recorder's audio session; otherwise it gets a session of its own.
            SystemClock.sleep(600);
            pTrackThread = new TrackAudioThread();
            bIsPlaying = true;
            pTrackThread.start();
        }
    }

    public void SaveAudioParam(){
    	
    	// Replaces `ap` with the mediator's live profile so the saved values reflect any changes
    	// made during the call.
    	ap = m_service.GetAudioProfile();
    	OnSaveAudioParam();
    }
    
    /**
     * Saving comes first, while the mediator still holds the live profile; each flag is cleared
     * before its join, otherwise finish would wait on a loop that never ends.
     */
    public void Stop(){

    	SaveAudioParam();
        bIsRecording = false;
        if(pRecordThread != null){
            pRecordThread.finish();
            pRecordThread = null;
        }
        bIsPlaying = false;
        if(pTrackThread != null){
            pTrackThread.finish();
            pTrackThread = null;
        }
    }

    /**
     * mRunning is set in start and cleared in run's finally block, so finish joins only a thread
     * that has started and not yet ended.
     */
    private class RecordAudioThread extends Thread {
    	private boolean mRunning = false;
        
        @Override
        public synchronized void start() {

            mRunning = true;
            super.start();
        }

        @Override
        public void run() {
            try{
            	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            	// Rates are tried in order and the first with a positive minimum buffer size wins
            	// and is reported to the mediator.
            	final int sampleRates[] = { 16000, 8000, 22050, 32000, 44100, 48000 }; 
                                    // 1. Create a buffer
                int bufferSize = 0;
                    for (int rate : sampleRates) {             
                        bufferSize = AudioRecord.getMinBufferSize(rate, inChannelConfiguration, audioEncoding);
                        if (bufferSize > 0) {
                            infrequency = rate;
                            m_service.SetInputSampleRate(infrequency);
                            break;
                        }
                    }
                    if(bufferSize <= 0)
                        Log.e("test", "AudioRecord getMinBufferSize Failed");
                    // Doubling the minimum gives headroom; e.g. a 1280-byte minimum at 16000 Hz
                    // becomes 2560, above the 640-byte chunk. If every rate failed, the size is
                    // raised to the chunk size instead.
                    bufferSize *= 2;
                    // Chunk size in bytes: 40 * 16000 / 1000 = 640 bytes, which in 16-bit mono is
                    // 320 samples, or 20 ms.
                    int copysize = 40 * infrequency / 1000;
                    if(bufferSize < copysize)
                        bufferSize = copysize;

                    // Stops and releases a recorder left from an earlier run before a new one
                    // replaces it.
                    if(audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED){
                        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED){
                            audioRecord.stop();
                        }
                        audioRecord.release();
                    }
                    // These two device models record from the plain MIC source; all others use
                    // VOICE_COMMUNICATION.
                    if(Build.MODEL.equals("Coolpad V1-C") || Build.MODEL.equals("EBEN T9")){
                        Log.e("test", "--------------专门为 Coolpad V1-C 做适配 -------------");
                        audioRecord =  new AudioRecord(MediaRecorder.AudioSource.MIC, infrequency,
                                                inChannelConfiguration, audioEncoding, bufferSize);
                    }
                    else{
                        audioRecord =  new AudioRecord( MediaRecorder.AudioSource.VOICE_COMMUNICATION, infrequency,
                                            inChannelConfiguration, audioEncoding, bufferSize);
                    }
                    // A recorder that failed to initialise is released and the thread exits;
                    // finally still clears mRunning, so finish returns at once.
                    if(audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED){
                        if(audioRecord.getRecordingState()  != AudioRecord.RECORDSTATE_STOPPED){
                            audioRecord.stop();
                        }
                        audioRecord.release();
                        audioRecord = null;
                        return;
                    }
                    if(audioRecord == null)
                        return;

                    // Each available effect is created on the recorder's session, switched on if
                    // it is off, and released after the loop.
                    NoiseSuppressor ns = null;
                    AcousticEchoCanceler aec = null;
                    AutomaticGainControl agc = null;
                    if(NoiseSuppressor.isAvailable()){
                        ns = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                        if(ns != null){
                            boolean bNSEnable = ns.getEnabled();
                            if(!bNSEnable)
                                ns.setEnabled(true);
                        }
                    }
                    if(AcousticEchoCanceler.isAvailable()){
                        aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                        if(aec != null) {
                            boolean bAECEnable = aec.getEnabled();
                            if (!bAECEnable) {
                                aec.setEnabled(true);
                            }
                        }
                    }
                    
                    if(AutomaticGainControl.isAvailable()){
                        agc = AutomaticGainControl.create(audioRecord.getAudioSessionId());
                        
                        if(agc != null){
                            boolean bAGCEnable = agc.getEnabled();
                            if(!bAGCEnable)
                                agc.setEnabled(true);
                        }
                    }
                    
                    // Saved tuning is loaded into `ap` before it is passed to the mediator, which
                    // also has its own AGC and AEC enabled.
                    OnGetAudioParam();
                    m_service.SetAudioConfParam(ap.agc_gain, ap.agc_default, ap.delay,ap.aec_ratio);
                    m_service.EnableAGC(true);
                    m_service.EnableAEC(true);
                    byte[] buffer = new byte[bufferSize];
                    for(int indx = 0; indx < bufferSize; indx++)
                        buffer[indx] = 0;

                    audioRecord.startRecording();
                    
                    while(bIsRecording){				
                        // Reads at most one chunk; a negative result is an error code and ends the
                        // loop, otherwise only the bytes actually read are sent.
                        int bufferReadResult = audioRecord.read(buffer, 0, copysize);
                        if(bufferReadResult < 0)
                            break;
                        if(bufferReadResult <= copysize)
                            m_service.SendAudio(buffer,bufferReadResult);
           
                    }
                    // Effects are disabled and released before the recorder they are attached to
                    // is stopped and released.
                    if(ns != null){
                        ns.setEnabled(false);
                        ns.release();
                    }
                    if(aec != null){
                    	aec.setEnabled(false);
                        aec.release();
                    }
                    if(agc != null){
                        agc.setEnabled(false);
                        agc.release();
                    }
                    if(audioRecord != null){
                        audioRecord.stop();
                        audioRecord.release();
                    }
                    audioRecord = null;
                }
                catch(Throwable t)
                {
                    // Any failure during setup or recording ends the thread with only a log line.
                    Log.e("AudioRecordThread", "Recording Failed");
                }
                finally
                {
                    mRunning = false;
                }
        }

        /**
         * Blocks until run has returned; returns true once mRunning is false, and false only if
         * the join was interrupted while the thread was still running.
         */
        public boolean finish() {

            if (mRunning) {
                try {
                    join();
                } catch (InterruptedException ie) {
                    Log.e("AudioRecordThread","thread possibly still running");
                }
            }
            return !mRunning;
            }
    }

    /**
     * Playback counterpart of the record thread, with the same mRunning and finish protocol.
     */
    private class TrackAudioThread extends Thread {
        private boolean mRunning = false;
        
        @Override
        public synchronized void start() {
            mRunning = true;
            super.start();
        }

        @Override
        public void run() {
            try{    
            	
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                final int sampleRates[] = { 16000, 8000, 22050, 32000, 44100, 48000 };
                int bufferSize = 0;
                for (int rate : sampleRates) {             
                    bufferSize = AudioTrack.getMinBufferSize(rate, outChannelConfiguration, audioEncoding);
                    if (bufferSize > 0) {
                        outfrequency = rate;
                        m_service.SetOutputSampleRate(rate);
                        break;
                    }
                }
                // Unlike recording, playback gives up at once when no rate yields a positive
                // minimum buffer size.
                if(bufferSize <= 0)
                {
                    Log.e("AudioTrackThread", "getMinBufferSize Failed");
                    return;
                }
                int copysize = 40 * outfrequency / 1000;
                // The track buffer is at least one chunk, e.g. 640 bytes at 16000 Hz.
                if(bufferSize < copysize)
                    bufferSize = copysize;

                byte[] audiodata = new byte[bufferSize];
                Arrays.fill(audiodata, (byte) 0);
                byteBuffer = ByteBuffer.allocateDirect(copysize);

                // Equals copysize, so each request to the mediator and each write covers exactly
                // one chunk.
                int sizeInBytes = byteBuffer.capacity();
                try
                {
                    AudioTrack audioTrack;
                    if (audioRecord != null)
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, outfrequency,
                                outChannelConfiguration, audioEncoding, bufferSize,
                                AudioTrack.MODE_STREAM,audioRecord.getAudioSessionId());
                    else
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, outfrequency,
                                outChannelConfiguration, audioEncoding, bufferSize,
                                AudioTrack.MODE_STREAM);

                    Log.e("test", "outfrequency "+outfrequency+" outChannelConfiguration "+outChannelConfiguration+" audioEncoding "+audioEncoding+" bufferSize "+bufferSize);
                    if(audioTrack == null)
                        return;
                    audioTrack.flush();
                    audioTrack.play();
                    // A chunk is written only when the mediator returns a positive count;
                    // otherwise the loop polls again without writing.
                    while (bIsPlaying){
                        int readsize = m_service.GetAudioData(byteBuffer.array(),sizeInBytes);          
		                if(readsize > 0){
                            int bytesPushed = audioTrack.write(byteBuffer.array(), 0, sizeInBytes);
                            if(bytesPushed != sizeInBytes)
                            {
                                // Only ERROR_INVALID_OPERATION stops playback; other short or
                                // failed writes are ignored and the loop continues.
                                if(bytesPushed == AudioTrack.ERROR_INVALID_OPERATION)
                                {
                                    bIsPlaying = false;
                                }
                            }
                            // Resets the position so the next chunk starts at index zero.
                            byteBuffer.rewind();
		                }
                    }
                    // Reached after the flag drops, so the track is torn down on the same thread
                    // that played it.
                    audioTrack.flush();
                    audioTrack.stop();
                    audioTrack.release();
                } 
                catch(Throwable t)
                {
                    Log.e("AudioTrackThread", "Playback Failed");
                }
            }
            finally
            {
                mRunning = false;
            }
        }

        /**
         * Same join logic as the record thread's finish.
         */
        public boolean finish() {
            if (mRunning) {
                try {
                    join();
                } catch (InterruptedException ie) {
                    Log.e("TrackAudioThread","thread possibly still running");
                    }
                }
            return !mRunning;
            }
    }

  
}
