/*
 * Activity for recording a take. The record button switches between beginRecording, which takes a
 * partial wake lock, clears the stop and abort flags and starts the Recorder and the timer, and
 * finishRecording, which requests a stop and shows a progress dialog that cannot be cancelled.
 * When the take has been processed without errors, advanceAfterRecording logs its time, adds the
 * file and then shows a countdown screen or an interstitial ad, or closes the activity. Error
 * handlers reset the UI and show a dialog whose message is chosen by the error code. The activity
 * stores itself and its views in static AppUI fields.
 */
package com.tortatec.perfectvocal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tortatec.perfectvocal.recording.Recorder;
import com.google.android.gms.ads.AdRequest;

import java.util.Calendar;

public class Recording extends android.support.v4.app.FragmentActivity {
    /**
     * Progress dialog for the current take, or null when none is open. resetRecordingUi keeps it
     * if it has not yet reported being shown.
     */
    public AudioDialogFragment dialog = null;
    TextView countdownText;
    private PowerManager pm;
    private PowerManager.WakeLock wakelock;
    /**
     * initAds sets this to false. When it is true, advanceAfterRecording shows the countdown
     * screen instead of the interstitial.
     */
    boolean adLoadFailed;
    private com.google.android.gms.ads.InterstitialAd interstitial;
    private CountDownTimer countdown;
    /**
     * Only onCreate resets this, so onStart starts the countdown at most once for each activity
     * instance.
     */
    private boolean countdownStarted;
    /**
     * Factor from pixels to dp, computed in onCreate.
     */
    private float textScale;
    /**
     * Wall-clock time of the last onStart. onStop adds the time elapsed since then to AppUI's
     * recorded total.
     */
    private long startTime;

    private void beginRecording() {
		// Hidden for the length of the take; resetRecordingUi shows it again.
		AppUI.settingsButton.setVisibility(View.INVISIBLE);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off until finishRecording or
        // resetRecordingUi releases it.
        if (pm != null) wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Recording");
        if (wakelock != null) wakelock.acquire();
		// This is cleared before Recorder.startRecording, so the new take starts with no stop
		// request pending.
		Recorder.clearStopRequest();
		Process.clearAbort();

        Recorder.startRecording();

        // invalidateOptionsMenu exists only from API 11. It makes onPrepareOptionsMenu run again,
        // which hides the mainrecording group during the take.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            this.invalidateOptionsMenu();
        }

		AppUI.recordButton.setText(R.string.stopText);

		AppUI.recordTimer.setText("0");

        // Setting the base to now makes the chronometer count from zero. advanceAfterRecording
        // later measures the take's length from this same base.
        AppUI.recordTimer.setBase(SystemClock.elapsedRealtime());

		AppUI.recordTimer.start();
	}

	private void finishRecording() {
        // Disabled so a second tap cannot request a stop again while processing runs. onStart
        // and an error's reset enable it again.
        AppUI.recordButton.setEnabled(false);
        // The isHeld check keeps release from being called on a lock that is not held, which a
        // reference-counted wake lock rejects with an exception.
        if (wakelock != null && wakelock.isHeld()) wakelock.release();
        Recorder.requestStop();

        AppUI.recordTimer.stop();

        AppUI.dialogTitle = R.string.processingProgressText;
		AppUI.dialogMessageRes = R.string.processingProgressSubText;
		dialog = new AudioDialogFragment();
		// dialogType and the progress texts must be set before showOn shows the dialog. The
		// dialog cannot be cancelled, so it stays up until processing ends.
		AppUI.dialogType = 2;
		dialog.setCancelable(false);
		// advanceAfterRecording or resetRecordingUi later dismiss this dialog through the dialog
		// field.
		dialog.showOn(1, getSupportFragmentManager(), "Progress");
	}

	/**
	 * Puts the screen back in its idle state after an error. It releases the wake lock, closes the
	 * progress dialog if it is shown, resets the timer to zero, enables the record button again
	 * with its start label, clears the clip icon and shows the settings button.
	 */
	private void resetRecordingUi() {
        if (wakelock != null && wakelock.isHeld()) wakelock.release();
        // The dialog is dismissed only once it reports shown. Otherwise it stays open and the
        // reference is kept.
        if (dialog != null) {
			if (dialog.shown) {
				dialog.dismiss();
				dialog = null;
			}
		}
		AppUI.recordTimer.stop();
		AppUI.recordTimer.setText("0");
        AppUI.recordTimer.setBase(SystemClock.elapsedRealtime());
        AppUI.recordButton.setText(AppUI.appResources.getString(R.string.startText));
        AppUI.recordButton.setEnabled(true);
		AppUI.clipLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.not_clipping, 0, 0);
		AppUI.settingsButton.setVisibility(View.VISIBLE);
	}

	private void startCountdown() {
		// Setting countdownStarted stops onStart from starting a second countdown in this instance.
		countdownStarted = true;
		// Swaps in the countdown layout, so countdownText and the suggestion text are looked up in
		// activity_addy.
		setContentView(R.layout.activity_addy);
        if (!PermissionManager.accountsPermission.granted) {
            ((TextView) findViewById(R.id.adRemovalSuggestion)).setText("You can remove all ads by enabling the Identity permission and then clicking \"Remove Ads\" button on the main page");
        }
        countdownText = (TextView) findViewById(R.id.Chron);
		// The count is the remaining seconds capped at 5, or 5 when none remain. For example,
		// secondsLeft 8 gives 5, 3 gives 3, and 0 gives 5.
		int secs = 0;
		if (AppUI.secondsLeft > 0) {
			secs = Math.min(AppUI.secondsLeft, 5);
		} else {
			secs = 5;
		}
		countdownText.setText(secs + "");
        AppUI.setSecondsLeft(secs);
        // The timer runs two seconds longer than the shown count and ticks once a second. For secs
        // = 5 it lasts 7000 ms.
        countdown = new RecordingCountdown(this, 1000 * (secs + 2), 1000);
        countdown.start();
	}

	/**
	 * Called on each onStart, so initAds must already have created interstitial in onCreate.
	 */
	private void loadAd() {
		AdRequest adReq = new AdRequest.Builder().build();
		interstitial.loadAd(adReq);
	}

	private void initAds() {
		// No ad load has failed until the listener reports one.
		adLoadFailed = false;
        interstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitial.setAdUnitId(AppUI.appResources.getString(R.string.iadID));
        interstitial.setAdListener(new RecordingAdListener(this));
	}

	/**
	 * Layout click handler that acts like the back key, so during a take it ends the recording
	 * instead of leaving.
	 */
	public void GoBack(View view){
		onBackPressed();
	}

	@SuppressLint("NewApi")
    public void StartRecording(View view) {
        if (!PermissionManager.recordAudioPermission.granted) {
            Toast.makeText(this, "Perfect Vocal needs permission to start recording.", Toast.LENGTH_LONG).show();
            PermissionManager.requestPermission(this, PermissionManager.recordAudioPermission);
        } else {
            if (!Recorder.isRecording()) {
			    beginRecording();
		    } else {
			    finishRecording();
		    }
        }
	}
	
	/**
	 * Opens settings only when no take is running. The record button is disabled here, and onStart
	 * enables it again when this activity comes back.
	 */
	public void StartSettings(View view) {
		if (!Recorder.isRecording()) {
            AppUI.recordButton.setEnabled(false);
			Intent activity = new Intent(this, Settings.class);
			startActivity(activity);
		}
	}

    /**
     * Cancels the take, resets the UI and sets dialog type 11 with a message chosen from errorCode
     * and from whether external storage is in use. Codes 3 and 5 give the same text. For unknown
     * codes the method returns after the reset and shows no dialog.
     */
    public void showStorageError(int flags, int errorCode) {
        Recorder.cancelRecording();
        resetRecordingUi();
        AppUI.dialogType = 11;
        switch (errorCode) {
            case 4:
                AppUI.dialogMessage = "File was not found!";
                break;
            case 2:
                if (AppUI.useExternalStorage) {
                    AppUI.dialogMessage = "Your device could not read from the SD card!";
                } else {
                    AppUI.dialogMessage = "Your device could not read from internal memory!";
                }
                break;
            case 1:
                if (AppUI.useExternalStorage) {
                    AppUI.dialogMessage = "Your device could not write to the SD card!";
                } else {
                    AppUI.dialogMessage = "Your device could not write to internal memory!";
                }
                break;
            case 3:
                if (AppUI.useExternalStorage) {
                    AppUI.dialogMessage = "Your device could not access the SD card!";
                } else {
                    AppUI.dialogMessage = "Your device could not access internal memory!";
                }
                break;
            case 5:
                if (AppUI.useExternalStorage) {
                    AppUI.dialogMessage = "Your device could not access the SD card!";
                } else {
                    AppUI.dialogMessage = "Your device could not access internal memory!";
                }
                break;
            case 6:
                AppUI.dialogMessage = "Audio file is corrupted and could not be opened!";
                break;
            default:
                return;
        }
        // This is a new local fragment, so the dialog field is not affected.
        AudioDialogFragment dialog = new AudioDialogFragment();
        dialog.showOn(1, getSupportFragmentManager(), "Recording");
    }

    /**
     * Works like showStorageError, but it aborts processing instead of cancelling the recorder. It
     * also handles codes 8 and 7, which change saved settings as well as setting the message.
     */
    public void showRecordingError(int flags, int errorCode, int errorLine) {
        Process.abort();
        resetRecordingUi();
        AppUI.dialogType = 11;
        switch (errorCode) {
            case 4:
                AppUI.dialogMessage = "File was not found!";
                break;
            case 6:
                AppUI.dialogMessage = "Audio file is corrupted and could not be opened!";
                break;
            case 2:
                if (AppUI.useExternalStorage) {
                    AppUI.dialogMessage = "Your device could not read from the SD card!";
                } else {
                    AppUI.dialogMessage = "Your device could not read from internal memory!";
                }
                break;
            case 1:
                if (AppUI.useExternalStorage) {
                    AppUI.dialogMessage = "Your device could not write to the SD card!";
                } else {
                    AppUI.dialogMessage = "Your device could not write to internal memory!";
                }
                break;
            case 3:
                if (AppUI.useExternalStorage) {
                    AppUI.dialogMessage = "Your device could not access the SD card!";
                } else {
                    AppUI.dialogMessage = "Your device could not access internal memory!";
                }
                break;
            case 5:
                if (AppUI.useExternalStorage) {
                    AppUI.dialogMessage = "Your device could not access the SD card!";
                } else {
                    AppUI.dialogMessage = "Your device could not access internal memory!";
                }
                break;
            case 8:
                // errorLine is put at the start of the message. If voice communication is on and
                // the API level is above 10, it is turned off in memory and in preferences, and
                // Recorder.chooseAudioSource is called after the flag has been cleared.
                AppUI.dialogMessage = errorLine + "\n\nYour device was not able to record!";
                if (AppUI.voiceComm && android.os.Build.VERSION.SDK_INT > 10) {
                    AppUI.dialogMessage = AppUI.dialogMessage + "\n\nPlease try recording again.";
                    AppUI.editor = AppUI.preferences.edit();
                    AppUI.voiceComm = false;
                    AppUI.editor.putBoolean("VOICE_COMM", false);
                    Recorder.chooseAudioSource();
                    AppUI.editor.commit();
                }
                break;
            case 7:
                // The message quotes the setting's label. That same label string is used as the
                // preference key when the setting is turned off, and the changed settings are
                // applied after the commit.
                String setting = AppUI.appResources.getString(R.string.settingsBackgroundProcessing);
                AppUI.dialogMessage = "Your device did not properly handle the \"" + setting + "\" setting. Turning off \"" + setting + "\" automatically for you.";
                AppUI.editor = AppUI.preferences.edit();
                AppUI.editor.putBoolean(getString(R.string.settingsBackgroundProcessing), false);
                AppUI.backgroundProcessing = false;
                AppUI.editor.commit();
                AppUI.applyChangedSettings();
                break;
            default:
                return;
        }
        AudioDialogFragment dialog = new AudioDialogFragment();
        dialog.showOn(1, getSupportFragmentManager(), "Recording");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// AppUI.appResources must already be set when this runs, because it is read here for sizes
		// and in initAds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording);
		countdownStarted = false;

        AppUI.recordingActivity = this;
        AppUI.settingsButton = (ImageButton) findViewById(R.id.settingsButton);
		AppUI.recordTimer = (Chronometer) findViewById(R.id.recordTime2);
		// textScale is the number of dp per pixel. On a density 2 screen, 10 dp is 20 px, so
		// textScale is 0.5.
		textScale = 10.0f / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, AppUI.appResources.getDisplayMetrics());
		int height = AppUI.appResources.getDisplayMetrics().heightPixels;
		int width = AppUI.appResources.getDisplayMetrics().widthPixels;
		float size;
		// The timer text is a third of the shorter screen side, in dp. For 1080x1920 px at density
		// 3 this is 1080 / 3 = 360 px, times 1/3, which gives 120.
		if (height < width) {
			size = (float) (height / 3)  * textScale;
		} else {
			size = (float) (width / 3) * textScale;
		}
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP.
		AppUI.recordTimer.setTextSize(1, size);
        AppUI.clipLabel = (TextView) findViewById(R.id.clip);
		AppUI.recordButton = (Button) findViewById(R.id.recordButton);
        AppUI.recordTimer.setText("0");
        AppUI.recordTimer.setBase(SystemClock.elapsedRealtime());

        initAds();
	}

    public void advanceAfterRecording() {
        // Acts only when both the recorder's and the processing's codes are 0. Otherwise it
        // returns without changing anything.
        if (Recorder.errorCode == 0 && Process.state == 0) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
            // The take's length runs from the timer base set in beginRecording up to now.
            AppUI.addRecordedTime(SystemClock.elapsedRealtime() - AppUI.recordTimer.getBase());
            AppUI.addRecording(AppUI.audioFile.getFile());
            AppUI.updateNextNameNumber();
            AppUI.pendingRefresh = true;
            // After a failed ad load the countdown screen shows. Otherwise the interstitial is used when
            // interstitial.isLoaded() is true, and failing that the activity finishes.
            if (!AppUI.isAdRemovalPurchased() && AppUI.canShowAd()) {
				if (adLoadFailed) {
                    AppUI.resetElapsed();
					startCountdown();
				} else if (interstitial.isLoaded()) {
                    AppUI.resetElapsed();
					interstitial.show();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}

    @Override
    public void onStart() {
        super.onStart();
        AppUI.recordingDestroyed = false;
        if (!AppUI.recordButton.isEnabled()) AppUI.recordButton.setEnabled(true);
        loadAd();
        if (AppUI.secondsLeft > 0 && !countdownStarted) startCountdown();
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void onStop() {
        // Adds the visible time since onStart to the same total that advanceAfterRecording adds
        // take lengths to.
        AppUI.addRecordedTime(Calendar.getInstance().getTimeInMillis() - startTime);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (Recorder.isRecording()) {
            finishRecording();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The flag stays true from destruction until an onStart clears it.
        AppUI.recordingDestroyed = true;
        super.onDestroy();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_recording, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean mi = false;
		switch (item.getItemId()) {
		case R.id.menu_settings:
			StartSettings(null);
			mi = true;
			break;
		default:
			mi = super.onOptionsItemSelected(item);
			break;
			
		}
		return mi;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the mainrecording menu group while a take is running and shows it otherwise.
        // beginRecording invalidates the menu so that this runs when a take starts.
        if (Recorder.isRecording()) {
            menu.setGroupVisible(R.id.mainrecording, false);
        } else {
            menu.setGroupVisible(R.id.mainrecording, true);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Results are passed on unchanged to PermissionManager.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
