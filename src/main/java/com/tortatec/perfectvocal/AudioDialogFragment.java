/*
 * Builds the app's modal dialogs from static AppUI settings that a caller fills in before showing
 * the fragment. showOn adds the fragment through a FragmentManager transaction, and the framework
 * then calls onCreateDialog. That method reads AppUI.dialogType and the AppUI title, message,
 * choice or text fields for that type, and wires each button to a listener built with this
 * fragment. Types 7 and 12 load audioFile through PlaybackController, build a seek bar and pause
 * icon, hand both to PlaybackController and start playback; onStop stops it again. Type 2 returns
 * a ProgressDialog that updateProgress drives afterwards, and shown is raised by showOn and
 * lowered by onStop.
 */
package com.tortatec.perfectvocal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Dialog whose content is chosen by AppUI.dialogType at build time. audioFile must be set before
 * types 7 and 12 are shown.
 */
public class AudioDialogFragment extends android.support.v4.app.DialogFragment {

	/**
	 * Built only for types 7 and 12 and passed to PlaybackController.setSeekBar before playback
	 * starts; its max is the track length in milliseconds.
	 */
	private SeekBar progressSeekBar;
	/**
	 * The pause icon of types 7 and 12, passed to PlaybackController.setPlayButton.
	 */
	private ImageView pauseButton;
	/**
	 * Its byte length sets the seek bar range, and its name without the last four characters is
	 * what PlaybackController.load receives.
	 */
	public File audioFile;
	/**
	 * Non-null only after a type 2 build; updateProgress does nothing while it is null.
	 */
	public ProgressDialog progressDialog;
	private int dialogType;
	/**
	 * The EditText of types 1 and 3, kept in a field so it stays reachable through this fragment,
	 * which each button listener receives.
	 */
	EditText inputField;
	/**
	 * Raised by showOn once the transaction is committed and lowered by onStop.
	 */
	public boolean shown = false;
	/**
	 * Set to this fragment only when type 0 or 14 is built.
	 */
	AudioDialogFragment sourceDialog;
	
	
	/**
	 * Screens 0, 1 and 2 show the dialog only while the matching AppUI flag is false; any other
	 * screen always shows it. shown becomes true only if both transaction calls return; any
	 * exception is swallowed and leaves shown unchanged.
	 */
	public void showOn(int screen, android.support.v4.app.FragmentManager fragmentManager, String tag)
	{
		boolean shouldShow = false;
		// For example, showOn(1, fm, tag) does nothing once AppUI.recordingDestroyed is true.
		switch(screen)
		{
			case 0:
			{
				shouldShow = !AppUI.mainDestroyed;
				break;
			}
			case 1:
			{
				shouldShow = !AppUI.recordingDestroyed;
				break;
			}
			case 2:
			{
				shouldShow = !AppUI.settingsDestroyed;
				break;
			}
			default:
			{
				shouldShow = true;
				break;
			}
		}
		
		if (shouldShow)
		{
			try
			{
				// Adding the fragment without a container view is what makes a DialogFragment
				// appear as a dialog; commit() only schedules the transaction, so shown becomes
				// true before onCreateDialog has run.
				android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(this, tag);
				ft.commit();
				shown = true;
			}
			catch (Exception e)
			{
				
			}
		}
	}
	/**
	 * The value goes straight to the bar; with the max of 100 set for type 2, a value of 50 shows
	 * it half full.
	 */
	public void updateProgress(int value)
	{
		if (progressDialog != null)
		{
			progressDialog.setProgress(value);
		}
	}
	@Override
	@SuppressLint("NewApi")
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// AppUI.dialogType is reset to -1 once the dialog is built, so the type is kept here for onStop() to
		// decide whether playback must stop.
		dialogType = AppUI.dialogType;

		switch (AppUI.dialogType) {	

			case 5:
			{
				builder.setTitle(AppUI.dialogTitle)
				.setPositiveButton(R.string.Yes, new SaveClickListener(this))
				.setNegativeButton(R.string.No, new CloseClickListener(this));
				break;
			}
			
			// Plays the chosen file; it differs from type 7 only in the second load argument and
			// in the listener classes of the error buttons.
			case 12:
			{
				// Cuts a four-character extension such as ".wav", so "take1.wav" becomes "take1".
				String simpleFileName = audioFile.getName().substring(0, audioFile.getName().length()-4);
				// start playback of input file
				
				int errorCode = 0;
				
				// Failures are sorted by exception class, most specific first;
				// FileNotFoundException is a subclass of IOException, so it must be caught before
				// it or the not-found message could not be reached.
				try
				{
					PlaybackController.load(simpleFileName, false);
				}
				catch(FileNotFoundException e)
				{
					errorCode = 1;
				}
				catch(IOException e)
				{
					errorCode = 2;
				}
				catch(Exception e)
				{
					errorCode = 3;
				}

				// On any load error only an error message is built, and playback is never started.
				// The type is cleared first, as the error cases return early.
				AppUI.dialogType = -1;
				switch(errorCode)
				{
					case 1:
					{
						builder.setTitle("ERROR!")
						.setMessage("File was not found!")
						.setPositiveButton("OK", new ShareClickListener(this));
						return builder.create();
					}
					case 2:
					{
						// The storage message depends on where the app keeps its files.
						if (AppUI.useExternalStorage)
						{
							builder.setTitle("ERROR!")
							.setMessage("Your device could not access the SD card!")
							.setPositiveButton("OK", new RenameClickListener(this));
						}
						else
						{
							builder.setTitle("ERROR!")
							.setMessage("Your device could not access internal memory!")
							.setPositiveButton("OK", new DeleteClickListener(this));
						}
						return builder.create();
					}
					case 3:
					{
						builder.setTitle("ERROR!")
						.setMessage("Audio file is corrupted and could not be opened!")
						.setPositiveButton("OK", new ExportClickListener(this));
						return builder.create();
					}
					default:
					{
						break;
					}
				}
				
				// Seek bar across the top, with the file name below it on the left and the pause
				// icon below it on the right; both BELOW rules find the seek bar by its id 1.
				RelativeLayout layout = new RelativeLayout(AppUI.appContext);
				
				LayoutParams seekLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				seekLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				progressSeekBar = new SeekBar(AppUI.appContext);
				progressSeekBar.setLayoutParams(seekLayoutParams);
				progressSeekBar.setThumb(AppUI.appResources.getDrawable(R.drawable.seekbar_thumb));
				progressSeekBar.setProgressDrawable(AppUI.appResources.getDrawable(R.drawable.seekbar_progress));
				progressSeekBar.setPadding(50, 20, 50, 30);
				// length in ms: 44-byte header, then 16-bit samples at 44.1 kHz
				progressSeekBar.setMax((int)((((audioFile.length() - 44)>>1)*1.0)/44.1));
				progressSeekBar.setId(1);
				// Disabled, so the user cannot drag it.
				progressSeekBar.setEnabled(false);

				LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				textLayoutParams.addRule(RelativeLayout.BELOW, 1);
				textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				TextView playerTextView = new TextView(AppUI.appContext);
				playerTextView.setText(simpleFileName);
				playerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				playerTextView.setLayoutParams(textLayoutParams);
				playerTextView.setPadding(30, 5, 10, 20);
				
				LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				buttonLayoutParams.addRule(RelativeLayout.BELOW, 1);
				buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				pauseButton = new ImageView(AppUI.appContext);
				pauseButton.setImageResource(R.drawable.pause_button);
				pauseButton.setLayoutParams(buttonLayoutParams);
				pauseButton.setPadding(0, 0, 20, 15);

				layout.addView(progressSeekBar);
				layout.addView(playerTextView);
				layout.addView(pauseButton);

				builder.setView(layout);
				
				PlaybackController.setSeekBar(progressSeekBar);
				PlaybackController.setPlayButton(pauseButton);
				PlaybackController.play();

				AppUI.dialogType = -1;
				return builder.create();
			}
			// Same layout and error handling as type 12, but load receives true and the error
			// buttons use other listener classes.
			case 7:
			{
				String simpleFileName = audioFile.getName().substring(0, audioFile.getName().length()-4);
				
				int errorCode = 0;
				
				try
				{
					PlaybackController.load(simpleFileName, true);
				}
				catch(FileNotFoundException e)
				{
					errorCode = 1;
				}
				catch(IOException e)
				{
					errorCode = 2;
				}
				catch(Exception e)
				{
					errorCode = 3;
				}
				
				AppUI.dialogType = -1;
				switch(errorCode)
				{
					case 1:
					{
						builder.setTitle("ERROR!")
						.setMessage("File was not found!")
						.setPositiveButton("OK", new CancelClickListener2(this));
						return builder.create();
					}
					case 2:
					{
						if (AppUI.useExternalStorage)
						{
							builder.setTitle("ERROR!")
							.setMessage("Your device could not access the SD card!")
							.setPositiveButton("OK", new DismissClickListener2(this));
						}
						else
						{
							builder.setTitle("ERROR!")
							.setMessage("Your device could not access internal memory!")
							.setPositiveButton("OK", new IgnoreClickListener(this));
						}
						return builder.create();
					}
					case 3:
					{
						builder.setTitle("ERROR!")
						.setMessage("Audio file is corrupted and could not be opened!")
						.setPositiveButton("OK", new SkipClickListener(this));
						return builder.create();
					}
					default:
					{
						break;
					}
				}
				
				RelativeLayout layout = new RelativeLayout(AppUI.appContext);
				
				LayoutParams seekLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				seekLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				progressSeekBar = new SeekBar(AppUI.appContext);
				progressSeekBar.setLayoutParams(seekLayoutParams);
				progressSeekBar.setThumb(AppUI.appResources.getDrawable(R.drawable.seekbar_thumb));
				progressSeekBar.setProgressDrawable(AppUI.appResources.getDrawable(R.drawable.seekbar_progress));
				progressSeekBar.setPadding(50, 20, 50, 30);
				progressSeekBar.setMax((int)((((audioFile.length() - 44)>>1)*1.0)/44.1));
				progressSeekBar.setId(1);
				progressSeekBar.setEnabled(false);

				LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				textLayoutParams.addRule(RelativeLayout.BELOW, 1);
				textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				TextView playerTextView = new TextView(AppUI.appContext);
				playerTextView.setText(simpleFileName);
				playerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				playerTextView.setLayoutParams(textLayoutParams);
				playerTextView.setPadding(30, 5, 10, 20);
				
				LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				buttonLayoutParams.addRule(RelativeLayout.BELOW, 1);
				buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				pauseButton = new ImageView(AppUI.appContext);
				pauseButton.setImageResource(R.drawable.pause_button);
				pauseButton.setLayoutParams(buttonLayoutParams);
				pauseButton.setPadding(0, 0, 20, 15);

				layout.addView(progressSeekBar);
				layout.addView(playerTextView);
				layout.addView(pauseButton);

				builder.setView(layout);
				
				PlaybackController.setSeekBar(progressSeekBar);
				PlaybackController.setPlayButton(pauseButton);
				PlaybackController.play();
				
				
				AppUI.dialogType = -1;
				return builder.create();
			}
			case 8:
			{
				builder.setTitle(AppUI.dialogTitle)
				.setPositiveButton(R.string.Yes, new StopClickListener(this))
				.setNegativeButton(R.string.No, new ReloadClickListener(this));
				break;
			}
			case 10:
			{
				builder.setTitle(AppUI.dialogTitle)
				.setMessage(AppUI.dialogMessageRes)
				.setPositiveButton("OK", new RetryClickListener(this));
				break;
			}
			// setSingleChoiceItems marks the item at index AppUI.selectedChoice as checked; -1
			// would check none.
			case 0:
			{
				sourceDialog = this;
				builder.setTitle(AppUI.dialogTitle)
				.setSingleChoiceItems(AppUI.choiceItems, AppUI.selectedChoice,
						new IntSettingClickListener(this));
				break;
			}
			case 2:
			{
				// Returns the ProgressDialog itself rather than the builder. Here dialogTitle and
				// dialogMessageRes must be string resource ids, and values passed to updateProgress
				// count out of 100.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setTitle(AppUI.appResources.getString(AppUI.dialogTitle));
				progressDialog.setMessage(AppUI.appResources.getString(AppUI.dialogMessageRes));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Not cancelable, so Back does not close it; it stays until code dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.setMax(100);
				return progressDialog;
				
			}
			case 15:
			{
				builder.setTitle(AppUI.dialogTitle)
				.setMessage(AppUI.dialogMessageRes)
				.setPositiveButton(R.string.OK, new DismissClickListener(this));
				break;
			}
			case 1:
			{
				// setText runs before setFilters, and a TextView applies its filters inside
				// setText, so the prefilled name is not cut to 13 characters and setSelection at
				// its full length stays inside the text.
				inputField = new EditText(AppUI.appContext);
				inputField.setText(AppUI.renameTarget);
				inputField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				InputFilter[] filters = new InputFilter[2];
				filters[0] = new InputFilter.LengthFilter(13);
				filters[1] = new FileNameFilter(1);
				inputField.setFilters(filters);
				// setBackground exists only from API 16; older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT > 15)
				{
					inputField.setBackground(AppUI.inputBackground);
				}
				else
				{
					inputField.setBackgroundDrawable(AppUI.inputBackground);
				}
				// Puts the caret after the prefilled name.
				inputField.setSelection(AppUI.renameTarget.length());
					
				builder.setTitle(AppUI.dialogTitle)
				.setView(inputField)
				.setPositiveButton(R.string.OK, new NameInputClickListener(this))
				.setNegativeButton(R.string.Cancel, new BindClickListener(this));
				break;
			}
			case 3:
			{
				// Same as type 1 but prefills AppUI.defaultFileName, allows 16 characters and uses
				// FileNameFilter(0).
				inputField = new EditText(AppUI.appContext);
				inputField.setText(AppUI.defaultFileName);
				inputField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				InputFilter[] filters = new InputFilter[2];
				filters[0] = new InputFilter.LengthFilter(16);
				filters[1] = new FileNameFilter(0);
				inputField.setFilters(filters);
				if (Build.VERSION.SDK_INT > 15)
				{
					inputField.setBackground(AppUI.inputBackground);
				}
				else
				{
					inputField.setBackgroundDrawable(AppUI.inputBackground);
				}
				inputField.setSelection(AppUI.defaultFileName.length());
					
				builder.setTitle(AppUI.dialogTitle)
				.setView(inputField)
				.setPositiveButton(R.string.OK, new FileNameClickListener(this))
				.setNegativeButton(R.string.Cancel, new CancelClickListener(this));
				break;
			}
			case 6:
			{
				builder.setTitle(AppUI.dialogTitle)
				.setMessage(AppUI.dialogMessageRes)
				.setPositiveButton(R.string.Yes, new PreviewClickListener(this))
				.setNegativeButton(R.string.No, new ResetClickListener(this));
				break;
			}
			case 4:
			{
				builder.setTitle(AppUI.dialogTitle)
				.setPositiveButton(R.string.OK, new PauseClickListener(this))
				.setNegativeButton(R.string.Cancel, new ApplyClickListener(this));
				break;
			}
			case 11:
			{
				builder.setTitle(R.string.errorText)
				.setMessage(AppUI.dialogMessage)
				.setPositiveButton("OK", new HelpClickListener(this));
				break;
			}
			case 13:
			{
				// With Facebook sharing available there are Share and Rate buttons; otherwise only
				// Rate, with a message that leaves sharing out.
				if (AppUI.canShareFacebook)
				{
					builder.setTitle(R.string.autoFeedbackTitle)
					.setMessage(R.string.autoFeedbackMessage)
					.setPositiveButton("Share it!", new StartClickListener(this))
					.setNegativeButton("Rate it!", new ConfirmClickListener(this));
				}
				else
				{
					builder.setTitle(R.string.autoFeedbackTitle)
					.setMessage(R.string.autoFeedbackMessageNoFB)
					.setPositiveButton("Rate it!", new OkClickListener(this));
				}
				break;
			}
			case 14:
			{
				sourceDialog = this;
				// The list has fewer options when canShareFacebook is false.
				int selectedItems = AppUI.canShareFacebook ? R.array.feedbackOptions : R.array.feedbackOptionsNoFB;
				// setItems shows a plain list with no checked row, and the listener is given the
				// index of the tapped row.
				builder.setTitle(R.string.feedbackTitle)
				.setItems(selectedItems, new ChoiceClickListener(this));
				break;
			}
			case 9:
			{
				builder.setTitle(getString(R.string.whatsNewHeader))
				.setMessage(R.string.whatsNewDetails)
				.setPositiveButton(R.string.OK, new ClearFlagClickListener(this));
				
				break;
			}
		}
		// Cases that break out of the switch, and types with no case, end here and get an
		// AlertDialog from the builder.
		AppUI.dialogType = -1;
		return builder.create();
	}
	@Override
	public void onStop()
	{
		super.onStop();
		// Uses the stored type because AppUI.dialogType has already been reset; only the playback
		// dialogs 7 and 12 stop playback.
		if (dialogType == 7 || dialogType == 12)
		{
			PlaybackController.stop();
		}
		// Cleared on every stop, so shown is false whenever the host is stopped, even if the
		// fragment is still added.
		shown = false;
	}
}
