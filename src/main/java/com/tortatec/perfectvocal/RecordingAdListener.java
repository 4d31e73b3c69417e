package com.tortatec.perfectvocal;

import com.google.android.gms.ads.AdListener;

class RecordingAdListener extends AdListener
{
	final Recording recording;
	
	RecordingAdListener(final Recording recording)
	{
		this.recording=recording;
	}	
	@Override
	public void onAdClosed()
	{
		recording.finish();							
	}
	@Override
	public void onAdFailedToLoad(final int errorCode)
	{
		// A failed ad load only sets adLoadFailed. It does not finish the recording.
		recording.adLoadFailed=true;
	}
}
