/*
 * Handles taps on settings rows through AppUI's shared static state. It looks the row up in
 * AppUI.settingsAdapter by position. A check row updates its AppUI flag, is stored under its title
 * string and is applied at once. A choice row first fills Settings.editedRank and the AppUI dialog
 * fields (title, type, choice list, selection), then shows an AudioDialogFragment, so those fields
 * must be set before showOn is called.
 */
package com.tortatec.perfectvocal;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

/**
 * A check row (type 4) flips its setting, stores and applies it and enables the rows that depend
 * on it. A choice row (type 2) opens the dialog for its setting.
 */
class SettingsItemClickListener implements AdapterView.OnItemClickListener {
	// Title and details of each row, indexed by the row's rank.
	static final int[] TITLES = { R.string.settingsQuality, R.string.settingsTrackingStrictness, R.string.settingsDefaultKeyType,
			R.string.settingsDefaultKeyNote, R.string.settingsCorrectionRate, R.string.settingsDefaultFileName, R.string.settingsSortBy,
			R.string.settingsBackgroundProcessing, R.string.settingsPitchCorrection, R.string.settingsPitchShift,
			R.string.settingsPitchShiftAmount, R.string.settingsFormantShift, R.string.settingsFormantShiftAmount, R.string.settingsAutoPlay };
	/**
	 * Both arrays are indexed by a row's rank and must keep the same length and order; rank 1
	 * holds 0 here instead of a string id, and the long-press listener passes that 0 on as the
	 * dialog message.
	 */
	static final int[] DETAILS = { R.string.settingsQualityDetails, 0, R.string.settingsDefaultKeyTypeDetails,
			R.string.settingsDefaultKeyNoteDetails, R.string.settingsCorrectionRateDetails, R.string.settingsDefaultFileNameDetails,
			R.string.settingsSortByDetails, R.string.settingsBackgroundProcessingDetails, R.string.settingsPitchCorrectionDetails,
			R.string.settingsPitchShiftDetails, R.string.settingsPitchShiftAmountDetails, R.string.settingsFormantShiftDetails,
			R.string.settingsFormantShiftAmountDetails, R.string.settingsAutoPlayDetails };

	final Settings activity;

	SettingsItemClickListener(Settings activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SortItem item = AppUI.settingsAdapter.getItem(position);
		// A new editor is taken on every click and kept in AppUI.editor; only the check branch
		// commits it here.
		AppUI.editor = AppUI.preferences.edit();
		if (item.type == 4) {
			// The row's model is flipped first, and the check box inside the tapped view is then
			// set to match it.
			item.checked = !item.checked;
			((CheckBox) view.findViewById(3)).setChecked(item.checked);
			// A check row whose rank has no case here changes no AppUI field, but it is still
			// stored and applied below.
			switch (item.rank) {
				case 7:
					AppUI.backgroundProcessing = item.checked;
					break;
				case 8:
					AppUI.pitchCorrection = item.checked;
					// Pitch correction governs ranks 2 to 4, the key type, key note and correction
					// rate rows.
					enableRows(2, 4, item.checked);
					break;
				case 9:
					AppUI.pitchShift = item.checked;
					enableRows(10, 10, item.checked);
					break;
				case 11:
					AppUI.formantShift = item.checked;
					enableRows(12, 12, item.checked);
					break;
				case 13:
					AppUI.autoPlay = item.checked;
					break;
			}
			// The preference key is the row's localized title, e.g. rank 8 stores under the text
			// of R.string.settingsPitchCorrection; commit writes synchronously, so the value is
			// saved before applyChangedSettings runs.
			AppUI.editor.putBoolean(activity.getString(TITLES[item.rank]), item.checked);
			AppUI.editor.commit();
			AppUI.applyChangedSettings();
		} else if (item.type == 2) {
			Settings.editedRank = item.rank;
			AppUI.dialogTitle = TITLES[item.rank];
			// The default file name (rank 5) uses dialog type 3 and sets no choice list, so
			// choiceItems and selectedChoice keep what an earlier row left.
			if (item.rank == 5) {
				AppUI.dialogType = 3;
			} else {
				AppUI.dialogType = 0;
				// A choice row whose rank matches no case keeps the previous choiceItems and
				// selectedChoice.
				switch (item.rank) {
					case 0:
						AppUI.choiceItems = R.array.settingsQualityOptions;
						AppUI.selectedChoice = AppUI.quality;
						break;
					case 2:
						AppUI.choiceItems = R.array.settingsKeyTypeOptions;
						AppUI.selectedChoice = AppUI.keyType;
						break;
					case 3:
						AppUI.choiceItems = R.array.settingsKeyNoteOptions;
						AppUI.selectedChoice = AppUI.keyNote;
						break;
					case 4:
						AppUI.choiceItems = R.array.settingsCorrectionRateOptions;
						AppUI.selectedChoice = AppUI.correctionRate;
						break;
					case 6:
						AppUI.choiceItems = R.array.settingsSortByOptions;
						AppUI.selectedChoice = AppUI.sortBy;
						break;
					case 10:
						AppUI.choiceItems = R.array.settingsPitchShiftAmountOptions;
						AppUI.selectedChoice = AppUI.pitchShiftAmount;
						break;
					case 12:
						AppUI.choiceItems = R.array.settingsFormantShiftAmountOptions;
						AppUI.selectedChoice = AppUI.formantShiftAmount;
						break;
				}
			}
			(new AudioDialogFragment()).showOn(2, activity.getSupportFragmentManager(), "Settings");
		}
	}

	/* Enables or disables the choice rows whose rank lies in first..last */
	private void enableRows(int first, int last, boolean enabled) {
		// Rows are matched by rank rather than list position, and only choice rows change; check
		// rows in the range stay enabled. notifyDataSetChanged redraws the list with the new
		// states.
		for (int i = 0; i < AppUI.settingsAdapter.getCount(); i++) {
			SortItem row = AppUI.settingsAdapter.getItem(i);
			if (row.type == 2 && row.rank >= first && row.rank <= last) row.enabled = enabled;
		}
		AppUI.settingsAdapter.notifyDataSetChanged();
	}
}
