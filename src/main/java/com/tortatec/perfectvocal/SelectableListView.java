/*
 * List view for selecting several recordings. A toggle flips a CheckableLayout row, adds or
 * removes the row's position in a list shared through AppUI.sharedSelections, and mirrors the
 * state in the adapter item's checked flag. deleteSelected turns the stored positions into items,
 * deletes each item's .wav file from the corrected and original folders, removes the items from
 * the adapter and clears the positions.
 */
package com.tortatec.perfectvocal;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class SelectableListView extends ListView {
	public ArrayList<Integer> selectedPositions;
	
	public SelectableListView(Context context) {
		super(context);
		setSelector(AppUI.placeholderList.getSelector());
		if (AppUI.sharedSelections == null) AppUI.sharedSelections = new ArrayList();
		// Every instance uses the same list from AppUI, so a selection outlives any single view.
		selectedPositions = AppUI.sharedSelections;
	}

	/**
	 * Returns 0, 1 or 2 for none, one or several positions selected after the toggle has been
	 * applied.
	 */
	public int toggleSelection(int position, View view) {
		CheckableLayout cl = (CheckableLayout) view;
		boolean result = cl.flipChecked();
		if (result) {
			selectedPositions.add(position);
			AppUI.fileAdapter.getItem(position).checked = true;
		} else {
			// The Object cast removes the value rather than the element at that index. For [5, 2],
			// removing position 2 leaves [5].
			selectedPositions.remove((Object) position);
			AppUI.fileAdapter.getItem(position).checked = false;
		}
		AppUI.fileAdapter.notifyDataSetChanged();
		if (selectedPositions.size() == 0) {
			return 0;
		} else if (selectedPositions.size() == 1) {
			return 1;
		} else {
			return 2;
		}
	}
	
	/**
	 * Unchecks every adapter item but leaves selectedPositions as it is; resetSelections clears
	 * that list.
	 */
	public void clearSelection() {
		int total = AppUI.fileAdapter.getCount();
		for (int i = 0; i < total; i++) {
			SortItem atIndex = AppUI.fileAdapter.getItem(i);
			if (atIndex.checked) atIndex.checked = false;
		}
		AppUI.fileAdapter.notifyDataSetChanged();
	}
	
	public void resetSelections() {
		selectedPositions.clear();
	}
	
	public void deleteSelected() {
		int newCount = 0;
        int posCount = selectedPositions.size();
        int total = AppUI.fileAdapter.getCount();
        SortItem[] selectedItems = new SortItem[posCount];
        for (int i = 0; i < posCount; i++) {
            int pos = (Integer) selectedPositions.get(i);
            // Positions outside the adapter's range are skipped, so newCount can be smaller than
            // posCount and the end of the array stays null.
            if (pos >= 0 && pos < total) {
                selectedItems[newCount] = AppUI.fileAdapter.getItem(pos);
                newCount++;
            }
        }
		// Delete files
		for (int i = 0; i < newCount; i++) {
            // The label plus ".wav" is deleted from the corrected folder if it exists. The file of
            // the same name in the original folder is deleted in both branches.
            File file = new File(AppUI.correctedFolder, new StringBuilder(String.valueOf(selectedItems[i].label)).append(".wav").toString());
            if (file.exists()) {
                file.delete();
                File originalFile = new File(AppUI.originalFolder, new StringBuilder(String.valueOf(selectedItems[i].label)).append(".wav").toString());
                if (originalFile.exists()) {
                    originalFile.delete();
                }
            } else {
                File originalFile = new File(AppUI.originalFolder, new StringBuilder(String.valueOf(selectedItems[i].label)).append(".wav").toString());
                if (originalFile.exists()) {
                    originalFile.delete();
                }
            }
		}
		// Remove list items
		for (int i = 0; i < newCount; i++) {
            // Items are collected before any removal, because removing while reading positions
            // would shift the positions that come later.
            AppUI.fileAdapter.remove(selectedItems[i]);
		}
		resetSelections();
        AppUI.fileAdapter.notifyDataSetChanged();
	}
}
