package com.tortatec.perfectvocal;

import java.util.Comparator;

/**
 * Item that can be sorted
 */
public class SortItem implements Comparator {
	
	/**
	 * Constructor
	 */
	public SortItem() {
		//EMPTY
	}
	
	/**
	 * Group constructor
	 * @param textRes Text resource
	 */
	public SortItem(int textRes) {
		// AppUI.appResources must be set before any resource-based constructor runs.
		this.label = AppUI.appResources.getString(textRes);
		type = 1;
	}
	
	/**
	 * Button constructor
	 * @param textRes Text resource
	 * @param subTextRes Subtext resource
	 * @param rank Setting index
	 * @param enabled Enabled
	 */
	public SortItem(int textRes, int subTextRes, int rank, boolean enabled) {
		type = 2;
		this.label = AppUI.appResources.getString(textRes);
		this.subtitle = AppUI.appResources.getString(subTextRes);
		this.rank = rank;
		this.enabled = enabled;
	}
	
	/**
	 * Check button constructor
	 * @param textRes Text resource
	 * @param subTextRes Subtext resource
	 * @param checked Checked
	 * @param rank Setting index
	 */
	public SortItem(int textRes, int subTextRes, boolean checked, int rank) {
		type = 4;
		this.label = AppUI.appResources.getString(textRes);
		this.subtitle = AppUI.appResources.getString(subTextRes);
		this.checked = checked;
		this.rank = rank;
	}
	
	/**
	 * Item constructor
	 * @param icon Icon resource
	 * @param label Label
	 * @param subtitle Subtitle
	 * @param duration Duration text
	 * @param modified Time last modified
	 * @param fileSize File size in bytes
	 */
	public SortItem(int icon, String label, String subtitle, String duration, long modified, long fileSize) {
		// Plain items are type 0 and start unchecked.
		this.icon = icon;
		this.label = label;
		this.subtitle = subtitle;
		this.duration = duration;
		this.modified = modified;
		this.type = 0;
		this.checked = false;
		this.fileSize = fileSize;
	}
	
	/**
	 * Mode 0/1 sorts by label ascending/descending, 2/3 by time modified and 4/5 by file size the same way.
	 * Any other mode returns 0, so all items compare equal. Labels must be non-null in modes 0 and
	 * 1.
	 */
	public int compareByMode(SortItem o1, SortItem o2) {
		int result = 0;
		if (AppUI.sortBy == 0) {
			result = o1.label.compareTo(o2.label);
		} else if (AppUI.sortBy == 1) {
			result = o2.label.compareTo(o1.label);
		} else if (AppUI.sortBy == 2) {
			if (o1.modified > o2.modified) {
				result = 1;
			} else if (o1.modified == o2.modified) {
				result = 0;
			} else {
				result = -1;
			}
		} else if (AppUI.sortBy == 3) {
			if (o1.modified > o2.modified) {
				result = -1;
			} else if (o1.modified == o2.modified) {
				result = 0;
			} else {
				result = 1;
			}
		} else if (AppUI.sortBy == 4) {
			if (o1.fileSize > o2.fileSize) {
				result = 1;
			} else if (o1.fileSize == o2.fileSize) {
				result = 0;
			} else {
				result = -1;
			}
		} else if (AppUI.sortBy == 5) {
			if (o1.fileSize > o2.fileSize) {
				result = -1;
			} else if (o1.fileSize == o2.fileSize) {
				result = 0;
			} else {
				result = 1;
			}
		}
		return result;
	}
	
	/**
	 * Compare items
	 */
	@Override
	public int compare(Object o1, Object o2) {
		SortItem i1 = (SortItem)o1;
		SortItem i2 = (SortItem)o2;
		// The comparator holds no state of its own; AppUI.sortBy is read on every call. Anything
		// other than a SortItem throws ClassCastException.
		return i1.compareByMode(i1, i2);
	}
	public int icon;
	/**
	 * Item Label
	 */
	public String label;
	
	/**
	 * Item duration text
	 */
	public String duration;
	
	/**
	 * Item Subtitle
	 */
	public String subtitle;
	
	public long fileSize;
	
	/**
	 * Time last modified
	 */
	public long modified;
	
	/**
	 * Checked when applicable
	 */
	public boolean checked;
	
	/**
	 * Rank relative to list of items.
	 */
	public int rank;
	
	/**
	 * Whether a button row is enabled.
	 */
	public boolean enabled;
	
	/**
	 * Item Type
	 * 0 = standard
	 * 1 = group
	 * 2 = button
	 * 4 = check button
	 */
	public int type;
}
