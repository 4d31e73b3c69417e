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
	 * @param subTextColor Subtext color
	 * @param buttonRes Flag
	 */
	public SortItem(int textRes, int subTextRes, int subTextColor, boolean buttonRes) {
		type = 2;
		this.label = AppUI.appResources.getString(textRes);
		this.subtitle = AppUI.appResources.getString(subTextRes);
		// The subtext colour is kept in rank.
		this.rank = subTextColor;
		this.flagged = buttonRes;
	}
	
	/**
	 * Check button constructor
	 * @param textRes Text resource
	 * @param subTextRes Subtext resource
	 * @param checked Checked
	 * @param subTextColor Color item
	 */
	public SortItem(int textRes, int subTextRes, boolean checked, int subTextColor) {
		type = 4;
		this.label = AppUI.appResources.getString(textRes);
		this.subtitle = AppUI.appResources.getString(subTextRes);
		this.enabled = checked; //enabled == checked
		this.rank = subTextColor;
	}
	
	/**
	 * Item constructor
	 * @param path Index
	 * @param label Label
	 * @param subtitle Subtitle
	 * @param icon Path
	 * @param size Size
	 * @param dur Length
	 */
	public SortItem(int path, String label, String subtitle, String icon, long size, long dur) {
		// The first argument is stored as index and icon as path. Plain items are type 0 and start
		// unchecked.
		this.index = path;
		this.label = label;
		this.subtitle = subtitle;
		this.path = icon;
		this.size = size;
		this.type = 0;
		this.enabled = false;
		this.length = dur;
	}
	
	/**
	 * Mode 0/1 sorts by label ascending/descending, 2/3 by size and 4/5 by length the same way.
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
			if (o1.size > o2.size) {
				result = 1;
			} else if (o1.size == o2.size) {
				result = 0;
			} else {
				result = -1;
			}
		} else if (AppUI.sortBy == 3) {
			if (o1.size > o2.size) {
				result = -1;
			} else if (o1.size == o2.size) {
				result = 0;
			} else {
				result = 1;
			}
		} else if (AppUI.sortBy == 4) {
			if (o1.length > o2.length) {
				result = 1;
			} else if (o1.length == o2.length) {
				result = 0;
			} else {
				result = -1;
			}
		} else if (AppUI.sortBy == 5) {
			if (o1.length > o2.length) {
				result = -1;
			} else if (o1.length == o2.length) {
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
	public int index;
	/**
	 * Item Label
	 */
	public String label;
	
	/**
	 * Item Path
	 */
	public String path;
	
	/**
	 * Item Subtitle
	 */
	public String subtitle;
	
	public long length;
	
	/**
	 * Item Size
	 */
	public long size;
	
	/**
	 * Checked when applicable
	 */
	public boolean enabled;
	
	/**
	 * Rank relative to list of items.
	 */
	public int rank;
	
	/**
	 * Flag for extra meta-data.
	 */
	public boolean flagged;
	
	/**
	 * Item Type
	 * 0 = standard
	 * 1 = group
	 * 2 = button
	 * 4 = check button
	 */
	public int type;
}
