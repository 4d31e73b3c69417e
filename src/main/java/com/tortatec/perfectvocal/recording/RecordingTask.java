/*
 * Runs one recording session as an AsyncTask: onPreExecute opens the chosen AudioRecord and the
 * input file on the UI thread, record reads audio on a worker into an eight-slot ring, writes each
 * full slot to the input file and flags it for the processing side, and finish hands the result on
 * or reports errors. Failures in onPreExecute only set Recorder.errorCode, so record checks it
 * first and releases what was opened. Clip state travels to the UI through publishProgress.
 */
package com.tortatec.perfectvocal.recording;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.tortatec.perfectvocal.AppUI;
import com.tortatec.perfectvocal.Process;
import com.tortatec.perfectvocal.R;

import java.io.FileNotFoundException;
import java.io.IOException;

public class RecordingTask extends AsyncTask {
    /**
     * Returns null on every path; errors are reported through Recorder.errorCode and errorLine for
     * finish to show.
     */
    protected Void record(Void... voidArr) {
        boolean isFirstBuffer = true;
        // A nonzero code here comes from onPreExecute, which may have left an AudioRecord open.
        if (Recorder.errorCode != 0) {
            if (Recorder.audioRecord != null) {
                Recorder.audioRecord.release();
                Recorder.audioRecord = null;
            }
            Recorder.active = false;
            try {
                AppUI.inputFile.discard();
            } catch (IOException e) {
            }
        } else {
            int i;
            Recorder.buffers = new short[8][];
            // initialize made bufferSize a multiple of chunkSize, so the chunk loop below fills a
            // slot exactly.
            int chunkSize = 1 << (AppUI.frameBits - AppUI.overlapBits + 2);
            for (i = 0; i < 8; i++) {
                Recorder.buffers[i] = new short[Recorder.bufferSize];
            }
            Recorder.bufferIndex = 0;
            // Raises this worker thread's priority for audio capture.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            Recorder.triggered = false;
            if (AppUI.backgroundProcessing) {
                // wait for the processing side to become ready
                boolean processReady = false;
                i = 0;
                // Polls Process.loopReady every 5 ms for up to 51 tries, about a quarter second;
                // an interrupted sleep does not count toward the limit.
                do {
                    if (Process.loopReady) {
                        processReady = true;
                        break;
                    }
                    try {
                        Thread.sleep(5);
                        i++;
                    } catch (InterruptedException e2) {
                    }
                } while (i <= 50);
                if (!processReady) {
                    // Code 7 is set when the processing side never signalled ready; the
                    // AudioRecord is released and the file dropped.
                    Recorder.errorCode = 7;
                    Recorder.errorLine = 282;
                    Recorder.audioRecord.release();
                    Recorder.audioRecord = null;
                    Recorder.active = false;
                    try {
                        AppUI.inputFile.discard();
                    } catch (IOException e) {
                    }
                    return null;
                }
            }
            // The AudioRecord is non-null here because onPreExecute sets an error code whenever it
            // could not create one.
            if (Recorder.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Recorder.errorCode = 8;
                Recorder.errorLine = 518;
                Recorder.audioRecord.release();
                Recorder.audioRecord = null;
                Recorder.active = false;
                try {
                    AppUI.inputFile.discard();
                } catch (IOException e3) {
                }
            } else {
                try {
                    Recorder.audioRecord.startRecording();
                } catch (IllegalStateException e4) {
                    Recorder.errorCode = 8;
                    Recorder.errorLine = 364;
                    Recorder.audioRecord.release();
                    Recorder.audioRecord = null;
                    Recorder.active = false;
                    try {
                        AppUI.inputFile.discard();
                    } catch (IOException e5) {
                    }
                    return null;
                }
                while (Recorder.recording) {
                    int i2;
                    // Sets Process.readBack once, when the slot two ahead is flagged; this can
                    // first hold at bufferIndex 6, once slots 0 through 5 are written.
                    if (AppUI.backgroundProcessing && !Recorder.triggered && Recorder.bufferReady[(Recorder.bufferIndex + 2) % 8]) {
                        Process.readBack = true;
                        Recorder.triggered = true;
                    }
                    for (i2 = 0; i2 < Recorder.bufferSize; i2 += chunkSize) {
                        // This fires in the first pass at offset 0 only, so one slot's worth of
                        // audio is read and dropped before recording proper starts.
                        if (isFirstBuffer) {
                            // the first full buffer is read once and then overwritten
                            if (Recorder.audioRecord.read(Recorder.buffers[0], 0, Recorder.bufferSize) < 0) {
                                Recorder.errorCode = 8;
                                Recorder.errorLine = 401;
                                Recorder.audioRecord.release();
                                Recorder.audioRecord = null;
                                Recorder.active = false;
                                try {
                                    AppUI.inputFile.discard();
                                } catch (IOException e6) {
                                }
                                return null;
                            }
                            isFirstBuffer = false;
                        }
                        // Each chunk goes into the current slot at offset i2; a negative result is
                        // an AudioRecord error code.
                        if (Recorder.audioRecord.read(Recorder.buffers[Recorder.bufferIndex], i2, chunkSize) < 0) {
                            Recorder.errorCode = 8;
                            Recorder.errorLine = 424;
                            Recorder.audioRecord.release();
                            Recorder.audioRecord = null;
                            Recorder.active = false;
                            try {
                                AppUI.inputFile.discard();
                            } catch (IOException e7) {
                            }
                            return null;
                        }
                        // Clipping is judged per chunk: any sample beyond ±32766 marks it, and the
                        // scan stops at the first such sample.
                        Recorder.clipping = false;
                        for (int j = 0; j < chunkSize; j++) {
                            short s = Recorder.buffers[Recorder.bufferIndex][i2 + j];
                            if (s > 32766 || s < -32766) {
                                Recorder.clipping = true;
                                // clipNotified limits the UI update to the first clipping chunk of
                                // a run.
                                if (!Recorder.clipNotified) {
                                    publishProgress(new Integer[]{Integer.valueOf(1)});
                                    Recorder.clipNotified = true;
                                }
                                break;
                            }
                        }
                        // Reads as: this chunk is clean but clipping was shown, so clear the
                        // indicator; the UI thus changes only on transitions.
                        if (!(Recorder.clipping || !Recorder.clipNotified)) {
                            Recorder.clipNotified = false;
                            publishProgress(new Integer[]{Integer.valueOf(0)});
                        }
                    }
                    try {
                        // The whole slot is written to AppUI.inputFile, then flagged and the ring
                        // advanced. Flags are never cleared in this loop.
                        AppUI.inputFile.write(Recorder.buffers[Recorder.bufferIndex]);
                        Recorder.hasData = true;
                        Recorder.bufferReady[Recorder.bufferIndex] = true;
                        // The index advances modulo 8, so slot 7 is followed by slot 0.
                        Recorder.bufferIndex = (Recorder.bufferIndex + 1) % 8;
                    } catch (IOException e8) {
                        // A write failure ends the session with code 1 and discards the file.
                        Recorder.errorCode = 1;
                        Recorder.errorLine = 425;
                        Recorder.audioRecord.release();
                        Recorder.audioRecord = null;
                        Recorder.active = false;
                        try {
                            AppUI.inputFile.discard();
                        } catch (IOException e9) {
                        }
                        return null;
                    }
                }
                try {
                    // Reached once another thread clears Recorder.recording; the flag is checked
                    // only between slots, so the current slot is completed and written first.
                    Recorder.audioRecord.stop();
                } catch (IllegalStateException e10) {
                    Recorder.errorCode = 8;
                    Recorder.errorLine = 501;
                    Recorder.audioRecord.release();
                    Recorder.audioRecord = null;
                    Recorder.active = false;
                    try {
                        AppUI.inputFile.discard();
                    } catch (IOException e11) {
                    }
                    return null;
                }
                Recorder.audioRecord.release();
                Recorder.audioRecord = null;
                Recorder.active = false;
                // In live mode AppUI.inputFile stays open; only a non-live recording is closed before
                // finish runs.
                if (!AppUI.backgroundProcessing) {
                    try {
                        // A failed close records code 3 and discards the file so finish reports
                        // it.
                        AppUI.inputFile.close();
                    } catch (Exception e12) {
                        Recorder.errorCode = 3;
                        Recorder.errorLine = 497;
                        try {
                            AppUI.inputFile.discard();
                        } catch (IOException e13) {
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread after record. A cancel takes precedence over any error code, so a
     * cancelled session is discarded silently; otherwise an error is shown, data is passed to
     * pitch correction, or an empty file is discarded.
     */
    protected void finish(Void result) {
        Recorder.recording = false;
        if (Recorder.stopRequested) {
            try {
                AppUI.inputFile.discard();
            } catch (IOException e) {
            }
            Recorder.stopRequested = false;
        } else if (Recorder.errorCode != 0) {
            AppUI.recordingActivity.showRecordingError(0, Recorder.errorCode, Recorder.errorLine);
        } else if (Recorder.hasData) {
            // In live mode pitch correction was started as a loop in onPreExecute, so no separate
            // pass is started here.
            if (AppUI.backgroundProcessing)
                return;

            Process.startPitchCorrection(1);
        } else {
            // No slot was ever written, so the empty file is dropped; only a failed discard is
            // reported.
            try {
                AppUI.inputFile.discard();
            } catch (IOException e2) {
                Recorder.errorCode = 3;
                Recorder.errorLine = 558;
                AppUI.recordingActivity.showRecordingError(0, Recorder.errorCode, Recorder.errorLine);
            }
        }
    }

    protected void updateClipIndicator(Integer... values) {
        // 1 shows the clipping drawable; any other value shows the normal one.
        if (values[0] == 1) {
            AppUI.clipLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.clipping, 0, 0);
        } else {
            AppUI.clipLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.not_clipping, 0, 0);
        }
    }

    /**
     * Runs on the UI thread before record. Every failure only sets Recorder.errorCode and
     * errorLine and returns, leaving any AudioRecord for record to release.
     */
    @Override
    protected void onPreExecute() {
        // Cleared before startPitchCorrectLoop so a ready flag left from an earlier run cannot satisfy the
        // wait in record().
        Recorder.errorCode = (byte) 0;
        Process.loopReady = false;
        // A fresh array each run, so flags from a previous session never carry over into the
        // readBack trigger.
        Recorder.bufferReady = new boolean[8];
        for (int i = 0; i < Recorder.bufferReady.length; i++) {
            Recorder.bufferReady[i] = false;
        }
        Recorder.active = true;

        if (AppUI.backgroundProcessing)
            Process.startPitchCorrectLoop();
        Recorder.clipping = false;
        Recorder.clipNotified = false;
        Recorder.hasData = false;
        // The warm-up runs only for a source other than the default.
        if (Recorder.audioSource != MediaRecorder.AudioSource.DEFAULT) {
            // open and start the default source once before using the chosen one
            try {
                // The buffer size is given in bytes; 16-bit PCM takes two per sample, so it holds
                // bufferSize samples, one slot.
                Recorder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, Recorder.sampleRate, Recorder.channelConfig, Recorder.audioFormat, Recorder.bufferSize * 2);
                if (Recorder.audioRecord == null || Recorder.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    Recorder.errorCode = 8;
                    Recorder.errorLine = 194;
                    return;
                }
                Recorder.audioRecord.startRecording();
                Recorder.audioRecord.stop();
                Recorder.audioRecord.release();
                Recorder.audioRecord = null;
            } catch (IllegalArgumentException e) {
                Recorder.errorCode = 8;
                Recorder.errorLine = 208;
                return;
            } catch (IllegalStateException e2) {
                Recorder.errorCode = 8;
                Recorder.errorLine = 216;
                Recorder.audioRecord.release();
                Recorder.audioRecord = null;
                return;
            }
        }
        try {
            // Then the chosen source proper; an IllegalArgumentException means the parameters were
            // rejected.
            Recorder.audioRecord = new AudioRecord(Recorder.audioSource, Recorder.sampleRate, Recorder.channelConfig, Recorder.audioFormat, Recorder.bufferSize * 2);
        } catch (IllegalArgumentException e3) {
            Recorder.errorCode = 8;
            Recorder.errorLine = 231;
            return;
        }
        if (Recorder.audioRecord == null) {
            Recorder.errorCode = 8;
            Recorder.errorLine = 241;
        } else {
            try {
                // The three catches differ only in the code, 4, 5 or 6, so finish can tell a
                // missing file from an I/O or other failure.
                AppUI.inputFile.open(false, false);
            } catch (FileNotFoundException e4) {
                Recorder.errorCode = 4;
                Recorder.errorLine = 203;
                try {
                    AppUI.inputFile.discard();
                } catch (IOException e5) {
                    return;
                }
            } catch (IOException e6) {
                Recorder.errorCode = 5;
                Recorder.errorLine = 203;
                try {
                    AppUI.inputFile.discard();
                } catch (IOException e8) {
                    return;
                }
            } catch (Exception e9) {
                Recorder.errorCode = 6;
                Recorder.errorLine = 203;
                try {
                    AppUI.inputFile.discard();
                } catch (IOException e10) {
                    return;
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // The cast holds because record only publishes Integer arrays.
        updateClipIndicator((Integer[]) values);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // startRecording passes a Void array, so the cast holds.
        return record((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        finish((Void) result);
    }
}
