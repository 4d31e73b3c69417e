/*
 * Main screen of an Android recorder app that lists recordings and runs the actions on them. Each
 * recording is a .wav file with the same label in AppUI.correctedFolder and AppUI.originalFolder,
 * listed through AppUI.fileAdapter. Most state is held in static AppUI fields that onCreate fills
 * with this activity's views. Every dialog is shown the same way: set AppUI.dialogType, plus a
 * title or message where needed, then show a new AudioDialogFragment. The selection lives in
 * AppUI.selectionList.selectedPositions, and actionMode decides which fake action bar, dropdown
 * group and options-menu group are visible.
 */
package com.tortatec.perfectvocal;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Extends the support FragmentActivity so that every dialog can be shown through
 * getSupportFragmentManager().
 */
public class MainActivity extends android.support.v4.app.FragmentActivity {

    /**
     * Tracks whether AppUI.dropDownLayout is showing; each path that hides the dropdown also
     * clears this, so the toggle in OpenExtra and the back handling stay in step with the view.
     */
    boolean extraMenuOpen;    

    /**
     * Holds the non-cancelable progress dialog from startReprocessing until onProcessingFinished
     * or clearSelection dismisses it and sets this to null.
     */
    public AudioDialogFragment progressDialog;

    /**
     * 0 means nothing is selected and the normal action bar shows, 1 means one item is selected,
     * and 2 means several are selected; the single-item actions (rename, play original, single
     * share) check for 1.
     */
    int actionMode;
    /**
     * Set when a rating prompt is due but auto-play is about to start, so the prompt is shown on a
     * later resume instead.
     */
    private boolean pendingPrompt;
    /**
     * The last fallback playback dialog, kept so clearSelection can dismiss it when an error
     * dialog takes over.
     */
    private AudioDialogFragment playDialog;

    
   @Override
   @SuppressLint("NewApi")
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);

      // Set first because the dialogs shown later in this method go through
      // AppUI.mainActivity.getSupportFragmentManager().
      AppUI.mainActivity = this;

      // Keeps the layout's default EditText background in AppUI for other code to reuse.
      AppUI.inputBackground = ((EditText) findViewById(R.id.editText1)).getBackground();

      // Initialize UI controls
      AppUI.placeholderList = (ListView) findViewById(R.id.listViewStylePlaceHolder);
      // The selectable list is built in code with the application context and added to the
      // rest-of-screen layout; the ABOVE rule keeps it above the ad view so the banner does not
      // cover the last rows.
      AppUI.selectionList = new SelectableListView(AppUI.appContext);
      RelativeLayout.LayoutParams listLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      listLayout.addRule(RelativeLayout.ABOVE, R.id.ad);
      AppUI.selectionList.setLayoutParams(listLayout);     
      AppUI.dropDownLayout = (RelativeLayout) findViewById(R.id.dropDownRelative);
      ((RelativeLayout) findViewById(R.id.restOfScreenRelativeLayout)).addView(AppUI.selectionList);
      AppUI.addButton = (ImageButton) findViewById(R.id.addButton);
      AppUI.noFilesText = (TextView) findViewById(R.id.noFilesTextView);
      AppUI.fakeActionBar = (RelativeLayout) findViewById(R.id.fakeActionBarRelativeLayout);
      AppUI.fakeCab = (RelativeLayout) findViewById(R.id.fakeCAB);
      AppUI.cabExtraImage = (ImageView) findViewById(R.id.cabExtra);
      AppUI.selectedCountText = (TextView) findViewById(R.id.numSelected);
      AppUI.hiddenActionBarItems = (LinearLayout) findViewById(R.id.hiddenABItems);
      AppUI.singleSelectionItems = (LinearLayout) findViewById(R.id.hiddenCABItems);
      AppUI.multiSelectionItems = (LinearLayout) findViewById(R.id.hiddenCABItems2);
      AppUI.adView = (AdView) findViewById(R.id.ad);
      AppUI.sendFeedbackText = (TextView) findViewById(R.id.hiddenSendFeedback); 
      AppUI.sendFeedbackSeparator= (TextView) findViewById(R.id.hiddenSendFeedbackSep);
      
      
      // Start off
      extraMenuOpen = false;
      pendingPrompt = false;
      actionMode = 0;

      
      // Hiding ads here also hides the remove-ads entries in the dropdown, through hideAds.
      if (AppUI.isAdRemovalPurchased()) {
          hideAds();
      }

      // Make sure the dropdown is on top of the list
      AppUI.dropDownLayout.bringToFront();
      
      // If the device does not meet the requirements, show message
      if (!AppUI.recorderReady) {
    	  // This branch does not return, so the storage check, the listener setup, licensing and
    	  // the permission request below still run on an unsupported device.
    	  AppUI.noFilesText.setText("Your device does not meet the minimum requirements for this app!");
    	  AppUI.selectionList.setVisibility(View.GONE);
    	  AppUI.noFilesText.setVisibility(View.VISIBLE);
    	  AppUI.addButton.setVisibility(View.GONE);
    	  AppUI.sendFeedbackText.setVisibility(View.GONE);
    	  AppUI.sendFeedbackSeparator.setVisibility(View.GONE);
    	  AppUI.dialogType = 11;
	      AppUI.dialogMessage = "Your device does not support the needed configuration to record!";
	      (new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");
      }
      // If storage is not available, show error
      if (AppUI.storageFailed) {
    	  // Uses the same error view as the catch below, but without hiding the feedback entries.
    	  AppUI.noFilesText.setText("Problem with your storage!");
    	  AppUI.selectionList.setVisibility(View.GONE);
    	  AppUI.noFilesText.setVisibility(View.VISIBLE);
    	  AppUI.addButton.setVisibility(View.GONE);
      }
      // Create folders if they don't already exist
      else {
	      // AppUI fields are static, so a recreated activity finds the adapter already built and
	      // skips setupStorage; if setupStorage throws, the error view is shown and setAdapter
	      // still runs with whatever fileAdapter holds.
	      if (AppUI.fileAdapter == null) {
	    	  try {
	    		AppUI.setupStorage();
	    	  } catch (Exception e) {
		    	  AppUI.noFilesText.setText("Problem with your storage!");
		    	  AppUI.selectionList.setVisibility(View.GONE);
		    	  AppUI.noFilesText.setVisibility(View.VISIBLE);
		    	  AppUI.addButton.setVisibility(View.GONE);
	    	  }
	      }
	      
	      // Attach adapter to list
	      AppUI.selectionList.setAdapter(AppUI.fileAdapter);
	      
	      // Dialog type 9 is the welcome dialog, shown only when AppUI.updated is set and storage
	      // did not fail.
	      if (AppUI.updated) {
	    	// Show welcome message
		    AppUI.dialogType = 9;
			(new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");
	      }
      }
      
      
      // Menu dismisser
      AppUI.dropDownLayout.setOnClickListener(new OverlayDismissListener(this));
      // On Item Click handler
	  AppUI.selectionList.setOnItemClickListener(new ItemClickListener(this));
	    
	  
	  // On Item Long Click handler
	  AppUI.selectionList.setOnItemLongClickListener(new ItemLongClickListener(this));

	  
	  // If reading ANDROID_ID throws, the exception is ignored and androidIdHash keeps its earlier
	  // value.
	  try {
	      AppUI.androidIdHash = android.provider.Settings.Secure.getString(getContentResolver(),
	              android.provider.Settings.Secure.ANDROID_ID);
	  } catch (Exception e) {
		  
	  }
	  // Falls back to the device ID when accountHash holds the "android_id" marker; this runs
	  // before initLicensing on the next line.
	  if (AppUI.accountHash == "android_id")
		  AppUI.accountHash = AppUI.androidIdHash;
	  
	  // The runtime permission request comes after all views and listeners are set up, and its
	  // result is passed on by onRequestPermissionsResult.
	  AppUI.initLicensing();

	  
	  
	  // Run-time permissions
	  PermissionManager.requestPermissions(this, new Permission[] {PermissionManager.recordAudioPermission, 
			  PermissionManager.storagePermission, PermissionManager.accountsPermission});
}
   
   /**
    * Every dropdown action starts by hiding the dropdown and clearing extraMenuOpen, as here.
    */
   public void About(View v) {
		AppUI.dropDownLayout.setVisibility(View.GONE);
		extraMenuOpen = false;
		
		// Start the About activity
	    Intent aiAbout = new Intent(this, About.class);
	    startActivity(aiAbout);
	}
   
	/**
	 * Clears the checked rows, then returns to mode 0 so the normal action bar is shown again.
	 */
	public void ClickCheckmark(View v) {
		AppUI.dropDownLayout.setVisibility(View.GONE);
		extraMenuOpen = false;
		
		AppUI.selectionList.resetSelections();
	
		setActionMode(0);
	}
	
	// Goes back
	@Override
	public void onBackPressed() {
		// If menu is open, close it. Otherwise do default action
		if (!extraMenuOpen) {
			// If in cab, turn cab off. Otherwise do default action
			if (actionMode > 0) {
				// Back closes the dropdown first, then leaves selection mode, and only finishes
				// the activity when neither is active.
				setActionMode(0);
				AppUI.selectionList.resetSelections();
				
			}
			else {
				finish();
			}
		}
		else {
			AppUI.dropDownLayout.setVisibility(View.GONE);
			extraMenuOpen = false;
		}
	}
	
	/**
	 * Only asks for confirmation with dialog type 4; finishDeletion later removes the entries
	 * through deleteSelected.
	 */
	public void DeleteItems(View v) {
		AppUI.dropDownLayout.setVisibility(View.GONE);
		extraMenuOpen = false;
		
		// First message is different
		AppUI.dialogType = 4;
		// The title is singular for one item and plural for more; with nothing selected,
		// dialogTitle keeps whatever the last dialog set.
		if (AppUI.selectionList.selectedPositions.size() == 1) {
		    AppUI.dialogTitle = R.string.deleteItem;
		} else if (AppUI.selectionList.selectedPositions.size() > 1) {
		    AppUI.dialogTitle = R.string.deleteItems;
		}
	
		setActionMode(0);
		(new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");
	}
	
	/**
	 * Does nothing unless exactly one item is selected, which also covers the menu route, since
	 * onOptionsItemSelected calls this whatever the mode.
	 */
	public void EditItem(View v) {
		if (actionMode == 1) {
			AppUI.dropDownLayout.setVisibility(View.GONE);
			extraMenuOpen = false;
			
			AppUI.dialogType = 1;
			AppUI.dialogTitle = R.string.mainRename;
		    // renameTarget starts as the current label for the rename dialog (type 1); startRename
		    // later reads the edited value back from it.
		    AppUI.renameTarget = AppUI.fileAdapter.getItem(AppUI.selectionList.selectedPositions.get(0)).label;
	
			setActionMode(0);
		    (new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");
		}
	}
	
	public void Help(View v) {
		AppUI.dropDownLayout.setVisibility(View.GONE);
		extraMenuOpen = false;
		
		// Start the Help activity
	    Intent aiHelp = new Intent(this, Help.class);
	    startActivity(aiHelp);
	}
	
	/**
	 * Toggles the dropdown; when it opens, exactly one of the three hidden item groups is shown,
	 * chosen by actionMode, and any mode other than 0 or 1 gets the multi-selection group.
	 */
	public void OpenExtra(View v) {
		if (!extraMenuOpen) {
			AppUI.dropDownLayout.setVisibility(View.VISIBLE);
			extraMenuOpen = true;
			if (actionMode == 0) {
				AppUI.hiddenActionBarItems.setVisibility(View.VISIBLE);
				AppUI.singleSelectionItems.setVisibility(View.GONE);
				AppUI.multiSelectionItems.setVisibility(View.GONE);
			}
			else if (actionMode == 1) {
				AppUI.hiddenActionBarItems.setVisibility(View.GONE);
				
				AppUI.singleSelectionItems.setVisibility(View.VISIBLE);
				AppUI.multiSelectionItems.setVisibility(View.GONE);
			}
			else {
				AppUI.hiddenActionBarItems.setVisibility(View.GONE);
				AppUI.singleSelectionItems.setVisibility(View.GONE);
				AppUI.multiSelectionItems.setVisibility(View.VISIBLE);
			}
		}
		else {
			AppUI.dropDownLayout.setVisibility(View.GONE);
			extraMenuOpen = false;
		}
	}
	
	/**
	 * Plays the original (uncorrected) copy of the first selected item; the position is read after
	 * setActionMode(0) and before resetSelections.
	 */
	public void PlayOriginal(View v) {
		AppUI.dropDownLayout.setVisibility(View.GONE);
		extraMenuOpen = false;

		
		setActionMode(0);
		
		playItemAt(false, AppUI.selectionList.selectedPositions.get(0));

		AppUI.selectionList.resetSelections();
	}
	
	/**
	 * Hands the purchase flow to AppUI.requestAdRemoval with this activity.
	 */
	public void RemoveAds(View v) {
		AppUI.dropDownLayout.setVisibility(View.GONE);
		extraMenuOpen = false;
		
		AppUI.requestAdRemoval(this);
	}
	
	/**
	 * Dialog type 5 confirms reprocessing; the work itself starts in startReprocessing.
	 */
	public void Reprocess(View v) {
		AppUI.dropDownLayout.setVisibility(View.GONE);
		extraMenuOpen = false;
		
		AppUI.dialogType = 5; 
    	AppUI.dialogTitle = R.string.mainReprocess;
    	
		// Show dialog
		(new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");
		
		setActionMode(0);
	}
	
	/**
	 * Dialog type 14 only offers the feedback choice; sendFeedbackEmail builds the actual mail
	 * intent.
	 */
	public void SendFeedback(View v) {
		AppUI.dropDownLayout.setVisibility(View.GONE);
		extraMenuOpen = false;
		
		// Show dialog
    	AppUI.dialogType = 14;
    	(new AudioDialogFragment()).showOn(0, getSupportFragmentManager(), "MainActivity");
		
	}
	
	/**
	 * The ringtone dialog (type 8) is offered only with external storage, since setAsRingtone
	 * works on the external copy; otherwise a plain error is shown.
	 */
	public void SetRingtone(View v) {
		AppUI.dropDownLayout.setVisibility(View.GONE);
		extraMenuOpen = false;

		setActionMode(0);
		
		if (AppUI.useExternalStorage) {
			AppUI.dialogType = 8; 
	    	AppUI.dialogTitle = R.string.mainRingtone;
	    	
			
			// Show dialog
			(new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");
		} else {
			// Feature is not supported
			AppUI.dialogType = 11; 
	    	AppUI.dialogMessage = "Feature is not supported when no SD card is available!";
	    	
			// Show dialog
			(new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");						
		}
	}
	
	public void Share(View v) {
		AppUI.dropDownLayout.setVisibility(View.GONE);
		extraMenuOpen = false;
		
		// The mode is saved because setActionMode(0) on the next line overwrites actionMode, and
		// the saved value picks single or multiple sharing.
		int prevActionMode = actionMode;
		
		setActionMode(0);
		
		// With storage and sharing available but a saved mode of 0, neither branch runs and
		// nothing is shared or shown.
		if (AppUI.useExternalStorage) {
			if (AppUI.canShareAudio) {
			    if (prevActionMode == 1) {
			        // Shares the corrected copy of the first selected item as a file URI typed
			        // audio/wav.
			        File fileToSend = new File(AppUI.correctedFolder, AppUI.fileAdapter.getItem(AppUI.selectionList.selectedPositions.get(0)).label + ".wav");
				    
				    Intent intent = new Intent(Intent.ACTION_SEND);
				    intent.setType("audio/wav");
				    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToSend));

					try {
						// The chooser is launched, and a missing handler shows a type-11 error
						// dialog instead of crashing.
						startActivity(Intent.createChooser(intent, "Share song via"));
					}
					catch (ActivityNotFoundException anfe) {
					    AppUI.dialogType = 11; 
				    	AppUI.dialogMessage = "There were no apps available on your device that could share this recording!";
						(new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");		
					}
			    }
			    else if (prevActionMode == 2) {
				    // One URI per selected position, in the list's order: for example, selected
				    // positions [3, 0] give the corrected files of item 3 and then item 0.
				    ArrayList<Uri> fileList = new ArrayList<Uri>();
					
				    final int size = AppUI.selectionList.selectedPositions.size();
				    for (int x = 0; x < size; x++)
				    	fileList.add(Uri.fromFile(new File(AppUI.correctedFolder, AppUI.fileAdapter.getItem(AppUI.selectionList.selectedPositions.get(x)).label + ".wav")));

				    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					intent.setType("audio/wav");
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);

					try {
						startActivity(Intent.createChooser(intent, "Share songs via"));
					}
					catch (ActivityNotFoundException anfe) {
					    AppUI.dialogType = 11; 
				    	AppUI.dialogMessage = "There were no apps available on your device that could share these recordings!";
						(new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");		
					}
			    }
			}
			else {
				// Share feature may not be supported
				AppUI.dialogType = 11; 
				
				if (prevActionMode == 2) {
					AppUI.dialogMessage = "There were no apps available on your device that could share these recordings!";
				}
				else {
					AppUI.dialogMessage = "There were no apps available on your device that could share this recording!";
				}

				(new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");		
			}
		}
		else {
			// Share not supported
			AppUI.dialogType = 11; 

			if (prevActionMode == 2) {
				AppUI.dialogMessage = "This feature is not supported when no SD card is available!";
			}
			else {
				AppUI.dialogMessage = "This feature is not supported when no SD card is available!";
			}
			(new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");		
		}
		
		// The selection is reset on every path through this method, including the error dialogs.
		AppUI.selectionList.resetSelections();
	}
	
	
	/**
	 * Starts the Recording activity; a new recording is picked up in onResumeFragments once
	 * AppUI.pendingRefresh is set.
	 */
	public void StartRecording(View v) {
		AppUI.dropDownLayout.setVisibility(View.GONE);
		extraMenuOpen = false;
		
		Intent recordingIntent = new Intent(this, Recording.class);
		startActivity(recordingIntent);
	}

	/**
	 * clearSelection runs before the code is checked, so dialogs, the dropdown and the selection
	 * are cleared even for a code that shows no message.
	 */
	public void showPlaybackError(int which, int code) {
		clearSelection();	
		
		// Bad request
		AppUI.dialogType = 11; 

		// Codes 1 to 3 share one message, and code 4 reports a read failure worded for the current
		// storage; any other code returns with no dialog.
		switch (code) {
		case 1:
			AppUI.dialogMessage =  "Your device could not playback the file!";
			break;
		case 2:
			AppUI.dialogMessage =  "Your device could not playback the file!";
			break;
		case 3:
			AppUI.dialogMessage =  "Your device could not playback the file!";
			break;
		case 4:
			if (AppUI.useExternalStorage) {
				AppUI.dialogMessage = "Your device could not read from the SD card!";
			}
			else {
				AppUI.dialogMessage = "Your device could not read from internal memory!";
			}
			break;
		default:
			return;
		}
		
		// Show dialog
		(new AudioDialogFragment()).showOn(0, getSupportFragmentManager(), "Recording");
	}
	
	/**
	 * corrected true opens the corrected file and false opens the original. A missing corrected
	 * file also deletes its original and removes the entry, so pos no longer refers to the same
	 * entry afterwards. Without an SD card or a viewer, or when no app handles the intent,
	 * playback falls back to an in-app dialog.
	 */
	public void playItemAt(boolean corrected, int pos) {
		// Play button
		if (corrected) {
			// The corrected copy is found by label in correctedFolder.
			File fileToPlay = new File(AppUI.correctedFolder, AppUI.fileAdapter.getItem(pos).label + ".wav");
			if (fileToPlay.exists()) {
				// Create intent, play recording
				if (AppUI.useExternalStorage && AppUI.viewerExists) {
					try {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(fileToPlay), "audio/wav");
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						// Show dialog and playback option
						AppUI.dialogType = 7;
						
						playDialog = new AudioDialogFragment();
						playDialog.audioFile = fileToPlay;
						playDialog.showOn(0, getSupportFragmentManager(), "Play");	
					}				
				}
				else {
					AppUI.dialogType = 7;
					
					playDialog = new AudioDialogFragment();
					playDialog.audioFile = fileToPlay;
					playDialog.showOn(0, getSupportFragmentManager(), "Play");
				}
			} else {
				// Before the entry is removed, the original with the same label is deleted if it
				// exists.
				File originalFile = new File(AppUI.originalFolder, AppUI.fileAdapter.getItem(pos).label + ".wav");
				if (originalFile.exists())
					originalFile.delete();
				
				AppUI.fileAdapter.remove(AppUI.fileAdapter.getItem(pos));
				AppUI.fileAdapter.notifyDataSetChanged();
				
				// File was not found, remove from list
				// Show Bad request dialog
				AppUI.dialogType = 11; 
				AppUI.dialogMessage = "File was not found!";
				(new AudioDialogFragment()).showOn(0, getSupportFragmentManager(), "Play");
			}
		} 

		// Use Original button
		else {
	    	File fileToPlay = new File(AppUI.originalFolder, AppUI.fileAdapter.getItem(pos).label + ".wav");
			if (fileToPlay.exists()) {
				// Create intent, play recording
				if (AppUI.useExternalStorage && AppUI.viewerExists) {
					try {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(fileToPlay), "audio/wav");
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						// There were no apps available on your device that could playback the audio!
						AppUI.dialogType = 12;
						
						playDialog = new AudioDialogFragment();
						playDialog.audioFile = fileToPlay;
						playDialog.showOn(0, getSupportFragmentManager(), "Play");						
					}
				}
				else {
					AppUI.dialogType = 12;
					
					playDialog = new AudioDialogFragment();
					playDialog.audioFile = fileToPlay;
					playDialog.showOn(0, getSupportFragmentManager(), "Play");						
				}
			} else {
				// Show Bad request dialog
				AppUI.dialogType = 11; 
				AppUI.dialogMessage = "File was not found!";
				(new AudioDialogFragment()).showOn(0, getSupportFragmentManager(), "Play");
			}
		}
		
		// After a possible removal above, an empty adapter swaps the list for the no-files text.
		if (AppUI.fileAdapter.getCount() == 0) {
        	AppUI.selectionList.setVisibility(View.GONE);
        	AppUI.noFilesText.setVisibility(View.VISIBLE);
        }
	}
	
	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		// Refresh list
		if (AppUI.pendingRefresh) {
			AppUI.pendingRefresh = false;
			
			AppUI.incrementRecordCount();
			
			if (AppUI.autoPlay) {
				playCurrentRecording(true);				
			}
			if (AppUI.shouldPromptRating()) {
				pendingPrompt = true;
				AppUI.updateLikeCount(false);
			}
			// With auto-play on, the method returns here so the prompt waits for a later resume,
			// for example when the outside player returns to this screen.
			if (AppUI.autoPlay) {
				return;
			}
		}

		
		if (pendingPrompt) {
			pendingPrompt = false;
			
			showRatePrompt();
		}
		
	}

	/**
	 * The old actionMode is still in place during the switch, and the new one is stored only after
	 * it.
	 */
	@SuppressLint("NewApi")
	public void setActionMode(int newMode) {
		switch (newMode) {
		case (0):
			// Mode 0 clears the selection and swaps the fake selection bar back to the normal
			// action bar.
			AppUI.selectionList.clearSelection();
			
			AppUI.fakeActionBar.setVisibility(View.VISIBLE);
			AppUI.fakeCab.setVisibility(View.GONE);
			break;
		case (1):

			// The bar is swapped only when coming from mode 0, so going from 2 to 1 just updates
			// the count.
			if (actionMode == 0) {
				AppUI.fakeActionBar.setVisibility(View.GONE);
				AppUI.fakeCab.setVisibility(View.VISIBLE);
			}

			// The count text is built from the list, for example three selected positions give "3
			// selected".
			AppUI.selectedCountText.setText("" + AppUI.selectionList.selectedPositions.size() + " selected");
			break;
		case (2):

			// Mode 2 only refreshes the count and expects the selection bar to be visible already.
			AppUI.selectedCountText.setText("" + AppUI.selectionList.selectedPositions.size() + " selected");
			break;
		}

		actionMode = newMode;
		
		// invalidateOptionsMenu exists from API 11 on and makes the system call
		// onPrepareOptionsMenu again for the new mode.
		if (Build.VERSION.SDK_INT > 10) {
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Like showPlaybackError, this clears dialogs and selection first, then maps the code to a
	 * storage-aware message; codes outside 1 to 6 show no dialog.
	 */
	public void showFileError(int which, int code) {
		clearSelection();	
		
		AppUI.dialogType = 11; 

		switch (code) {
		case 1:
			if (AppUI.useExternalStorage)
				AppUI.dialogMessage = "Your device could not write to the SD card!";
			else
				AppUI.dialogMessage = "Your device could not write to internal memory!";
			break;
		case 2:
			if (AppUI.useExternalStorage)
				AppUI.dialogMessage = "Your device could not read from the SD card!";
			else
				AppUI.dialogMessage = "Your device could not read from internal memory!";
			break;
		case 3:
			if (AppUI.useExternalStorage)
				AppUI.dialogMessage = "Your device could not access the SD card!";
			else
				AppUI.dialogMessage = "Your device could not access internal memory!";
			break;
		case 4:
			AppUI.dialogMessage = "File was not found!";
			break;
		case 5:
			if (AppUI.useExternalStorage)
				AppUI.dialogMessage = "Your device could not access the SD card!";
			else
				AppUI.dialogMessage = "Your device could not access internal memory!";
			break;
		case 6:
			AppUI.dialogMessage = "Audio file is corrupted and could not be opened!";
			break;
		default:
			return;
		}
		
		(new AudioDialogFragment()).showOn(0, getSupportFragmentManager(), "MainActivity");
	}
	
	/**
	 * Works like playItemAt, but for the recording just made: it uses AppUI.audioFile as the
	 * corrected copy, AppUI.inputFile as the original and AppUI.pendingItem as the list entry, not
	 * a list position.
	 */
	public void playCurrentRecording(boolean corrected) {
		// Play button
		if (corrected) {
			File fileToPlay = AppUI.audioFile.getFile();
			if (fileToPlay.exists()) {
				// Create intent, play recording
				if (AppUI.useExternalStorage && AppUI.viewerExists) {
					try {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(fileToPlay), "audio/wav");
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						// Show dialog and playback option
						AppUI.dialogType = 7;
						
						playDialog = new AudioDialogFragment();
						playDialog.audioFile = fileToPlay;
						playDialog.showOn(0, getSupportFragmentManager(), "Play");	
					}				
				}
				else {
					AppUI.dialogType = 7;
					
					playDialog = new AudioDialogFragment();
					playDialog.audioFile = fileToPlay;
					playDialog.showOn(0, getSupportFragmentManager(), "Play");
				}
			} else {
				// A missing corrected output also deletes the input recording and removes
				// AppUI.pendingItem from the list.
				File originalFile = AppUI.inputFile.getFile();
				if (originalFile.exists())
					originalFile.delete();
				
				AppUI.fileAdapter.remove(AppUI.pendingItem);
				AppUI.fileAdapter.notifyDataSetChanged();
				
				// File was not found, remove from list
				// Show Bad request dialog
				AppUI.dialogType = 11; 
				AppUI.dialogMessage = "File was not found!";
				(new AudioDialogFragment()).showOn(0, getSupportFragmentManager(), "Play");
			}
		} 

		// Use Original button
		else {
	    	// The original copy is the recorder's input file; it is not deleted when missing, only
	    	// reported.
	    	File fileToPlay = AppUI.inputFile.getFile();
			if (fileToPlay.exists()) {
				// Create intent, play recording
				if (AppUI.useExternalStorage && AppUI.viewerExists) {
					try {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(fileToPlay), "audio/wav");
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						// There were no apps available on your device that could playback the audio!
						AppUI.dialogType = 12;
						
						playDialog = new AudioDialogFragment();
						playDialog.audioFile = fileToPlay;
						playDialog.showOn(0, getSupportFragmentManager(), "Play");						
					}
				}
				else {
					AppUI.dialogType = 12;
					
					playDialog = new AudioDialogFragment();
					playDialog.audioFile = fileToPlay;
					playDialog.showOn(0, getSupportFragmentManager(), "Play");						
				}
			} else {
				// Show Bad request dialog
				AppUI.dialogType = 11; 
				AppUI.dialogMessage = "File was not found!";
				(new AudioDialogFragment()).showOn(0, getSupportFragmentManager(), "Play");
			}
		}
		
		if (AppUI.fileAdapter.getCount() == 0) {
        	AppUI.selectionList.setVisibility(View.GONE);
        	AppUI.noFilesText.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Renames both copies to AppUI.renameTarget and updates the label. It then removes the entry
	 * at duplicateIndex from the adapter, so there is one entry fewer. Neither rename checks that the source
	 * file exists.
	 */
	public void applyRename(int duplicateIndex) {
		
		// The item is taken from the first selected position before any entry is removed, so it
		// stays the renamed item even if the list shifts.
		SortItem tempSort = AppUI.fileAdapter.getItem(AppUI.selectionList.selectedPositions.get(0));
		
		// Rename in real and original folder
		File tempCorrected = new File(AppUI.correctedFolder,  tempSort.label + ".wav");
		File tempOriginal = new File(AppUI.originalFolder,  tempSort.label + ".wav");
		tempCorrected.renameTo(new File(AppUI.correctedFolder, AppUI.renameTarget + ".wav"));
		tempOriginal.renameTo(new File(AppUI.originalFolder, AppUI.renameTarget + ".wav"));
		
		tempSort.label = AppUI.renameTarget;
		// The item at duplicateIndex is the other entry that already had the target name; it is
		// removed after the selected item's label is changed.
		AppUI.fileAdapter.remove(AppUI.fileAdapter.getItem(duplicateIndex));
		AppUI.fileAdapter.notifyDataSetChanged();
		
		AppUI.selectionList.resetSelections();

		// Check for duplicates again
		AppUI.updateNextNameNumber();
	}
	
	/**
	 * Rebuilds folders and list from storage, then shows the list or the no-files text by count;
	 * unlike onStart it also hides the text again when items exist.
	 */
	public void reloadItems() {
		AppUI.initFolders();
		AppUI.refreshList();
		
		if (AppUI.fileAdapter.getCount() == 0) {
        	AppUI.selectionList.setVisibility(View.GONE);
        	AppUI.noFilesText.setVisibility(View.VISIBLE);
        } else {
        	AppUI.selectionList.setVisibility(View.VISIBLE);
        	AppUI.noFilesText.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Dialog type 15 uses string resources for both the title and the message, not a literal
	 * message.
	 */
	public void showAdExplanation() {
		// Show ad explanation
		AppUI.dialogTitle = R.string.adExplanationTitle;
		AppUI.dialogMessageRes = R.string.adExplanationMessage;
		AppUI.dialogType = 15;

    	// Show dialog
    	(new AudioDialogFragment()).showOn(0, getSupportFragmentManager(), "MainActivity");
	}
	
	
	
	/**
	 * Each dialog is dismissed only when its shown flag is set, then dropped, so later calls skip
	 * it. The selection is always cleared, even if no dialog was open.
	 */
	private void clearSelection() {
    	if (progressDialog != null)
    		if (progressDialog.shown) {
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
    	if (playDialog != null)
    		if (playDialog.shown) {
    			playDialog.dismiss();
    			playDialog = null;
    		}
		if (extraMenuOpen) {
			AppUI.dropDownLayout.setVisibility(View.GONE);
			extraMenuOpen = false;
		}

		// Mode 0 also runs setActionMode's clearSelection on the list before resetSelections.
		setActionMode(0);

		AppUI.selectionList.resetSelections();
	}
	
	/**
	 * The dropdown and selection mode are closed so the screen comes back in the normal state.
	 */
	@Override
	public void onStop() {
		AppUI.dropDownLayout.setVisibility(View.GONE);
    	extraMenuOpen = false;

		setActionMode(0);
    	
    	// Adds the time since the matching onStart: for example, a start at 1000 ms and a stop at
    	// 61000 ms add 60000.
    	AppUI.addRecordedTime(Calendar.getInstance().getTimeInMillis() - sessionStartMillis);
		
    	super.onStop();
	}
	
	/**
	 * Set in each onStart and read in the next onStop, so each visible span is counted once.
	 */
	private long sessionStartMillis;

	@Override
	public void onStart() {
		super.onStart();
		
		sessionStartMillis = Calendar.getInstance().getTimeInMillis();
		AppUI.mainDestroyed = false;

		// AppUI.fileAdapter is read here without a null check, so onCreate must have left it set.
		if (AppUI.fileAdapter.getCount() <= 0) {
        	AppUI.selectionList.setVisibility(View.GONE);
        	AppUI.noFilesText.setVisibility(View.VISIBLE);
        }
		else {
        	AppUI.selectionList.setVisibility(View.VISIBLE);
        	AppUI.noFilesText.setVisibility(View.GONE);
		}
		
		// Load ads
		AdRequest adRequest = new AdRequest.Builder().build();
		// An ad is requested on every start, even when the ad view is hidden after removal was
		// bought.
		AppUI.adView.loadAd(adRequest);
		
		// Restart recording immediately if needed
		if (AppUI.secondsLeft > 0) {
	    	Intent recordingIntent = new Intent(this, Recording.class);
	    	startActivity(recordingIntent);
		}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds the groups cab_zero, cab_one and cab_two that
        // onPrepareOptionsMenu switches between.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    
    @Override
    public void onDestroy() {
        if (AppUI.adView != null) {
        	// The ad view is destroyed before the flag is set and before super.onDestroy().
        	AppUI.adView.destroy();
        }
        
        // The counterpart of the false set in onStart.
        AppUI.mainDestroyed = true;
        
    	super.onDestroy();
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes menu items to the same handlers as the on-screen buttons, passing a null view
        // because none of them read it; the duplicate delete and share ids come from different
        // groups.
        switch (item.getItemId()) {
        case R.id.menu_send_feedback:
        	SendFeedback(null);
            break;
        case R.id.menu_about:
        	About(null);
            break;
        case R.id.menu_help:
        	Help(null);
            break;
        case R.id.menu_settings:
        	StartSettings(null);
            break;
        case R.id.menu_add_recording:
        	StartRecording(null);
            break;
        case R.id.menu_rename:
        	EditItem(null);
            break;
        case R.id.menu_delete:
        	DeleteItems(null);
            break;
        case R.id.menu_reprocess:
        	Reprocess(null);
            break;
        case R.id.menu_play_original:
        	PlayOriginal(null);
            break;
        case R.id.menu_share:
        	Share(null);
            break;
        case R.id.menu_set_ringtone:
        	SetRingtone(null);
        	break;
        case R.id.menu_delete2:
        	DeleteItems(null);
            break;
        case R.id.menu_share2:
        	Share(null);
            break;
        default:
            // Unknown ids go to the framework, and handled ones return true below.
            return super.onOptionsItemSelected(item);
        }
        
        return true;
    }

	
	// Build menu according to action mode
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Preparing the menu closes the dropdown, so the two menus never show at once.
    	AppUI.dropDownLayout.setVisibility(View.GONE);
    	extraMenuOpen = false;

		// Exactly one group is made visible for modes 0, 1 and 2; any other mode leaves the groups
		// as they were.
		switch (actionMode) {
		case (0):
			menu.setGroupVisible(R.id.cab_zero, true);
			menu.setGroupVisible(R.id.cab_one, false);
			menu.setGroupVisible(R.id.cab_two, false);
			break;
		case (1):
			menu.setGroupVisible(R.id.cab_one, true);
			menu.setGroupVisible(R.id.cab_zero, false);
			menu.setGroupVisible(R.id.cab_two, false);
			break;
		case (2):
			menu.setGroupVisible(R.id.cab_two, true);
			menu.setGroupVisible(R.id.cab_zero, false);
			menu.setGroupVisible(R.id.cab_one, false);
			break;
		}
    	
    	// On an unsupported device the add-recording and feedback items stay hidden whatever the
    	// mode.
    	if (!AppUI.recorderReady) {
    		menu.findItem(R.id.menu_add_recording).setVisible(false);
    		menu.findItem(R.id.menu_send_feedback).setVisible(false);
    	}
    	
        return true;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Permission results are handled by PermissionManager.
    	PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    
	@Override
	protected void onActivityResult(
	        int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
	    if (AppUI.licenseClient != null && !AppUI.licenseClient.handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	/**
	 * AppUI.prepareRatePrompt runs before dialog type 13 is shown.
	 */
	public void showRatePrompt() {
		AppUI.prepareRatePrompt();
		
		// Show rate prompt
    	AppUI.dialogType = 13;
    	(new AudioDialogFragment()).showOn(0, getSupportFragmentManager(), "MainActivity");
	}
	
	public void sendFeedbackEmail() {
        try {
            // Sent straight to a mail handler without a chooser; if no app takes ACTION_SEND, the
            // catch shows a type-11 error.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");
            startActivity(emailIntent);
        }
        catch (ActivityNotFoundException anfe) {
			AppUI.dialogType = 11;
			AppUI.dialogMessage = "No email apps found!";
    		(new AudioDialogFragment()).showOn(0, getSupportFragmentManager(), "MainActivity");
    	}
	}

	/**
	 * Tries the store app's URI scheme first, then the web page of the same listing, and shows an
	 * error only when neither can be opened.
	 */
	public void openPlayStorePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app" )));
        } catch (ActivityNotFoundException e1) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
            } catch (ActivityNotFoundException e2) {
            	AppUI.dialogType = 11;
            	AppUI.dialogMessage = "Could not launch Google Play!";
        		(new AudioDialogFragment()).showOn(0, getSupportFragmentManager(), "MainActivity");
            }
        }
	}
		
	
    /**
     * Closes the dropdown before starting the Settings activity, like the other menu actions.
     */
    public void StartSettings(View v) {
  		AppUI.dropDownLayout.setVisibility(View.GONE);
  		extraMenuOpen = false;
  		
  		// Start the Settings activity
        Intent settingsIntent = new Intent(this, Settings.class);
        
        startActivity(settingsIntent);
    }

	public void startRename() {
		// The index of a clashing entry is stored in AppUI.duplicateIndex, and a clash shows the
		// overwrite dialog (type 6) without renaming anything.
		if ((AppUI. duplicateIndex = findDuplicateIndex())  > -1) {
			AppUI.dialogType = 6;
			AppUI.dialogTitle = R.string.overwriteTitle;
			AppUI.dialogMessageRes = R.string.overwriteMessage;
			(new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");
		} else {

	        SortItem tempSort = AppUI.fileAdapter.getItem(AppUI.selectionList.selectedPositions.get(0));
	        
	        // Rename in real and original folder
	        File tempCorrected = new File(AppUI.correctedFolder,  tempSort.label + ".wav");
	        File tempOriginal = new File(AppUI.originalFolder,  tempSort.label + ".wav");
	        
	        // Each copy is renamed only if it exists, so a recording with one copy missing can
	        // still be renamed.
	        if (tempCorrected.exists())
	        	tempCorrected.renameTo(new File(AppUI.correctedFolder, AppUI.renameTarget + ".wav"));
	        if (tempOriginal.exists())
	        	tempOriginal.renameTo(new File(AppUI.originalFolder, AppUI.renameTarget + ".wav"));
	        
	        tempSort.label = AppUI.renameTarget;
	        // A fresh SortItem serves as the comparator, re-sorting the list under the new label.
	        AppUI.fileAdapter.sort(new SortItem());
			AppUI.fileAdapter.notifyDataSetChanged();
			
			AppUI.selectionList.resetSelections();

			// Check for duplicates again
			AppUI.updateNextNameNumber();
		}
	}

	/**
	 * Finds the first entry other than the selected one whose label equals renameTarget, ignoring
	 * case; it returns -1 when there is none.
	 */
	private int findDuplicateIndex() {
		int total = AppUI.fileAdapter.getCount();
		int selectedPos = AppUI.selectionList.selectedPositions.get(0);
		for (int x = 0; x < total; x++) {
        	// The selected entry is skipped, so changing only the case of its own name, such as
        	// "take 1" to "Take 1", is not a clash.
        	if (x != selectedPos)
    			if (AppUI.fileAdapter.getItem(x).label.toLowerCase(Locale.ENGLISH)
    					.compareTo(AppUI.renameTarget.toLowerCase(Locale.ENGLISH)) == 0)
    				return x;
		}
		
		return -1;
	}

	public void startReprocessing() {
		// The label of the first selected item becomes the processing name, read before the
		// progress dialog appears.
		AppUI.processingName = AppUI.fileAdapter.getItem(AppUI.selectionList.selectedPositions.get(0)).label;
    	AppUI.dialogType = 2;
    	AppUI.dialogTitle = R.string.processingProgressText;
    	AppUI.dialogMessageRes = R.string.processingProgressSubText;
        progressDialog = new AudioDialogFragment();
    	// The progress dialog (type 2) cannot be cancelled by the user and is kept in
    	// progressDialog so it can be dismissed later.
    	progressDialog.setCancelable(false);
        progressDialog.showOn(0, getSupportFragmentManager(), "Progress");
		// The abort state is cleared before pitch correction starts.
		Process.clearAbort();
		Process.startPitchCorrection(0);
	}

	public void onProcessingFinished() {
    	// Acts only when both the recorder error code and Process.state are 0; otherwise the
    	// progress dialog and selection are left as they are.
    	if (com.tortatec.perfectvocal.recording.Recorder.errorCode == 0 && Process.state == 0) {
        	if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
        	}

            SortItem tempSort = AppUI.fileAdapter.getItem(AppUI.selectionList.selectedPositions.get(0));

            // Update the date shown for the reprocessed recording
            File tempCorrected = new File(AppUI.correctedFolder,  tempSort.label + ".wav");
            // The file's last-modified time is used both for the shown date and for the modified
            // field, so the sort below sees the new timestamp.
            tempSort.subtitle = "" + DateFormat.getDateTimeInstance(DateFormat.SHORT, 
                    DateFormat.SHORT).format(new Date(tempCorrected.lastModified()));
            tempSort.modified = tempCorrected.lastModified();
            
			// Play if auto play is enabled
			if (AppUI.autoPlay) {
				// Auto-play runs before the re-sort below, so the selected position still points
				// at the reprocessed item.
				playItemAt(true, AppUI.selectionList.selectedPositions.get(0));
			}

			// Re-sorting after the modified time changed may move the item, which is why the
			// selection is reset afterwards.
			AppUI.fileAdapter.sort(new SortItem());
			AppUI.fileAdapter.notifyDataSetChanged();
			
			AppUI.selectionList.resetSelections();
		}
	}
    
    /**
     * This only works with an SD card mounted. The file is added to the media store as ringtone,
     * notification and alarm audio, then made the default ringtone. Any Throwable from these calls
     * shows an error. The selection is reset on every path.
     */
    public void setAsRingtone() {
    	if (AppUI.useExternalStorage) {
    		// Takes the corrected copy of the first selected item on external storage.
    		File ringtoneFile = new File(AppUI.correctedFolder, AppUI.fileAdapter.getItem(AppUI.selectionList.selectedPositions.get(0)).label + ".wav");							
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, "Perfect Vocal");
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
			values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
			values.put(MediaStore.Audio.AudioColumns.ARTIST, getString(R.string.app_name));
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			// The content URI that the insert targets is picked from the file's path.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
			try {
				Uri newUri = getContentResolver().insert(uri, values);
				// The inserted row's URI becomes the default ringtone, through the application
				// context.
				RingtoneManager.setActualDefaultRingtoneUri(AppUI.appContext, RingtoneManager.TYPE_RINGTONE, newUri);
			} catch (Throwable t) {
				AppUI.dialogType = 11;
		    	AppUI.dialogMessage = "Ringtone could not be set!";
				(new AudioDialogFragment()).showOn(0, AppUI.mainActivity.getSupportFragmentManager(), "MainActivity");
			}
    	}
		AppUI.selectionList.resetSelections();       
    }
    
    /**
     * The text is sent to the single app package set by setPackage; if that app is missing,
     * ActivityNotFoundException leads to a type-11 error dialog.
     */
    public void shareOnFacebook() {
		try {
			startActivity(new Intent(android.content.Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "https://www.facebook.com/ExamplePage")
				.setPackage("com.facebook.katana"));
		}
		catch (ActivityNotFoundException anfe) {
			AppUI.dialogType = 11;
			AppUI.dialogMessage = "Could not launch Facebook!";
			(new AudioDialogFragment()).showOn(0, getSupportFragmentManager(), "MainActivity");
		}
	}
	
	/**
	 * Deletes the selected entries through the list, recomputes the name counter, and shows the
	 * no-files text when nothing is left.
	 */
	public void finishDeletion() { 
		AppUI.selectionList.deleteSelected();
		AppUI.updateNextNameNumber();
        if (AppUI.fileAdapter.getCount() == 0) {
        	AppUI.selectionList.setVisibility(View.GONE);
        	AppUI.noFilesText.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * hideAds and showAds change the banner and the dropdown's remove-ads entries together.
	 */
	public void hideAds() {
		hideRemoveAdsOption();
		AppUI.adView.setVisibility(View.GONE);
	}
	public void showAds() {
		showRemoveAdsOption();
		AppUI.adView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the remove-ads entry and its separator in the dropdown, looking both up by id on each
	 * call.
	 */
	public void hideRemoveAdsOption() {
	      findViewById(R.id.hiddenRemoveAdsSep).setVisibility(View.GONE);
	      findViewById(R.id.hiddenRemoveAds).setVisibility(View.GONE);
	}
	
	public void showRemoveAdsOption() {
	      findViewById(R.id.hiddenRemoveAdsSep).setVisibility(View.VISIBLE);
	      findViewById(R.id.hiddenRemoveAds).setVisibility(View.VISIBLE);
	}

}
