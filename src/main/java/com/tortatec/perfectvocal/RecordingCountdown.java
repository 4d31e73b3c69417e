/*
 * Shows a seconds countdown on the recording screen and finishes the recording from onTick, since
 * onFinish does nothing.
 */
package com.tortatec.perfectvocal;

import android.os.CountDownTimer;

class RecordingCountdown extends CountDownTimer
{	
	final Recording recording;
	
	RecordingCountdown(final Recording recording, final long millisInFuture, final long countDownInterval)
	{
		super (millisInFuture, countDownInterval);
		this.recording = recording;
	}	
	@Override
	public void onFinish()
	{		
	}
	@Override
	public void onTick(final long millisUntilFinished)
	{
		// Example: 2500 ms gives 2-1=1, so "1" shows and 2 is stored; 1500 ms gives 0 and
		// finishes.
		int left = (int)(millisUntilFinished/1000) - 1;
		if (left>0)
		{				
			String time = "" + left;
			recording.countdownText.setText(time);
			AppUI.setSecondsLeft(left+1);
		}
		else
		{
			recording.finish();
			AppUI.setSecondsLeft(0);
		}
	}
}
