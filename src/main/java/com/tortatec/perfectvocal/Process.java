/*
 * Java front end to the native library loaded from "pitchcorrect". Native setters push processing
 * parameters, and the two start methods launch background AsyncTasks for a single pass or for a
 * loop. Static flags such as state, finished, aborted and running are shared with those tasks and
 * with other classes. abort sets aborted and clears running, and Recording calls clearAbort before
 * each take so that an earlier abort does not carry over.
 */
package com.tortatec.perfectvocal;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class Process {
	public static byte state;
	public static boolean finished = false;
	public static boolean readBack;
	public static boolean readChunk;
	public static boolean loopReady;
	static boolean aborted = false;
	static boolean running = false;
	static short maxLevel = 0;
	static short minLevel = 0;
	/**
	 * Set by startPitchCorrection before its task is launched.
	 */
	static int pendingMode;
	public static native void InitialSetup ();
	public static native void SetPitchCorrection (int value);
	public static native void SetFormantShiftAmount (int value);
	public static native void SetFormantShift (int value);
	public static native void SetKeyType (int value);
	public static native void SetKeyNote (int value);
	public static native void SetPitchShiftAmount (int value);
	public static native void SetPitchShift(int value);
	public static native void SetCorrectionRate (int value);
	public static native void SetTrackingStrictness (int value);
	public static native void SetQuality (int value);
	public static native void SetOverlap (int value);
	public static native void SetPower (int value);
	static native void Setup ();
	static native void PitchCorrection (short[] buffer, short bufferLength);
	/**
	 * Besides raising aborted, this clears running.
	 */
	public static void abort() {
		aborted = true;
		running = false;
	}
	public static void clearAbort() {
		aborted = false;
	}

    @SuppressLint("NewApi")
	public static void startPitchCorrection(int mode) {
        Process.pendingMode = mode;
        // Cleared before the task is launched, so finished starts out false for this run.
        finished = false;
        // From API 11, execute() runs tasks one after another by default, so the thread pool
        // executor is used to let this task run alongside other AsyncTasks. Older versions only
        // have execute().
        if (Build.VERSION.SDK_INT > 10) {
            PitchCorrectTask pct = new PitchCorrectTask();
            pct.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            PitchCorrectTask pct = new PitchCorrectTask();
            pct.execute();
        }
    }

    @SuppressLint("NewApi")
    public static void startPitchCorrectLoop() {
        if (Build.VERSION.SDK_INT > 10) {
            PitchCorrectLoopTask pclt = new PitchCorrectLoopTask();
            pclt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            PitchCorrectLoopTask pclt = new PitchCorrectLoopTask();
            pclt.execute();
        }
    }

	static {
        // Loaded when the class is first initialized, before any native method here can be called.
        System.loadLibrary("pitchcorrect");
	}
}
