/*
 * Keeps the app's three permissions as static Permission objects. initPermissions creates them and
 * reads their current grant state, and it must run before onRequestPermissionsResult, which
 * matches each result by name and updates the flag. A new storage grant reloads the activity, a
 * new accounts grant starts licensing if ready, and a new audio grant only sets the flag. Both
 * request methods ask with request code 0, and the result handler ignores the code.
 */
package com.tortatec.perfectvocal;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public abstract class PermissionManager {
	
	/**
	 * Initializes all permissions used by this app
	 */
	public static void initPermissions() {
		recordAudioPermission = new Permission(Manifest.permission.RECORD_AUDIO);
		storagePermission = new Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		accountsPermission = new Permission(Manifest.permission.GET_ACCOUNTS);
		
		checkGranted(recordAudioPermission);
		checkGranted(storagePermission);
		checkGranted(accountsPermission);
	}
	public static Permission recordAudioPermission;
	public static Permission storagePermission;
	public static Permission accountsPermission;
	
	/**
	 * Results are paired with names by index. Any exception ends the loop silently and leaves
	 * later results unapplied, including the null fields left when initPermissions has not run.
	 */
	public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		try {
			for (int i = 0; i < grantResults.length; ++i) {
				String p = permissions[i];
				if (recordAudioPermission.matches(p)) {
					recordAudioPermission.handleResult(grantResults[i]);
				} else if (storagePermission.matches(p)) {
					if (storagePermission.handleResult(grantResults[i])) {
						AppUI.reloadActivity();
					}
				} else if (accountsPermission.matches(p)) {
					if (accountsPermission.handleResult(grantResults[i])) {
						AppUI.initLicensingIfReady();
					}
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	public static void requestPermission(Activity activity, Permission permission) {
		ActivityCompat.requestPermissions(activity, new String[]{ permission.name }, 0);
	}
	public static void requestPermissions(Activity activity, Permission[] permissions) {
		String[] names = new String[permissions.length];
		for (int i = 0; i < permissions.length; ++i) {
			names[i] = permissions[i].name;
		}
		ActivityCompat.requestPermissions(activity, names, 0);
	}
	
	private static void checkGranted(Permission permission) {
		permission.granted = ContextCompat.checkSelfPermission(AppUI.appContext, permission.name) == PackageManager.PERMISSION_GRANTED;
	}
}
