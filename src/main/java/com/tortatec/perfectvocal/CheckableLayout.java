package com.tortatec.perfectvocal;

import android.content.Context;
import android.graphics.Color;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list row that can be checked; a checked row is drawn highlighted.
 */
public class CheckableLayout extends RelativeLayout implements Checkable {
	private boolean checked;

	public CheckableLayout(Context context) {
		super(context);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		setBackgroundColor(checked ? Color.rgb(0x33, 0x66, 0x99) : Color.TRANSPARENT);
	}

	@Override
	public void toggle() {
		flipChecked();
	}

	/**
	 * Returns the new state.
	 */
	public boolean flipChecked() {
		setChecked(!checked);
		return checked;
	}
}
