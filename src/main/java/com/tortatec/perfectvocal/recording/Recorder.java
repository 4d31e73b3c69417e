/*
 * Static recording state shared by the UI thread and RecordingTask: reset picks source and format,
 * initialize sizes the ring buffer slots, and startRecording launches the task that fills them.
 * Stopping works by clearing the recording flag, which the task's read loop polls.
 */
package com.tortatec.perfectvocal.recording;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.tortatec.perfectvocal.AppUI;

public class Recorder {
    public static boolean active = false;
    public static byte errorCode = 0;
    public static int errorLine = 0;
    /**
     * Per-slot flags for the eight-slot ring, set by RecordingTask once a slot is written.
     */
    public static boolean[] bufferReady = null;
    static boolean triggered = false;
    static boolean stopRequested = false;
    /**
     * Volatile because the UI thread clears it while the worker loop reads it.
     */
    static volatile boolean recording = false;
    static boolean clipping = false;
    static boolean clipNotified = false;
    static boolean hasData = false;
    static int audioSource = 0;
    static int sampleRate = 0;
    static int channelConfig = 0;
    static int audioFormat = 0;
    static int bufferSize = 0;
    static int bufferIndex = 0;
    static short[][] buffers = ((short[][]) null);
    static AudioRecord audioRecord = null;

    @SuppressLint("NewApi")
    public static void startRecording() {
        recording = true;
        // Above API 10 the task runs on the shared thread pool rather than the default serial
        // executor.
        if (Build.VERSION.SDK_INT > 10)
            new RecordingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        else
            new RecordingTask().execute(new Void[0]);
    }

    public static boolean isRecording() {
        return recording;
    }

    public static short[] getBuffer(int n) {
        return buffers[n];
    }

    public static int getBufferSize() {
        return bufferSize;
    }

    public static void requestStop() {
        recording = false;
    }

    public static void cancelRecording() {
        // Unlike requestStop, this also makes finish discard the recorded file.
        stopRequested = true;
        recording = false;
    }

    public static int getHopCount() {
        // Slot length divided by a hop of 2^(frameBits - overlapBits) samples.
        return bufferSize / (1 << (AppUI.frameBits - AppUI.overlapBits));
    }

    public static boolean initialize() {
        int size;
        recording = false;
        // Uses sampleRate, channelConfig and audioFormat, which only reset sets, so reset must run
        // first.
        size = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (size == AudioRecord.ERROR_BAD_VALUE) {
            Toast.makeText(AppUI.appContext, "Device doesn't support needed configuration!", Toast.LENGTH_LONG).show();
            return false;
        }
        // A zero or generic error size also fails, but without a toast.
        if (size == AudioRecord.ERROR || size == 0) return false;

        // round the buffer up to a whole number of read chunks
        size = (int) (Math.ceil(size * 1.0 / (1 << (AppUI.frameBits - AppUI.overlapBits + 2))) + 0.1);
        // Example: frameBits - overlapBits = 8 gives a 1024 unit, so 3000 becomes ceil(2.93) *
        // 1024 = 3072. The +0.1 guards the int cast.
        size *= (1 << (AppUI.frameBits - AppUI.overlapBits + 2));
        bufferSize = size;

        // The file buffers get the rounded slot size; the player gets the platform minimum for
        // mono output.
        AppUI.inputFile.setBufferSize(bufferSize);
        AppUI.audioFile.setBufferSize(bufferSize);
        AppUI.player.setBufferSize(AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, audioFormat));

        return true;
    }

    public static void reset() {
        chooseAudioSource();
        sampleRate = AppUI.sampleRate;
        channelConfig = AudioFormat.CHANNEL_IN_MONO;
        audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        active = false;
        recording = false;
        clipping = false;
        clipNotified = false;
    }

    public static void clearStopRequest() {
        stopRequested = false;
    }

    @SuppressLint("InlinedApi")
    public static void chooseAudioSource() {
        // Voice communication is used only above API 10 and when AppUI.voiceComm is set.
        if (Build.VERSION.SDK_INT > 10) {
            if (AppUI.voiceComm)
                audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            else
                audioSource = MediaRecorder.AudioSource.DEFAULT;
        } else
            audioSource = MediaRecorder.AudioSource.DEFAULT;
    }
}
