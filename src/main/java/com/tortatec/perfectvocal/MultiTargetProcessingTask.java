package com.tortatec.perfectvocal;

import android.os.AsyncTask;
import android.widget.Toast;

import com.tortatec.perfectvocal.audio.PitchProcessor;
import com.tortatec.perfectvocal.audio.RingBuffer;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Same pipeline as ProcessingTask, but Process.pendingMode picks the target: 0 is the main screen
 * writing to AppUI.processingName, 1 is the recording screen. Any other mode gets no progress, no
 * error, and only the toast on success.
 */
class MultiTargetProcessingTask extends AsyncTask<Void, Integer, Void> {
	private int progress = 0;
	
	/**
	 * Performs processing in background
	 * @return null
	 */
	protected Void processInBackground(Void... params) {
		// Files are closed only in mode 1; mode 0 never closes them here.
		if (Process.state != 0) {
			//stream or file opening failed
			if (Process.pendingMode == 1) {
				try {
					AppUI.outputFile.close();
				} catch (IOException e) {
					//EMPTY
				}
				try {
					AppUI.audioFile.close(); //if open
				} catch (IOException e1) {
					//EMPTY
				}
			}
		} else {
			//set thread priority
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			//calculate how much loudness to add
			double ratio = Process.maxLevel > -Process.minLevel ? (double)Short.MAX_VALUE / Process.maxLevel : -(double)Short.MAX_VALUE / Process.minLevel;
			
			short[] buffer = AppUI.audioFile.getBuffer();
			short[] output = new short[buffer.length];
			
			PitchProcessor.init(new RingBuffer(output.length * 2), AppUI.audioFile.getSampleRate(), ratio);
			int framesRead;
			int size = buffer.length;
			// The number of input blocks: 441000 samples with 4410-sample buffers gives 100, so
			// each block is 1%. 0 is replaced to avoid dividing by zero.
			int progressPer = (int)(AppUI.audioFile.getTotal() / size);
			if (progressPer == 0) {
				progressPer = 100;
			}
			while (true) {
				try {
					framesRead = AppUI.audioFile.read();
				} catch (IOException e3) {
					//there was an error in the source
					Process.state = 2;
					if (Process.pendingMode == 1) {
						try {
							AppUI.outputFile.close();
						} catch (IOException e) {
							//EMPTY
						}
						try {
							AppUI.audioFile.close(); //if open
						} catch (IOException e1) {
							//EMPTY
						}
					}
					return null;
				}
				if (framesRead != -1) {//constant for EOF
					try {
						// A failed feed is ignored, and that block is dropped.
						PitchProcessor.feed(buffer);
					} catch (Exception e) {
						//EMPTY (could not write)
					}
					try {
						// Writes only when a full processed block is ready.
						if (PitchProcessor.tryRead(output)) {
							AppUI.audioFile.write(output);
						}
					} catch (IOException e2) {
						//there was an error with the destination
						Process.state = 1;
						if (Process.pendingMode == 1) {
							try {
								AppUI.outputFile.close();
							} catch (IOException e) {
								//EMPTY
							}
							try {
								AppUI.audioFile.close(); //if open
							} catch (IOException e1) {
								//EMPTY
							}
						}
						return null;
					} catch (Exception e4) {
						//EMPTY (could not write)
					}
					++progress;
					publishProgress(100 * progress / progressPer);
				} else {//EOF
					try {
						try {
							// A failed flush or write leaves the tail out: state 1, and finish still runs.
							PitchProcessor.flush(output);
							AppUI.audioFile.write(output);
						} catch (IOException e) {
							Process.state = 1;
							e.printStackTrace();
						} catch (Exception ex) {
							Process.state = 1;
							ex.printStackTrace();
						}
						//close files and cleanup
						AppUI.audioFile.finish();
					} catch (IOException e) {
						//could not finish the output
						Process.state = 3;
						if (Process.pendingMode == 1) {
							try {
								AppUI.outputFile.close();
							} catch (IOException e1) {
								//EMPTY
							}
							try {
								AppUI.audioFile.close(); //if open
							} catch (IOException e1) {
								//EMPTY
							}
						}
						return null;
					}
					break;
				}
			}
		}
		return null;
	}
	
	/**
	 * Runs on the UI thread after processing is finished or unable to complete
	 * @param retValue Unused value returned from doInBackground
	 */
	protected void onProcessingFinished(Void retValue) {
		// While aborted is set, finishing only clears it.
		if (Process.aborted) {
			Process.finished = true;
			Process.aborted = false;
		} else {
			Process.finished = true;
			if (Process.state != 0) {
				// Errors go to the screen that started the work.
				if (Process.pendingMode == 0) {
					AppUI.mainActivity.showFileError(1, Process.state);
				} else if (Process.pendingMode == 1) {
				AppUI.recordingActivity.showStorageError(3, Process.state);
				}
			} else {
				if (Process.pendingMode == 0) {
					AppUI.mainActivity.onProcessingFinished();
				} else if (Process.pendingMode == 1) {
					AppUI.recordingActivity.advanceAfterRecording();
				}
				Toast.makeText(AppUI.appContext, AppUI.appResources.getString(R.string.processingFinishedToast), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * This callback updates UI while background thread is running
	 * @param values Unchecked values sent from background thread execution
	 */
	protected void updateProgressBar(Integer... values) {
		// Each mode updates only its own screen's dialog, if present.
		if (Process.pendingMode == 0) {
			if (AppUI.mainActivity.progressDialog != null) {
				AppUI.mainActivity.progressDialog.updateProgress(values[0]);
			}
		} else if (Process.pendingMode == 1) {
			if (AppUI.recordingActivity.dialog != null) {
				AppUI.recordingActivity.dialog.updateProgress(values[0]);
			}
		}
	}
	
    /**
     * Starts background work
     */
	@Override
	protected Void doInBackground(Void... params) {
		return this.processInBackground(params);
	}
	
	/**
	 * Callback
	 */
	@Override
    protected void onPostExecute(Void param) {
		this.onProcessingFinished(param);
	}
	
	/**
	 * Prepares background task
	 */
	@Override
    protected void onPreExecute() {
		//set sub text
		if (Process.pendingMode == 0) {
			if (AppUI.mainActivity.progressDialog != null && AppUI.mainActivity.progressDialog.progressDialog != null) {
				AppUI.mainActivity.progressDialog.progressDialog.setMessage(AppUI.appResources.getString(R.string.processingProgressSubText2));
			}
			//create and open output stream
			try {
				// Mode 0 writes to the explicit output path. Failures here only set the state and
				// close no files.
				AppUI.audioFile.open(AppUI.processingName, true, true);
			} catch (FileNotFoundException e) {
				Process.state = 4;
			} catch (IOException e) {
				Process.state = 5;
			} catch (Exception e) {
				Process.state = 6;
			}
		} else if (Process.pendingMode == 1) {
			if (AppUI.recordingActivity.dialog == null) {
				AppUI.dialogMessageRes = R.string.processingProgressSubText2;
			} else if (AppUI.recordingActivity.dialog.progressDialog == null) {
				AppUI.dialogMessageRes = R.string.processingProgressSubText2;
			} else {
				AppUI.recordingActivity.dialog.progressDialog.setMessage(AppUI.appResources.getString(R.string.processingProgressSubText2));
			}
			//create and open output stream
	        try {
				// Failures set state 4, 5 or 6 and close both files, so doInBackground skips
				// processing.
				AppUI.audioFile.open(true, true);
			} catch (FileNotFoundException e) {
				Process.state = 4;
				try {
					AppUI.outputFile.close();
				} catch (IOException e1) {
					//EMPTY
				}
				try {
					AppUI.audioFile.close();
				} catch (IOException e1) {
					//EMPTY
				}
			} catch (IOException e) {
				Process.state = 5;
				try {
					AppUI.outputFile.close();
				} catch (IOException e1) {
					//EMPTY
				}
				try {
					AppUI.audioFile.close();
				} catch (IOException e1) {
					//EMPTY
				}
			} catch (Exception e) {
				Process.state = 6;
				try {
					AppUI.outputFile.close();
				} catch (IOException e1) {
					//EMPTY
				}
				try {
					AppUI.audioFile.close();
				} catch (IOException e1) {
					//EMPTY
				}
			}
		}
	}
	
	/**
	 * Updates progress on UI thread
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		this.updateProgressBar(values);
	}
}
