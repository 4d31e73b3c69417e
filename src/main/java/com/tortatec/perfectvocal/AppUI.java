/*
 * Holds the app's process-wide state in static fields and ties together stored preferences,
 * storage folders, the recordings list, the audio processor settings and the ad-removal purchase.
 * onCreate runs the startup chain: it sets the processing constants, then loadPreferences (which
 * ends in applySettings), then initFolders, then loadAccounts, and finally matches the stored
 * purchase payload against the accounts. Later, setupStorage and loadFileList fill fileAdapter
 * from correctedFolder, and addRecording and updateNextNameNumber keep it sorted and track the
 * next free default name. The save* snapshot fields record what was last sent to Process, so
 * applyChangedSettings can send only the values that changed. Counters and flags are written back
 * to preferences through the shared editor field.
 */
package com.tortatec.perfectvocal;

import billing.AdClient;
import billing.AdListener;
import billing.LicenseCallback;
import billing.LicenseClient;
import licensing.LicenseListener;
import billing.PurchaseListener;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortatec.perfectvocal.recording.Recorder;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUI extends Application implements LicenseCallback
{
	public static LinearLayout singleSelectionItems;
	public static LinearLayout multiSelectionItems;
	public static ListView placeholderList;
	public static FileAdapter fileAdapter;
	public static TextView noFilesText;
	public static TextView sendFeedbackText;
	public static TextView sendFeedbackSeparator;
	public static RelativeLayout fakeActionBar;
	public static RelativeLayout fakeCab;
	public static RelativeLayout dropDownLayout;
	public static ImageView cabExtraImage;
	public static String lastSavedName;
	/**
	 * Next free number to append to defaultFileName; kept current by updateNextNameNumber.
	 */
	public static int selection;
	public static String lastFolderName;
	public static TextView selectedCountText;
	public static AdView adView;
	public static Recording recordingActivity;
	public static boolean pb;
	public static ImageButton addButton;
	public static Chronometer recordTimer;
	public static TextView clipLabel;
	public static Button recordButton;
	public static int nextNameNumber;
	public static WavBuffer inputFile;
	public static WavBuffer audioFile;
	public static WavBuffer outputFile;
	public static boolean canShareFacebook;
	/**
	 * Mirrors the preference "INT_SEC_LEFT"; setSecondsLeft writes both together.
	 */
	public static int secondsLeft;
	public static long recordedTime;
	public static boolean voiceComm;
	/**
	 * Read from "PREVIOUS_SD_PATH": a negative value makes initFolders probe storage again, 0 and
	 * 1 select one of two external paths, and any other value selects internal storage.
	 */
	public static int storageChoice;
	public static int recordCount;
	/**
	 * Once this reaches 2, record counting and rating prompts stop; updateLikeCount(true) sets it
	 * to 10.
	 */
	public static int likeCount;
	public static boolean topMostWindow;
	public static boolean storageFailed;
	public static LicenseClient licenseClient;
	public static AdClient adClient;
	public static String accountHash;
	public static String androidIdHash;
	public static boolean newInstall;
	private static boolean accountsLoaded;
	/**
	 * Version code from resources; a stored "VERSION" that differs marks the install as updated.
	 */
	private static int settingsVersion;
	/**
	 * The save* fields hold the values last pushed to Process; applyChangedSettings compares the
	 * live fields against them.
	 */
	private static boolean saveBackgroundProcessing;
	private static int saveQuality;
	private static int saveTrackingStrictness;
	private static boolean savePitchCorrection;
	private static int saveKeyType;
	private static int saveKeyNote;
	private static int saveCorrectionRateIndex;
	/**
	 * Maps the correctionRate index to the value passed to Process: index 0..4 gives 0, 25, 50,
	 * 100 or 200.
	 */
	private static int[] correctionRateValues;
	private static boolean savePitchShift;
	private static int savePitchShiftAmount;
	private static boolean saveFormantShift;
	public static Settings settingsScreen;
	public static boolean settingsShown;
	public static SharedPreferences.Editor editor;
	public static SharedPreferences preferences;
	public static int interruptType;
	public static int outLen;
	public static int outPos;
	public static int outCount;
	public static Drawable inputBackground;
	public static int iconResId;
	public static ListView settingsListView;
	public static FileAdapter settingsAdapter;
	public static boolean backgroundProcessing;
	public static int quality;
	public static int trackingStrictness;
	public static boolean pitchCorrection;
	public static int keyType;
	public static int keyNote;
	public static int correctionRate;
	public static boolean pitchShift;
	public static int pitchShiftAmount;
	public static boolean formantShift;
	public static int formantShiftAmount;
	public static boolean autoPlay;
	public static String defaultFileName;
	public static int sortBy;
	public static boolean updated;
	private static int saveFormantShiftAmount;
	private static boolean saveAutoPlay;
	private static String saveDefaultFileName;
	private static int saveSortBy;
	/**
	 * Stays null until onCreate has matched the stored payload; isAdRemovalPurchased treats null
	 * as not purchased.
	 */
	static Boolean adRemovalPurchased;
	/**
	 * Encrypted purchase payload read from preference "LOAD" and checked by matchesAccount.
	 */
	private static String loadedFileName;
	public static boolean recorderReady;
	public static boolean useExternalStorage;
	public static boolean viewerExists;
	public static boolean canShareAudio;
	public static int frameBits;
	public static int channelCount;
	public static int sampleRate;
	public static int overlapBits;
	public static String processingName;
	public static File externalFolder;
	public static File internalFolder;
	public static File rootFolder;
	public static File correctedFolder;
	public static File originalFolder;
	public static Context appContext;
	public static Resources appResources;
	public static SortItem pendingItem;
	public static AppUI appInstance;
	public static MainActivity mainActivity;
	public static boolean mainDestroyed;
	public static ImageButton settingsButton;
	public static SelectableListView selectionList;
	public static ArrayList sharedSelections;
	public static LinearLayout hiddenActionBarItems;
	public static WavBuffer player;
	public static String renameTarget;
	public static int duplicateIndex;
	public static int dialogType;
	public static int dialogTitle;
	public static int dialogMessageRes;
	public static String dialogMessage;
	public static int choiceItems;
	public static int selectedChoice;
	public static boolean pendingRefresh;
	public static boolean recordingDestroyed;
	public static boolean settingsDestroyed;

	/**
	 * The ad listener is shared by the whole app; the license listener receives the inventory
	 * results from onLicenseCheck.
	 */
	static AdListener adListener = new CompletionListener();
	static LicenseListener licenseListener = new ResultCallback();
	private static PurchaseListener purchaseListener = new PurchaseQueryListener();

	/* Falls back to internal storage if the corrected folder cannot be created, then loads the file list */
	public static void setupStorage() throws Exception
	{
		// mkdirs returns false when the folder already exists, so isDirectory tells "already
		// there" apart from "could not create".
		if (!correctedFolder.mkdirs() && !correctedFolder.isDirectory())
		{
			useExternalStorage = false;
			correctedFolder = new File(internalFolder, "/Corrected/");
			originalFolder = new File(internalFolder, "/Original/");
			rootFolder = internalFolder;
			// Internal storage is the last fallback, so the caller gets an exception instead of a
			// list backed by no folder.
			if (!correctedFolder.mkdirs() && !correctedFolder.isDirectory()) throw new Exception("Problem with internal storage");
		}

		// The adapter has to exist before loadFileList, which clears it and fills it.
		fileAdapter = new FileAdapter(appContext, android.R.layout.simple_list_item_1);
		loadFileList();
	}

	public static void addRecordedTime(final long time)
	{
		recordedTime += time;
	}

	/* Starts the ad removal purchase with the encrypted account list as payload */
	public static void requestAdRemoval(final android.support.v4.app.FragmentActivity activity)
	{
		final String hash = getAccountHash();
		// An empty payload means encryption failed, so no purchase flow starts; 10001 is the
		// request code passed with the flow.
		if ((hash != null) && (hash.length() != 0)) licenseClient.launchPurchaseFlow(activity, "ad_removal", 10001, AppUI.purchaseListener, hash);
	}

	public static void addRecording(File f)
	{
		storageFailed = false;
		final DateFormat simpledateformat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		final String date = simpledateformat.format(new Date(f.lastModified()));
		// Takes the first 44 bytes as the WAV header and two bytes per sample. A file of 5,733,044
		// bytes gives 5,733,000 >> 1 = 2,866,500 samples, and 2,866,500 / 44,100 = 65, shown as
		// "1:05". The division is integer, so adding 0.5 never rounds up.
		final int totalTime = (int)Math.floor(((f.length() - 44) >> 1) / AppUI.sampleRate + 0.5D);
		final int minutes = totalTime / 60;
		final int seconds = totalTime - minutes * 60;
		String time;
		// Pads the seconds to two digits, so 62 seconds shows as "1:02".
		if (seconds < 10) 
		{
			time = minutes + ":0" + seconds;
		} else time = minutes + ":" + seconds;
		// Drops the four-character extension from the name to form the label.
		pendingItem = new SortItem(R.drawable.ic_music_icon, f.getName().substring(0, f.getName().length() - 4), date, time, f.lastModified(), f.length());
		
		// Storage is built on first use; if it fails, storageFailed is set and the recording is
		// not added to the list.
		if (fileAdapter == null)
		{
			try
			{
				setupStorage();
			} catch (Exception ex) {
				storageFailed = true;
				return;
			}
		}
		if (pendingItem != null) 
		{
			fileAdapter.add(pendingItem);
			// Re-sorts after every insert and then recomputes the next free name, because the new
			// label may take that number.
			fileAdapter.sort(new SortItem());
			updateNextNameNumber();
		}
	}

	/*
	 * Stores the like counter: set to 10 when flag is true,
	 * otherwise increased by one
	 */
	public static void updateLikeCount( final boolean flag)
	{
		// Both branches write "LIKE" and commit at once, so the value survives a process restart.
		if (flag)
		{
			editor = preferences.edit();
			likeCount = 10;
			editor.putInt("LIKE", likeCount);
			editor.commit();
		} else 
		{
			editor = preferences.edit();
			likeCount++;
			editor.putInt("LIKE", likeCount);
			editor.commit();
		}
	}

	public static boolean hasShareTarget(final int mode)
	{
		boolean flag = false;
		// Mode 0 asks whether any app can view audio/wav, mode 1 whether any can receive it
		// through ACTION_SEND, and mode 2 whether a text share can be handled by the package named
		// below; any other mode gives false.
		switch(mode)
		{
			case 0: {
					final PackageManager packagemanager = appContext.getPackageManager();
					final Intent intentEditAudio = new Intent();
					intentEditAudio.setAction(Intent.ACTION_VIEW);
					intentEditAudio.setType("audio/wav");
					final List list = packagemanager.queryIntentActivities(intentEditAudio, PackageManager.MATCH_DEFAULT_ONLY);
					if(list.size() > 0) flag = true;
					break;
				}
			case 1: {
					final PackageManager packagemanager = appContext.getPackageManager();
					final Intent intentShareAudio = new Intent(Intent.ACTION_SEND);
					intentShareAudio.setType("audio/wav");
					final java.util.List list = packagemanager.queryIntentActivities(intentShareAudio, PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() > 0) flag = true;
					break;
				}
			case 2: {
					final PackageManager packagemanager = appContext.getPackageManager();
					final Intent intentFacebookShare = new Intent(Intent.ACTION_SEND);
					intentFacebookShare.setType("text/plain");
					final java.util.List list = packagemanager.queryIntentActivities(intentFacebookShare, PackageManager.MATCH_DEFAULT_ONLY);
					final int size = list.size();
					if (size > 0) 
					{
						for (int i = 0; i < size; i++)
						if (((ResolveInfo) list.get(i)).activityInfo.packageName.contains("com.facebook.katana")) return true;
						return flag;
					}
					break;
				}
			default:
				return flag;
		}
		return flag;
	}

	private static boolean containsString(String as[], final String s1)
	{
		int i = 0;
		boolean flag = false;
		while (i < as.length) 
		{
			// Exact match by compareTo; a substring does not match.
			if (as[i].compareTo(s1) == 0)
			{
				flag = true;
				break;
			}
			i++;
		}
		return flag;
	}

	/* Reloads the file list if the adapter exists */
	public static void refreshList()
	{
		if (fileAdapter != null) loadFileList();
	}

	public static void setSecondsLeft(final int n)
	{
		editor = preferences.edit();
		secondsLeft = n;
		editor.putInt("INT_SEC_LEFT", secondsLeft);
		editor.commit();
	}

	/* Applies all current settings to the processor */
	public static void applySettings()
	{
		// Records every value as sent and pushes all of them, so the snapshots and the processor
		// agree after this call. correctionRateValues must already be set, and correctionRate must
		// be 0..4 (the default 1 sends 25).
		saveBackgroundProcessing = backgroundProcessing;
		saveQuality = quality;
		Process.SetQuality(saveQuality);
		saveTrackingStrictness = trackingStrictness;
		Process.SetTrackingStrictness(saveTrackingStrictness);
		savePitchCorrection = pitchCorrection;
		if (savePitchCorrection)
		{
			// The processor takes booleans as 1 or 0.
			Process.SetPitchCorrection(1);
		} else Process.SetPitchCorrection(0);
		saveKeyType = keyType;
		Process.SetKeyType(saveKeyType);
		saveKeyNote = keyNote;
		Process.SetKeyNote(saveKeyNote);
		saveCorrectionRateIndex = correctionRate;
		Process.SetCorrectionRate(correctionRateValues[saveCorrectionRateIndex]);
		savePitchShift = pitchShift;
		if (savePitchShift)
		{
			Process.SetPitchShift(1);
		} else Process.SetPitchShift(0);
		savePitchShiftAmount = pitchShiftAmount;
		Process.SetPitchShiftAmount(savePitchShiftAmount);
		saveFormantShift = formantShift;
		if (saveFormantShift)
		{
			Process.SetFormantShift(1);
		} else Process.SetFormantShift(0);
		saveFormantShiftAmount = formantShiftAmount;
		Process.SetFormantShiftAmount(saveFormantShiftAmount);
		saveAutoPlay = autoPlay;
		saveDefaultFileName = defaultFileName;
		saveSortBy = sortBy;
		// The list is re-sorted only when it exists, because this also runs at startup, before
		// storage is set up.
		if(fileAdapter != null)
		{
			updateNextNameNumber();
			fileAdapter.sort(new SortItem());
			fileAdapter.notifyDataSetChanged();
		}
	}
	
	static void saveLoadedFile(final String s1)
	{
		editor = preferences.edit();
		// Stores the encrypted purchase payload under the same key that onCreate reads into
		// loadedFileName.
		editor.putString("LOAD", s1);
		editor.commit();
	}
	
	static private String emailExtractor(final String s1)
	{
		// Cuts off the mail domain tested here and everything after it; other addresses are kept
		// whole.
		if(s1.contains("@gmail.com")) return s1.substring(0, s1.indexOf("@gmail.com"));
		return s1;
	}
	
	/**
	 * Sends to Process only the settings that differ from their snapshots and updates each
	 * snapshot as it goes.
	 */
	public static void applyChangedSettings()
	{
		if (backgroundProcessing != saveBackgroundProcessing)
		{
			saveBackgroundProcessing = backgroundProcessing;
		}
		if (quality != saveQuality)
		{
			saveQuality = quality;
			Process.SetQuality(saveQuality);
		}
		if (trackingStrictness != saveTrackingStrictness)
		{
			saveTrackingStrictness = trackingStrictness;
			Process.SetTrackingStrictness(saveTrackingStrictness);
		}
		if (pitchCorrection != savePitchCorrection)
		{
			savePitchCorrection = pitchCorrection;
			if (savePitchCorrection)
			{
				Process.SetPitchCorrection(1);
			} else Process.SetPitchCorrection(0);
		}
		if (keyType != saveKeyType)
		{
			saveKeyType = keyType;
			Process.SetKeyType(saveKeyType);
		}
		if (keyNote != saveKeyNote)
		{
			saveKeyNote = keyNote;
			Process.SetKeyNote(saveKeyNote);
		}
		if (correctionRate != saveCorrectionRateIndex)
		{
			saveCorrectionRateIndex = correctionRate;
			Process.SetCorrectionRate(correctionRateValues[saveCorrectionRateIndex]);
		}
		if (pitchShift != savePitchShift)
		{
			savePitchShift = pitchShift;
			if (savePitchShift)
			{
				Process.SetPitchShift(1);
			} else Process.SetPitchShift(0);
		}
		if (pitchShiftAmount != savePitchShiftAmount)
		{
			savePitchShiftAmount = pitchShiftAmount;
			Process.SetPitchShiftAmount(savePitchShiftAmount);
		}
		if (formantShift != saveFormantShift)
		{
			saveFormantShift = formantShift;
			if (saveFormantShift)
			{
				Process.SetFormantShift(1);
			} else Process.SetFormantShift(0);
		}
		if (formantShiftAmount != saveFormantShiftAmount)
		{
			saveFormantShiftAmount = formantShiftAmount;
			Process.SetFormantShiftAmount(saveFormantShiftAmount);
		}
		if (autoPlay != saveAutoPlay)
		{
			saveAutoPlay = autoPlay;
		}
		// compareTo needs defaultFileName to be non-null; a new base name changes which numbers
		// are taken.
		if (defaultFileName.compareTo(saveDefaultFileName) != 0)
		{
			saveDefaultFileName = defaultFileName;

			// recompute duplicates
			if(fileAdapter != null) updateNextNameNumber();
		}

		// A new sort order needs a re-sort and a view refresh, even though no items changed.
		if (sortBy != saveSortBy)
		{
			saveSortBy = sortBy;
			fileAdapter.sort(new SortItem());
			fileAdapter.notifyDataSetChanged();
		}
	}
	
	/* Finds the first free number for the default file name */
	public static void updateNextNameNumber()
	{
		// Sorts the labels and removes each match so that later passes scan fewer entries. The
		// outer loop repeats until a pass finds nothing, because labels sort as text. With "Track
		// 1" to "Track 10" present, the first pass reaches 10 after "Track 10" has already been
		// passed, and the second pass moves it to 11.
		int count = fileAdapter.getCount();
		final ArrayList list = new ArrayList();
		nextNameNumber = 1;
			
		for(int i = 0; i < count; i++) list.add(fileAdapter.getItem(i).label);
		Collections.sort(list);
		
		int lastNumber = 0;
		while (lastNumber != nextNameNumber)
		{
			lastNumber = nextNameNumber;
			int j = 0;
			while (j < count)
			{
				if (((String)list.get(j)).compareTo(defaultFileName + " " + nextNameNumber) == 0)
				{
					nextNameNumber++;
					list.remove(j);
					count--;
				} else j++;
			}
		}
	}

	static boolean matchesAccount(final String s1)
	{
		String s2 = "";
		int i = 0;
		try
		{
			// Any decode or decrypt failure leaves s2 empty, which is then treated as no match.
			s2 = AesCodec.decrypt(AesCodec.decodeFromString(s1));
		} catch(Exception ex) {};

		if (s2 == "") return false;
		try
		{
			// Both sides are lists separated by "|"; a match on any account entry, or else on
			// androidIdHash, counts as purchased. Any exception during the check gives false.
			String[] authHash = accountHash.split("\\|");
			String split[] = s2.split("\\|");

			for(; i < authHash.length; i++)
				if (containsString(split, authHash[i])) return true;

			return containsString(split, androidIdHash);
		} catch (Exception ex) {
			return false;
		}
	}
	
	/* Increases counter of number of recordings have been made */
	public static void incrementRecordCount()
	{
		// Counting stops once the user has liked, which also stops the rating prompts that depend
		// on recordCount.
		if (likeCount < 2)
		{
			editor = preferences.edit();
			recordCount++;
			editor.putInt("numRec", recordCount);
			editor.commit();
		}
	}

	/*
	 * Check if a SD card exists. If so, add folders in this location.
	 * Otherwise, add files to the internal memory.
	 */
	public static void initFolders()
	{
		// In the probe branch this becomes the stored choice: 0 for the first path, 1 for the
		// fallback path, -1 when neither accepts a test file.
		int storagePath = 1;
		if (storageChoice < 0)
		{
			editor = preferences.edit();
			boolean internalStorage;
			externalFolder = new File(Environment.getExternalStorageDirectory(), "/Perfect Vocal/");
			//attempt to create test file on external storage
			try
			{
				// Writing a test file proves the path can be written; a path that merely exists
				// would not.
				WavBuffer.createTestFile(externalFolder);
				storagePath = 0;
				internalStorage = false;
			} catch (IOException ex) {
				externalFolder = new File("/mnt/sdcard/Perfect Vocal/");
				internalStorage = true;
				try
				{
					WavBuffer.createTestFile(externalFolder);
					internalStorage = false;
				} catch (IOException ex1) {
					storagePath = -1;
				}
			}
				
			//check for test file and delete if exists
			File test = new File(externalFolder, "test.wav");
			// The probe's test file is removed whether or not it was created.
			if (test != null && test.exists())
			{
				test.delete();
			}
			
			//get app internal storage
			internalFolder = appInstance.getFilesDir();
			// The internal folder is set up on every path, because each fallback below relies on
			// it.
			internalFolder.mkdirs();
			
			//check if external directories exist and are available
			if (!internalStorage)
			{
				// Even after a successful probe, the media has to be mounted and the folder has to
				// be a directory before external storage is used.
				useExternalStorage = isSdCardMounted();
				if (useExternalStorage)
				{
					if (externalFolder.isDirectory())
					{
						viewerExists = hasShareTarget(0);
						correctedFolder = new File(externalFolder, "/Corrected/");
						originalFolder = new File(externalFolder, "/Original/");
						rootFolder = externalFolder;
					} else {
						useExternalStorage = false;
						correctedFolder = new File(internalFolder, "/Corrected/");
						originalFolder = new File(internalFolder, "/Original/");
						rootFolder = internalFolder;
					}
				} else {
					correctedFolder = new File(internalFolder, "/Corrected/");
					originalFolder = new File(internalFolder, "/Original/");
					rootFolder = internalFolder;
				}
			} else {
				correctedFolder = new File(internalFolder, "/Corrected/");
				originalFolder = new File(internalFolder, "/Original/");
				rootFolder = internalFolder;
			}
			// Saves the result so later starts skip the probe, unless the result was -1, which
			// makes the next start probe again.
			editor.putInt("PREVIOUS_SD_PATH", storagePath);
			editor.commit();
		} else {
			// In this branch storagePath serves as a flag: the two known choices leave it at 1
			// (try external), and any other value sets 0 (internal only).
			switch(storageChoice)
			{
				case 0:
					externalFolder = new File(Environment.getExternalStorageDirectory(), "/Perfect Vocal/");
					externalFolder.mkdirs();
					break;
				case 1:
					externalFolder = new File("/mnt/sdcard/Perfect Vocal/");
					externalFolder.mkdirs();
					break;
				default:
					storagePath = 0;
					break;
			}
			//get app internal storage
			internalFolder = appInstance.getFilesDir();
			internalFolder.mkdirs();
			
			if (storagePath != 0)
			{
				useExternalStorage = isSdCardMounted();
				if (useExternalStorage)
				{
					if (externalFolder.isDirectory())
					{
						viewerExists = hasShareTarget(0);
						correctedFolder = new File(externalFolder, "/Corrected/");
						originalFolder = new File(externalFolder, "/Original/");
						rootFolder = externalFolder;
					} else {
						useExternalStorage = false;
						correctedFolder = new File(internalFolder, "/Corrected/");
						originalFolder = new File(internalFolder, "/Original/");
						rootFolder = internalFolder;
					}
				} else {
					useExternalStorage = false;
					correctedFolder = new File(internalFolder, "/Corrected/");
					originalFolder = new File(internalFolder, "/Original/");
					rootFolder = internalFolder;
				}
			} else {
				useExternalStorage = false;
				correctedFolder = new File(internalFolder, "/Corrected/");
				originalFolder = new File(internalFolder, "/Original/");
				rootFolder = internalFolder;
			}
		}
	}

	/* Returns true when the record count reaches a prompt threshold */
	public static boolean shouldPromptRating()
	{
		// Prompts only at exactly 8 or exactly 100 recordings, and only while likeCount is below
		// 2.
		return (likeCount < 2) && ((recordCount == 8) || (recordCount == 100));
	}
	
	public static boolean canShowAd()
	{
		// Needs a like count above zero and more than 120000 added through addRecordedTime since
		// the last reset.
		return (likeCount > 0) && (recordedTime > 120000);
	}
	
	/* Reset the recorded time */
	public static void resetElapsed()
	{
		recordedTime = 0;
	}

	/* Returns true if the stored license matches one of the accounts */
	public static boolean isAdRemovalPurchased()
	{
		if (adRemovalPurchased == null) return false;
		return adRemovalPurchased.booleanValue();
	}

	public static void initLicensing()
	{
		// Without the accounts permission no purchase payload can be built, so only the ad UI is
		// updated.
		if(!PermissionManager.accountsPermission.granted) updateMainUi();
		else {
			loadAccounts();
			// Each call creates a new client and starts its setup; the setup listener continues
			// the license flow.
			licenseClient = new LicenseClient(appInstance, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
			licenseClient.startSetup(new BillingSetupListener());
		}
	}

	public static void reloadActivity()
	{
		// Acts only while the main activity is alive, so a destroyed activity is not touched.
		if ((mainActivity != null) && !mainDestroyed) mainActivity.reloadItems();
	}

	public static void initLicensingIfReady()
	{
		if ((mainActivity != null) && !mainDestroyed) initLicensing();
	}
	
	/* Facebook may have been installed or removed since the start */
	public static void prepareRatePrompt()
	{
		canShareFacebook = hasShareTarget(2);
	}

	public static void updateActivity()
	{
		if (mainActivity != null) mainActivity.showAdExplanation();
	}

	private static boolean isSdCardMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/* Loads the file names into a list */
	private static void loadFileList()
	{
		// Clears first so a reload never leaves duplicates; an empty or unreadable folder leaves
		// the list empty and nextNameNumber unchanged.
		fileAdapter.clear();
		File[] list = correctedFolder.listFiles();

		if (list != null && list.length > 0)
		{
			final DateFormat simpledateformat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			for (int i = 0; i < list.length; i++)
			{
				// Accepts only regular files whose last four characters are ".wav", in any letter
				// case.
				if (list[i].isFile() && list[i].getName().substring(list[i].getName().length() - 4).toLowerCase(Locale.ENGLISH).compareTo(".wav") == 0)
				{
					final String date = simpledateformat.format(new Date(list[i].lastModified()));
					final int totalTime = (int)Math.floor(((list[i].length() - 44) >> 1) / AppUI.sampleRate + 0.5D);
					final int minutes = totalTime / 60;
					final int seconds = totalTime - minutes * 60;
					String time;
					if (seconds < 10)
					{
						time = minutes + ":0" + seconds;
					} else time = minutes + ":" + seconds;
					fileAdapter.add(new SortItem(R.drawable.ic_music_icon, list[i].getName().substring(0, list[i].getName().length() - 4), date, time, list[i].lastModified(), list[i].length()));
				}
			}
			fileAdapter.sort(new SortItem());
			fileAdapter.notifyDataSetChanged();
			updateNextNameNumber();
		}
	}
	
	private static void loadPreferences()
	{
		preferences = appContext.getSharedPreferences("com.tortatec.perfectvocal.global", Context.MODE_PRIVATE);
		newInstall = false;
		boolean firstRun = false;
		
		// An empty preference set means first run; a version mismatch only marks the install as
		// updated and keeps the stored values.
		if (preferences.getAll().isEmpty())
		{
			updated = true;
			newInstall = true;
			firstRun = true;
		} else if (preferences.getInt("VERSION", 0) != settingsVersion) {
			updated = true;
		}

		if (firstRun)
		{
			editor = preferences.edit();
			backgroundProcessing = true;
			quality = 2;
			trackingStrictness = 0;
			pitchCorrection = true;
			keyType = 0;
			keyNote = 0;
			correctionRate = 1;
			pitchShift = false;
			pitchShiftAmount = 15;
			formantShift = false;
			formantShiftAmount = 12;
			autoPlay = true;
			defaultFileName = appContext.getString(R.string.defaultFileName);
			sortBy = 3;
			nextNameNumber = 1;
			recordCount = 0;
			likeCount = 0;
			// -2 is negative, so the first initFolders call probes the storage.
			storageChoice = -2;
			voiceComm = true;
			secondsLeft = 0;
			loadedFileName = "";
			editor.putBoolean(appContext.getString(R.string.settingsBackgroundProcessing), backgroundProcessing);	
			editor.putInt(appContext.getString(R.string.settingsQuality), quality);
			editor.putInt(appContext.getString(R.string.settingsTrackingStrictness), trackingStrictness);
			editor.putBoolean(appContext.getString(R.string.settingsPitchCorrection), pitchCorrection);
			editor.putInt(appContext.getString(R.string.settingsDefaultKeyType), keyType);
			editor.putInt(appContext.getString(R.string.settingsDefaultKeyNote), keyNote);
			editor.putInt(appContext.getString(R.string.settingsCorrectionRate), correctionRate);
			editor.putBoolean(appContext.getString(R.string.settingsPitchShift), pitchShift);
			editor.putInt(appContext.getString(R.string.settingsPitchShiftAmount), pitchShiftAmount);
			editor.putBoolean(appContext.getString(R.string.settingsFormantShift), formantShift);
			editor.putInt(appContext.getString(R.string.settingsFormantShiftAmount), formantShiftAmount);
			editor.putBoolean(appContext.getString(R.string.settingsAutoPlay), autoPlay);
			// Every default is written at once, so later starts take the read branch below.
			editor.putString(appContext.getString(R.string.settingsDefaultFileName), appContext.getString(R.string.defaultFileName));
			editor.putInt(appContext.getString(R.string.settingsSortBy), 3);
			editor.putInt("VERSION", settingsVersion);
			editor.putInt("LIKE", likeCount);
			editor.putInt("numRec", recordCount);
			editor.putInt("PREVIOUS_SD_PATH", storageChoice);
			editor.putBoolean("VOICE_COMM", voiceComm);
			editor.putInt("INT_SEC_LEFT", secondsLeft);
			editor.putString("LOAD", loadedFileName);
			editor.commit();
		} else 
		{
			// The fallbacks repeat the first-run defaults, so keys missing after an update get the
			// same values as a new install.
			backgroundProcessing = preferences.getBoolean(appContext.getString(R.string.settingsBackgroundProcessing), true);
			quality = preferences.getInt(appContext.getString(R.string.settingsQuality), 2);
			trackingStrictness = preferences.getInt(appContext.getString(R.string.settingsTrackingStrictness), 0);
			pitchCorrection = preferences.getBoolean(appContext.getString(R.string.settingsPitchCorrection), true);
			keyType = preferences.getInt(appContext.getString(R.string.settingsDefaultKeyType), 0);
			keyNote = preferences.getInt(appContext.getString(R.string.settingsDefaultKeyNote), 0);
			correctionRate = preferences.getInt(appContext.getString(R.string.settingsCorrectionRate), 1);
			pitchShift = preferences.getBoolean(appContext.getString(R.string.settingsPitchShift), false);
			pitchShiftAmount = preferences.getInt(appContext.getString(R.string.settingsPitchShiftAmount), 15);
			formantShift = preferences.getBoolean(appContext.getString(R.string.settingsFormantShift), false);
			formantShiftAmount = preferences.getInt(appContext.getString(R.string.settingsFormantShiftAmount), 12);
			autoPlay = preferences.getBoolean(appContext.getString(R.string.settingsAutoPlay), true);
			defaultFileName = preferences.getString(appContext.getString(R.string.settingsDefaultFileName), appContext.getString(R.string.defaultFileName));
			sortBy = preferences.getInt(appContext.getString(R.string.settingsSortBy), 3);
			likeCount = preferences.getInt("LIKE", 0);
			recordCount = preferences.getInt("numRec", 0);
			storageChoice = preferences.getInt("PREVIOUS_SD_PATH", -2);
			voiceComm = preferences.getBoolean("VOICE_COMM", true);
			secondsLeft = preferences.getInt("INT_SEC_LEFT", 0);
			loadedFileName = preferences.getString("LOAD", "");

			if (updated)
			{
				editor = preferences.edit();
				editor.putInt("VERSION", settingsVersion);
				editor.commit();
			}
			nextNameNumber = 1;
		}

		// Pushes the loaded values to the processor and sets the save* snapshots.
		applySettings();
	}
	
	private static void loadAccounts()
	{
		// Once loaded, the list is reused for the life of the process; nothing loads until the
		// permission is granted.
		if (accountsLoaded) return;
		
		if (PermissionManager.accountsPermission.granted)
		{
			// Joins the names of the accounts of the queried type with "|", stopping before the
			// string would grow past 130 characters; with no account the fixed value "android_id"
			// is used.
			final Account[] accounts = AccountManager.get(appInstance).getAccountsByType("com.google");
			if (accounts.length > 0)
			{
				accountHash = emailExtractor(accounts[0].name);
				for (int i = 1; i < accounts.length; i++)
				{
					String email = emailExtractor(accounts[i].name);
					if ((email.length() + accountHash.length() + 1) > 130) return;
					
					accountHash += "|" + email;
				}
			} else accountHash = "android_id";
			accountsLoaded = true;
		}

	}
	
	private static String getAccountHash()
	{
		loadAccounts();
		
		String s = "";
		try
		{
			// Returns an empty string if encryption fails; requestAdRemoval checks for that.
			s = AesCodec.encodeToString(AesCodec.encrypt(accountHash));
		} catch (Exception ex) {}
		return s;
	}
	
	/* Shows or removes the ad view depending on the purchase state */
	static void updateMainUi()
	{
		if(mainActivity != null)
		{
			if(isAdRemovalPurchased())
			{
				mainActivity.hideAds();
			} else {
				mainActivity.showAds();
				// Hides the remove-ads option without the accounts permission, because the
				// purchase needs the account payload.
				if(!PermissionManager.accountsPermission.granted) mainActivity.hideRemoveAdsOption();
			}
		}
	}
	
	@Override
	public void onLicenseCheck()
	{
		try {
			// Inventory results go to licenseListener; a failure to start the query is ignored.
			licenseClient.queryInventory(licenseListener);
		} catch (Exception ex) {}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		resetElapsed();
		accountsLoaded = false;
		interruptType = -1;
		// appInstance and appContext have to be set first: the preference, storage and account
		// code below all read them.
		appInstance = this;
		appContext = getApplicationContext();
		appResources = getResources();
		PermissionManager.initPermissions();
		canShareFacebook = hasShareTarget(2);
		settingsVersion = appResources.getInteger(R.integer.versionCode);
		frameBits = 11;
		channelCount = 1;
		sampleRate = 44100;
		overlapBits = 3;
		saveDefaultFileName = "";
		// Has to be set before loadPreferences, whose applySettings indexes into this array.
		AppUI.correctionRateValues = new int[] { 0, 25, 50, 100, 200 };
		adRemovalPurchased = null;
		
		// Preferences come before initFolders (which reads storageChoice and uses the editor), and
		// accounts come before matchesAccount (which reads accountHash).
		AppUI.loadPreferences();
		AppUI.initFolders();
		AppUI.loadAccounts();
		adRemovalPurchased = matchesAccount(loadedFileName);
		
		AppUI.inputFile = new WavBuffer();
		AppUI.audioFile = new WavBuffer();
		AppUI.outputFile = new WavBuffer();
		AppUI.player = new WavBuffer();
		Recorder.reset();
		// recorderReady records whether the recorder initialized, so callers can check before
		// recording.
		AppUI.recorderReady = Recorder.initialize();
		
		AppUI.canShareAudio = hasShareTarget(1);
		Process.InitialSetup();
		// The overlap and power values come from the bit constants set above.
		Process.SetOverlap(overlapBits);
		Process.SetPower(frameBits);
		
		AppUI.storageFailed = false;
	}
}
