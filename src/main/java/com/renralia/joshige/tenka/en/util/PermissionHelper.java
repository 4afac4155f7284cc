/*
 * Chooses which runtime permissions to request and which message to show, based on the SDK level.
 * It also reads grant results by request code, and passes the chosen permissions with the current
 * activity to PermissionManager.
 */
package com.renralia.joshige.tenka.en.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renralia.joshige.common.permission.PermissionManager;
import com.renralia.joshige.tenka.en.App;

public class PermissionHelper {
	public static String PERMISSION_ANNOUNCE = "Please go to your device settings and grant storage access in order to play this app.";
	public static String PERMISSION_ANNOUNCE_33 = "Please grant \"Photos and videos\" access in your device settings in order to play this app.";
	/**
	 * Both storage permissions are used below API 33; from API 33 the list is empty.
	 */
	public static final String[] PermissionsRequiresApi31 = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	// No permissions are requested on API 33 and later
	public static final String[] PermissionsRequiresApi33 = new String[]{
	};


	public static boolean isCheckPermissionDenied(int[] grantResults, int requestCode){
		boolean isDenied = true;
		switch (requestCode){
			case 1:
				// Request code 1 needs both of the first two results granted, matching the two
				// storage permissions, and code 2 needs the first. Other codes are never reported
				// as denied. grantResults must hold that many entries, or indexing throws.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
						grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					isDenied = false;
				}
				break;
			case 2:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					isDenied = false;
				}
				break;
			default:{
				isDenied = false;
			}
		}
        return isDenied;
	}

	public static boolean isNotPermissionGranted(){
		return PermissionManager.isCheckPermission(App.getActivity(), getArrayPermission());
	}

	public static String[] getArrayPermission(){
		// The same SDK check in getPermissionText keeps the message consistent with the permission
		// list chosen here.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			return PermissionsRequiresApi33;
		}else{
			return PermissionsRequiresApi31;
		}
	}

	public static String getPermissionText(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			return PERMISSION_ANNOUNCE_33;
		}else{
			return PERMISSION_ANNOUNCE;
		}
	}
}
