/*
 * Holds one permission's name and its granted flag.
 */
package com.tortatec.perfectvocal;

import android.content.pm.PackageManager;

public class Permission {
	public String name;
	public boolean granted;

	public Permission(String permissionName) {
		this.name = permissionName;
		this.granted = false;
	}
	
	/**
	 * Returns true only when a grant turns granted from false to true; a denial clears granted and
	 * returns false.
	 */
	public boolean handleResult(int resultCode) {
		boolean ret = false;//a change has not occurred
		if (resultCode == PackageManager.PERMISSION_GRANTED) {
			if (!granted) {
				granted = true;
				ret = true;//a change has occurred
			}
		} else {
			granted = false;
		}
		return ret;
	}
	
	public boolean matches(String name) {
		return this.name.compareTo(name) == 0;
	}
	
}
