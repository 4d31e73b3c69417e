/*
 * Caches the four views of a type 0 file row for reuse.
 */
package com.tortatec.perfectvocal;

import android.widget.TextView;

class ItemViewHolder {
	CheckableLayout row;
	TextView titleView;
	TextView subtitleView;
	TextView extraView;
}
