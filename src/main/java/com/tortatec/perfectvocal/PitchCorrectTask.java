package com.tortatec.perfectvocal;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs pitch correction over the whole input file off the UI thread and reports progress as a
 * percentage. On a clean finish it starts a MultiTargetProcessingTask.
 */
class PitchCorrectTask extends AsyncTask<Void, Integer, Void>
{
	@Override
    protected Void doInBackground(Void... params)
    {
		// A nonzero state means opening the files in onPreExecute failed. In mode 1 both files are
		// closed here instead of being left open.
		if (Process.state !=0)
		{
			//opening the files failed in onPreExecute
			if (Process.pendingMode==1)
			{
				try
				{
					AppUI.inputFile.close();
				} catch (IOException e3){}
				try
				{
					AppUI.outputFile.close();
				} catch (IOException e3){}
			}
			return null;
		}
		
		//set the windowing variables 
		int W = (int)(1<<(AppUI.frameBits-AppUI.overlapBits));	
		int O = (int)((1<<AppUI.frameBits)-W);
		
		android.os.Process.setThreadPriority(
                 android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    	
		int readN=0;
		short[] I = AppUI.inputFile.getBuffer();		//our array of input samples
		// output must live across iterations because its first O samples carry the tail of the
		// previous block.
		short[] output = new short[I.length+O];		 //working array, the input block plus the overlap
		
		int N = I.length;
    	int total=0;
    	// Falls back to 100 when the file is shorter than one block, so the progress division
    	// never divides by zero.
    	if ((total = (int)(AppUI.inputFile.length()/N))==0)
    		total=100;
    	int count=0;	//count of total blocks processed
    	// Example: N 4096, frameBits 10 and overlapBits 2 give -3 + (4096 >> 8) = 13. After the
    	// first full block j rises by 3 to 16 and then stays there.
    	short j=(short)(-((1<<AppUI.overlapBits)-1)+(N>>(AppUI.frameBits-AppUI.overlapBits)));
    	boolean first = true;
    	
    	while (true)
    	{
    		try
    		{
    			readN = AppUI.inputFile.read(); //read in the file into the array
    		} catch (IOException e)
    		{
    			Process.state =2; //If an error occurs in reading the input
    			if (Process.pendingMode==1)
    			{
    				try
    				{
    					AppUI.inputFile.close();
    				} catch (IOException e3){}
    				try
    				{
    					AppUI.outputFile.close();
    				} catch (IOException e3){}
    			}
    			return null;
    		}
    		
    		// -1 means end of input. Both files are flushed, and if that succeeds the state stays
    		// 0, so onPostExecute starts the next task.
    		if (readN == -1)
    		{
    			try
    			{
    				AppUI.inputFile.finish();
    			} catch (IOException e){
    				Process.state=3; //If an error occurs in flushing or closing the input
    				if (Process.pendingMode==1)
    				{
    					try
    					{
    						AppUI.inputFile.close();
    					} catch (IOException e3){}
    					try
    					{
    						AppUI.outputFile.close();
    					} catch (IOException e3){}
    				}
    				return null;
    			}
    			try
				{
					AppUI.outputFile.finish(); //flush the output buffer
				} catch (IOException e1) {
					Process.state=3; //If an error occurs in flushing or closing the output
					if (Process.pendingMode==1)
					{
						try
						{
							AppUI.inputFile.close();
						} catch (IOException e3){}
						try
						{
							AppUI.outputFile.close();
						} catch (IOException e3){}
					}
					
					return null;
				}
    			return null;
    		}
    		else if (readN != N)
    		{
    			// A short read is handled as H+1 hops of W samples after the O carried samples.
    			// Example: readN 1000 and W 256 give H 3, so the 1000 samples are corrected and the
    			// rest of the block is silence.
    			short H = (short) (readN/W);
    			N = (int)(I.length);
    			for (int k=O;k<output.length;k++)//store the last block after the overlap
    			{
    				output[k]=I[k-O];
    			}
    			
    			Process.PitchCorrection(output,H);
    			//copy the corrected samples back
    			for (int k=0;k<readN;k++)
    			{
    				// maxLevel keeps the running maximum and minLevel the running minimum of
    				// the corrected samples. onPreExecute starts them at -1 and 1.
    				I[k] = output[k];
    				// get the max sample, min sample
    				if (output[k] > Process.maxLevel)
    					Process.maxLevel = output[k];
    				else if (output[k] < Process.minLevel)
    					Process.minLevel = output[k];
    			}	
    			//file is done. So pad with silence. 
    			for (int k=readN;k<N;k++)
    			{
    				I[k] = 0;
    			}
    		
    			//write to the output. 
    			try
    			{
    				AppUI.outputFile.write(I);
    			} catch (IOException e)
    			{
    				Process.state =1; //if an error occured in writing the output
    				if (Process.pendingMode==1)
    				{
    					try
    					{
    						AppUI.inputFile.close();
    					} catch (IOException e3){}
    					try
    					{
    						AppUI.outputFile.close();
    					} catch (IOException e3){}
    				}
    				return null;
    			}
    		}
    		else
    		{
    			int len = output.length;
    			int n = len-O;
    			// The first full block uses the initial j and then raises it. Every later block
    			// reuses the raised value.
    			if (first)
				{
					// output[0..O) still holds the tail shifted down after the previous block, so
					// only the part from O on is refilled.
					for (int k=O;k<output.length;k++)//store the block after the overlap
					{
						output[k]=I[k-O];
					}
    				//apply pitch correction
    				Process.PitchCorrection(output,j);
    				// track the maximum and minimum output sample values
    				for (int k=0;k<n;k++)
    				{
    					I[k] = output[k];
						if (output[k] > Process.maxLevel)
							Process.maxLevel = output[k];
						else if (output[k] < Process.minLevel)
							Process.minLevel = output[k];
    				}    			
    				//overlap add
    				for (int k=n;k<output.length;k++)
    					output[k-n] =output[k];	
    				j=(short)(j+((1<<AppUI.overlapBits)-1));
    				first=false;
				}
				else 
				{
					//store the block after the overlap
					for (int k=O;k<output.length;k++)
					{
						output[k]=I[k-O];
					}
	
					
					// apply the pitch correction
					Process.PitchCorrection(output,j);
					// track the maximum and minimum output sample values
					for (int k=0;k<n;k++)
					{
						I[k] = output[k];
						if (output[k] > Process.maxLevel)
							Process.maxLevel = output[k];
						else if (output[k] < Process.minLevel)
							Process.minLevel = output[k];
					}
					//overlap add
					for (int k=n;k<output.length;k++)
						output[k-n] =output[k];
				}
    			//write to the output. 
    			try
    			{
    				AppUI.outputFile.write(I);
    			} catch (IOException e)
    			{
    				Process.state =1; //error in writing the output
    				if (Process.pendingMode==1)
    				{
    					try
    					{
    						AppUI.inputFile.close();
    					} catch (IOException e3){}
    					try
    					{
    						AppUI.outputFile.close();
    					} catch (IOException e3){}
    				}
    				return null;
    			}
    		}
    		
    		count++;
    		publishProgress(count*100/total);		
    	}   		
    }
	/**
	 * Clears the shared flags on the UI thread. An active recording takes precedence over error
	 * reporting. Only a clean run with no recording starts the next task.
	 */
	@SuppressLint("NewApi")
	@Override
    protected void onPostExecute(Void result)
    {
		Process.readChunk = false;
		Process.readBack = false;
		Process.running=false;
			
		//if aborted, close the output and clear the flag
		if (Process.aborted)
		{
			if (Process.pendingMode==1)
			{
				try
				{
					AppUI.outputFile.close();
				} catch (IOException e4)
				{}
			}
			Process.aborted=false;
		} 
		else if (Process.state!=0)//error with file io occured
		{
			if (Process.pendingMode==0)
				AppUI.mainActivity.showFileError(0,Process.state);
			else if (Process.pendingMode==1)
				AppUI.recordingActivity.showStorageError(0,Process.state);
		}
		else
		{
			// Above API 10 the next task goes to the thread pool rather than the default serial
			// executor.
			if(Build.VERSION.SDK_INT>10){
				@SuppressWarnings("rawtypes")
				AsyncTask task = new MultiTargetProcessingTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				new MultiTargetProcessingTask().execute();
			}
		}	
    }	
	@Override
    protected void onPreExecute()
    {
		// state is reset first, so doInBackground sees only failures from the opens below.
		Process.state=0;
		Process.Setup(); 
		
		Process.running=true;
    	Process.readBack=false;
    	Process.readChunk=false;
    	Process.finished=false;
    	Process.maxLevel=-1;
    	Process.minLevel=1;
    	if (Process.pendingMode==0)
		{
			try
			{
				//keeps the checked catch clauses valid
				if (false)
					throw new FileNotFoundException();
				// Mode 0 opens both files with blockSize. A failure sets state 4, 5 or 6 according
				// to the exception type, and doInBackground then returns at once.
				AppUI.inputFile.open(com.tortatec.perfectvocal.recording.Recorder.getBufferSize(), false, true);
				AppUI.outputFile.open(com.tortatec.perfectvocal.recording.Recorder.getBufferSize(),true,false); 
				return;
			} catch (FileNotFoundException e1)
			{
				Process.state =4; //in case some error occurs. 
				return;
			} catch (IOException e2)
			{
				Process.state =5;
				return;
			} 
			catch (Exception e3)
			{
				Process.state =6;
				return;
			}
		}
    	else if (Process.pendingMode==1)
    	{
			try
			{
				// In mode 1 a failed input open closes the input, and a failed output open closes
				// both files, before returning.
				AppUI.inputFile.open(false, true);
				
			} catch (FileNotFoundException e1)
			{
				Process.state =4; //in case some error occurs. 
				try
				{
					AppUI.inputFile.close();
				} catch (IOException e3){}
				return;
			} catch (IOException e2)
			{
				Process.state =5;
				try
				{
					AppUI.inputFile.close();
				} catch (IOException e3){}
				return;
			} 
			catch (Exception e3)
			{
				Process.state =6;
				try
				{
					AppUI.inputFile.close();
				} catch (IOException e4){}
				return;
			}
			try
			{
				AppUI.outputFile.open(true,false); 
			} catch (FileNotFoundException e1)
			{
				Process.state =4; //in case some error occurs. 
				try
				{
					AppUI.inputFile.close();
				} catch (IOException e3){}
				try
				{
					AppUI.outputFile.close();
				} catch (IOException e3){}
				return;
			} catch (IOException e2)
			{
				Process.state =5;	
				try
				{
					AppUI.inputFile.close();
				} catch (IOException e3){}
				try
				{
					AppUI.outputFile.close();
				} catch (IOException e3){}
				return;
			} 
			catch (Exception e3)
			{
				Process.state =6;
				
				try
				{
					AppUI.inputFile.close();
				} catch (IOException e4){}
				try
				{
					AppUI.outputFile.close();
				} catch (IOException e4){}
				return;
			}
    	}
		
    }
	@Override
    protected void onProgressUpdate(Integer... progress)
    {   	
		// Progress goes to the activity that matches the current mode. A null progressDialog skips
		// the update.
		if (Process.pendingMode==0)
		{
			if (AppUI.mainActivity.progressDialog!=null)
				AppUI.mainActivity.progressDialog.updateProgress(progress[0]);		
		}
		else if (Process.pendingMode==1)
		{			
			if (AppUI.recordingActivity.dialog!=null)
				AppUI.recordingActivity.dialog.updateProgress(progress[0]);		
		}	
    }
}
