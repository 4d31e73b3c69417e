package com.tortatec.perfectvocal;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.tortatec.perfectvocal.recording.Recorder;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Corrects pitch while recording is still running, producing one block per pass. With readBack set it
 * reads the input file back, with readChunk set it reads the next ready chunk, and otherwise it takes
 * the recorder's buffers. It stops once Process.running is cleared.
 */
class PitchCorrectLoopTask extends AsyncTask<Void, Integer, Void>
{
	
	@Override
    protected Void doInBackground(Void... params) {
		// Both files are closed on failure, whatever pendingMode is.
		if (Process.state !=0)
		{
			try
			{
				AppUI.inputFile.close();
			} catch (IOException e3){}
			try
			{
				AppUI.outputFile.close();
			} catch (IOException e3){}
			return null;
		}
		
    	//set the priority
    	android.os.Process.setThreadPriority(-18);	
    			
		int readN=0;//number of samples read from the input file
		
    	boolean firstCall = true;
    	int counter = 0; //index into the input file's chunk flags
    	int bufferIndex = 0; //index into the recorder's buffers
    	
    	//set the windowing variables 
		int W = (int)(1<<(AppUI.frameBits-AppUI.overlapBits));	
		int O = (int)((1<<AppUI.frameBits)-W);
		// output holds one block of S = W * chunk size samples. Out puts O carried-over samples in
		// front of it. Example: W 256 and chunk size 16 give S 4096 and an Out of 4864.
		short I[] = null,output[] = new short[W*Recorder.getHopCount()];
		short[] Out;
		int S = W*Recorder.getHopCount();
		
    	int bufferCount = Recorder.bufferReady.length;
    	int circuCount = AppUI.inputFile.chunkReady.length;

    	
    	// count is for incrementing the progress bar
    	int total=0, count=0;
    	// Example: hop count 16 and overlapBits 2 give 13. After the first block j rises by 3 to
    	// 16 and stays there.
    	short j=(short)(Recorder.getHopCount()-((1<<AppUI.overlapBits)-1));
    	Out= new short[output.length+O];
    	Process.loopReady = true;
    	boolean flag = true;
    	boolean reopened = false;
    	// samplesDone grows by S for each block written. File reads seek to it so they resume after
    	// the last processed block.
    	long samplesDone = 0;
    	boolean firstReadBack =true;
    	boolean checked = false;
    	
    	while (Process.running)
    	{
    		if (Process.readBack) // read back from the input file
    		{    			
    			// The first read-back seeks to samplesDone and fetches the buffer. Later passes
    			// continue from the current file position.
    			if (firstReadBack)
    			{
    				Process.readChunk=false;
    				AppUI.inputFile.seek(samplesDone);
    				I = AppUI.inputFile.getBuffer();
    				while (true)
					{	
    					try
						{
    						readN = AppUI.inputFile.read(); //read in the file into the array
						} catch (IOException e)
						{
							Process.state=2; //If an error occurs in reading the input
							
							try
		    				{
		    					AppUI.inputFile.close();
		    				} catch (IOException e3){}
		    				try
		    				{
		    					AppUI.outputFile.close();
		    				} catch (IOException e3){}
							return null;
						}	
    					
    					// -1 while the recorder is active means the file has not caught up yet, so
    					// the loop waits 5 ms and retries.
    					if (readN!=-1)
    						break;
    					
    					// Once the recorder stops, the input is finished and reopened only once,
    					// guarded by reopened, so later data can be read. A further -1 after that
    					// ends processing.
    					if (!reopened)
			    		{
    						if (!Recorder.active)
    			    		{
    			    			checked=true;
    			    			reopened=true;
    			    			// total is set once, from the file length left after samplesDone
    			    			// counted in blocks of S. 100 is the fallback that avoids dividing
    			    			// by zero.
    			    			if (total==0)
        						{
	        						
		    							total = (int)(((AppUI.inputFile.length()-samplesDone)/S));
		    							
		    							if (total<=0)
		    							{
		    								total=100;
		    							}
        						}
    			    			
	        					try
		    					{
	        						AppUI.inputFile.finish();
		    					} catch (IOException e){
		    						Process.state=3; //If an error occurs in flushing or closing the input
		    						
		    						try
		    	    				{
		    	    					AppUI.inputFile.close();
		    	    				} catch (IOException e3){}
		    	    				try
		    	    				{
		    	    					AppUI.outputFile.close();
		    	    				} catch (IOException e3){}
		    						return null;
		    					}	
	        					
	        					try 
	        					{ 
	        						Thread.sleep(5);
	        					} catch (InterruptedException e)
	        					{ 
	        					} 
	        					try
	        					{
	        						AppUI.inputFile.open(false, true); // reopen the input file
	        					} catch (FileNotFoundException e)
	        					{
	        						Process.state=4;
	        						try
		    	    				{
		    	    					AppUI.inputFile.close();
		    	    				} catch (IOException e3){}
		    	    				try
		    	    				{
		    	    					AppUI.outputFile.close();
		    	    				} catch (IOException e3){}
		    						return null;
	        					} catch (IOException e)
	        					{
	        						Process.state=5;
	        						try
		    	    				{
		    	    					AppUI.inputFile.close();
		    	    				} catch (IOException e3){}
		    	    				try
		    	    				{
		    	    					AppUI.outputFile.close();
		    	    				} catch (IOException e3){}
		    						return null;
	        					} catch (Exception e)
	        					{
	        						Process.state=6;
	        						try
		    	    				{
		    	    					AppUI.inputFile.close();
		    	    				} catch (IOException e3){}
		    	    				try
		    	    				{
		    	    					AppUI.outputFile.close();
		    	    				} catch (IOException e3){}
		    						return null;
	        					}
	        					// After the reopen, reading resumes at the first unprocessed
	        					// block.
	        					AppUI.inputFile.seek(samplesDone);
							}	
    			    		
    						try 
    						{ 
    							Thread.sleep(5); 
    						} catch (InterruptedException e)
    						{
    							e.printStackTrace();
    						} 
    						continue;
			    		}
						//end of input file 
						Process.running=false;
		    			break;
    				}//end while
    				
    				if (!Process.running)
    					break;
    				// checked makes sure total is computed only once, and only after the recorder
    				// is no longer active.
    				if (!checked && !Recorder.active)
    				{
	    				checked=true;
						
							total = (int)(((AppUI.inputFile.length()-samplesDone)/S));
							
							if (total<=0)
							{
								total=100;
							}
    				}
    				
    				firstReadBack = false;    				
    			}
    			else
    			{
    				while (true)
					{	
    					try
						{
	    					readN = AppUI.inputFile.read(); //read in the file into the array
						} catch (IOException e)
						{
							Process.state=2; //If an error occurs in reading the input
		    				try
		    				{
		    					AppUI.inputFile.close();
		    				} catch (IOException e3){}
		    				try
		    				{
		    					AppUI.outputFile.close();
		    				} catch (IOException e3){}
							return null;
						}	
    					
    					if (readN!=-1)
    						break;
    					
    					if (!reopened)
			    		{
    						if (!Recorder.active)
    			    		{
    			    			checked=true;
    			    			reopened=true;
    			    			if (total==0)
        						{
	        						
		    							total = (int)(((AppUI.inputFile.length()-samplesDone)/S));
		    							
		    							if (total<=0)
		    							{
		    								total=100;
		    							}
        						}
    			    			
	        					try
		    					{
	        						AppUI.inputFile.finish();
		    					} catch (IOException e){
		    						Process.state=3; //If an error occurs in flushing or closing the input
		    						try
		    	    				{
		    	    					AppUI.inputFile.close();
		    	    				} catch (IOException e3){}
		    	    				try
		    	    				{
		    	    					AppUI.outputFile.close();
		    	    				} catch (IOException e3){}
		    						return null;
		    					}	
	        					
	        					try 
	        					{ 
	        						Thread.sleep(5);
	        					} catch (InterruptedException e)
	        					{ 
	        						e.printStackTrace();
	        					} 
	        					try
	        					{
	        						AppUI.inputFile.open(false, true); // reopen the input file
	        					} catch (FileNotFoundException e)
	        					{
	        						Process.state=4;
	        						try
		    	    				{
		    	    					AppUI.inputFile.close();
		    	    				} catch (IOException e3){}
		    	    				try
		    	    				{
		    	    					AppUI.outputFile.close();
		    	    				} catch (IOException e3){}
		    						return null;
	        					} catch (IOException e)
	        					{
	        						Process.state=5;
	        						try
		    	    				{
		    	    					AppUI.inputFile.close();
		    	    				} catch (IOException e3){}
		    	    				try
		    	    				{
		    	    					AppUI.outputFile.close();
		    	    				} catch (IOException e3){}
		    						return null;
	        					} catch (Exception e)
	        					{
	        						Process.state=6;
	        						try
		    	    				{
		    	    					AppUI.inputFile.close();
		    	    				} catch (IOException e3){}
		    	    				try
		    	    				{
		    	    					AppUI.outputFile.close();
		    	    				} catch (IOException e3){}
		    						return null;
	        					}
	        					AppUI.inputFile.seek(samplesDone);
							}	
    			    		
    						try 
    						{ 
    							Thread.sleep(5); 
    						} catch (InterruptedException e)
    						{
    							e.printStackTrace();
    						} 
    						continue;
			    		}
						//end of input file 
						Process.running=false;
		    			break;
    				}//end while
    				
    				if (!Process.running)
    					break;
    				if (!checked && !Recorder.active)
    				{
    					checked=true;
							total = (int)(((AppUI.inputFile.length()-samplesDone)/S));
							
							if (total<=0)
							{
								total=100;
								checked=true;
							}
    				}
    			}    	
    		}// end if
    		else if (Process.readChunk)
    		{    			
    			if (flag)
    			{
    				// The buffer fetch and seek happen only on the first entry into this branch.
    				I = AppUI.inputFile.getBuffer();
    				AppUI.inputFile.seek(samplesDone);
    				flag=false;
    			}
    			
    			// Waits until the chunk slot at counter is flagged ready. A stopped recorder, or a
    			// cleared paused flag, ends processing.
    			while (!AppUI.inputFile.chunkReady[counter])
    			{    				
    				if (!Recorder.active)
    				{
    					Process.running=false;    			    	
    			    	break;
    				}
    				
    				try 
    				{ 
    					Thread.sleep(5);
    				} catch (InterruptedException e)
    				{ 
    					e.printStackTrace();
    				} 
    				if (!Process.running)
    					break;
    			}
    			if (!Process.running)
					break;
    			
    			if (!checked && !Recorder.active)
    			{
	    			checked = true;    	    		
	        		
	    			total = (int)(((AppUI.inputFile.length()-samplesDone)/S));
					
					if (total<=0)
					{
						total=100;						
					}
	    		}  			
    			
    			// A return of -1 from readChunk counts as a read error and sets state 2.
    			int readin = AppUI.inputFile.readChunk();
    			
    			if (readin==-1)//error
    			{
    				Process.state=2; //If an error occurs in reading the input
    				
    				try
    				{
    					AppUI.inputFile.close();
    				} catch (IOException e3){}
    				try
    				{
    					AppUI.outputFile.close();
    				} catch (IOException e3){}
    				return null;
    			}
    		}
    		else // read straight from the recorder's buffers
    		{
    			//get the next raw sample buffer
    			while (!Recorder.bufferReady[bufferIndex])
    			{
    				if (!Recorder.active)
    				{
    					Process.running=false;    			    	
    			    	break;
    				}
    				
    				try 
    				{ 
    					Thread.sleep(5); 
    				} catch (InterruptedException e)
    				{ 
    					e.printStackTrace();
    				} 
    				if (!Process.running)
    					break;
    			}
    			
    			if (!Process.running)
					break;
    			
    			if (!checked && !Recorder.active)
    			{
	    			checked=true;
	    			
	    			// In the recorder path, total counts the buffers still flagged ready when
	    			// recording stopped, with 10 as the fallback.
	    			for (int i=0;i<bufferCount;i++)
	    			{
	    				if (Recorder.bufferReady[i])
	    					total++;
	    			}
	    			
	    			if (total==0)
	    				total=10;
	    		}
    			
    			I = Recorder.getBuffer(bufferIndex);
    		}
    		
    		if (!Process.running)
				break;
    		
    		int n = output.length;
    		// The two branches differ only in that the first call raises j afterwards.
    		if(!firstCall)
    		{//if not the first call, so all but the first call
    			// Out[0..O) holds the tail shifted down after the previous block, so only the part
    			// from O on is refilled.
    			for (int k=O;k<Out.length;k++)//store the block after the overlap
    			{
    				Out[k]=I[k-O];
    			}
    			
    			// Both ready flags are cleared at their own index whichever source was read,
    			// because counter and bufferIndex advance together every pass.
    			AppUI.inputFile.chunkReady[counter] = false;
    			Recorder.bufferReady[bufferIndex] = false;
    			// apply the pitch correction
    			Process.PitchCorrection(Out,j);    			
        		// track the maximum and minimum output sample values
        		for (int k=0;k<n;k++)
        		{
        			output[k] =  Out[k];
        			if (Out[k] > Process.maxLevel)
    					Process.maxLevel = Out[k];
    				else if (Out[k] < Process.minLevel)
    					Process.minLevel = Out[k];
        		}    			
        		//overlap add
        		
        		for (int k=n;k<Out.length;k++)
        			Out[k-n] =Out[k];
    		}
    		else
    		{
    			for (int k=O;k<Out.length;k++)//store the block after the overlap
    			{
    				Out[k]=I[k-O];
    			}
    			
    			AppUI.inputFile.chunkReady[counter] = false;
    			Recorder.bufferReady[bufferIndex] = false;
    			//apply pitch correction
    			Process.PitchCorrection(Out,j);    			
        		// track the maximum and minimum output sample values
        		for (int k=0;k<n;k++)
        		{
        			output[k] = Out[k];
        			if (Out[k] > Process.maxLevel) 		    					
    					Process.maxLevel = Out[k];
    				else if (Out[k] < Process.minLevel) 		    					
    					Process.minLevel = Out[k];
        		}    			
        		//overlap add
        		
        		for (int k=n;k<Out.length;k++)
        			Out[k-n] =Out[k];
        		j=(short) (j+((1<<AppUI.overlapBits)-1));
    		}	

    		//write to the output. 
			try
			{
				AppUI.outputFile.write(output);
			} catch (IOException e)
			{
				Process.state =1; //if an error occured in writing the output
				try
				{
					AppUI.inputFile.close();
				} catch (IOException e3){}
				try
				{
					AppUI.outputFile.close();
				} catch (IOException e3){}
				return null;
			}
			
    		firstCall =false;
    		// Advancing samplesDone by one block means a later switch to file reads resumes after
    		// this block.
    		samplesDone += S;
        	// advance both circular indices
            counter = (counter+1)%circuCount;
            bufferIndex = (bufferIndex+1)%bufferCount;
        	
        	// Blocks are processed without progress updates until total is known.
        	if (checked)
        	{
        		count++;
            	publishProgress(count*100/total);
        	}
        	
    	}// end while   
		
		// After the loop both files are flushed. Any failure leaves state nonzero, so
		// onPostExecute shows an error instead of starting ProcessingTask.
		try
		{
			AppUI.inputFile.finish();
		} catch (IOException e){
			Process.state=3; //If an error occurs in flushing or closing the input
			try
			{
				AppUI.inputFile.close();
			} catch (IOException e3){}
			try
			{
				AppUI.outputFile.close();
			} catch (IOException e3){}
			return null;
		}	
		
		try
		{
			AppUI.outputFile.finish(); //flush the output buffer
		} catch (IOException e){
			Process.state=3; //If an error occurs in flushing or closing the output
			try
			{
				AppUI.inputFile.close();
			} catch (IOException e3){}
			try
			{
				AppUI.outputFile.close();
			} catch (IOException e3){}
			return null;
		}
		return null;
    }
	@SuppressLint("NewApi")
	@Override
    protected void onPostExecute(Void result)
    {			
		Process.readChunk = false;
		Process.readBack = false;
		Process.running=false;
	
		
		// An aborted run only closes the output. An error is shown with code 1. A clean run
		// starts ProcessingTask.
		if (Process.aborted)
		{
				try {
					AppUI.outputFile.close();
						} catch (IOException e4) {
				}
			
			Process.aborted=false;
		}		
		else if (Process.state!=0) //error with file io occured 			
			AppUI.recordingActivity.showStorageError(1,Process.state);
		else
		{			
			if(Build.VERSION.SDK_INT>10){
				ProcessingTask task = new ProcessingTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ProcessingTask task = new ProcessingTask();
				task.execute();
			}
		}    	
    }	
	@Override
    protected void onPreExecute()
    {
		Process.state=0;
		Process.Setup();
		
		Process.running=true;
    	Process.readBack=false;
    	Process.readChunk=false;
    	Process.finished=false;
    	Process.maxLevel=-1;
    	Process.minLevel=1;
    	
		// Only the output file is opened here. On failure both files are closed and the state code
		// is set.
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
	@Override
    protected void onProgressUpdate(Integer... progress)
    {   	
    	if (AppUI.recordingActivity.dialog!=null)
    		AppUI.recordingActivity.dialog.updateProgress(progress[0]);		
    }
}
