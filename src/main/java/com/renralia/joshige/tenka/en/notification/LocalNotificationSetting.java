/*
 * Holds whether local notifications are enabled, combining a site flag read from a settings text
 * file with a user flag kept in SharedPreferences; isValid needs both. The single instance is
 * created when the class loads and reads both flags then. If the site flag is off at that moment,
 * it cancels every tagged alarm. The user flag is changed through setAppSetting, which saves it at
 * once.
 */
package com.renralia.joshige.tenka.en.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.reader.AssetReader;
import com.renralia.joshige.tenka.en.reader.LocalReader;
import com.renralia.joshige.tenka.en.reader.TextLineReader;

public class LocalNotificationSetting {

	private static LocalNotificationSetting instance = new LocalNotificationSetting();

	private boolean isValidForSite = false;
	private boolean isValidForApp = false;

	private LocalNotificationSetting() {
		isValidForSite = setSiteSetting();
		isValidForApp = loadAppSetting();

		// サーバーでオフに設定されている場合は、登録を解除する
		if (!isValidForSite) {
			LocalNotificationCanceler canceler = new LocalNotificationCanceler();;
			canceler.cancelAllLocalNotification();
		}
	}
	
	public static LocalNotificationSetting getInstance() {
		return instance;
	}
	

	private boolean setSiteSetting() {

		final String settingFileName = App.getInstance().getString(R.string.setting_file);

		LocalReader localReader = new LocalReader(settingFileName);
		// A local copy of the settings file wins over the bundled asset.
		if (localReader.isFileExist()) {
			return readConfFile(localReader);
		} else {
			AssetReader assetReader = new AssetReader(settingFileName);
			return readConfFile(assetReader);
		}

	}
	
	private boolean readConfFile(TextLineReader reader) {
		
		String localPushFlagString = "";
		
		// A line counts when it starts with the local_push resource prefix, and the text left
		// after removing that prefix must be exactly "1". The first such line returns true; a read
		// error or no matching line yields false.
		for (String strLine: reader) {
			try {

				if (strLine.startsWith(App.getInstance().getString(R.string.local_push))) {
					localPushFlagString = strLine.replace(App.getInstance().getString(R.string.local_push), "");
				}

				if (localPushFlagString.equals("1")) {
					return true;
				}

			} catch (Exception ex) {
				break;
			}
		}

		return false;
	}

	public boolean isAppSetting() {
		return isValidForApp;
	}
	
	public void setAppSetting(boolean flag) {
		isValidForApp = flag;
		LocalNotificationSetting.getInstance().saveAppSetting();
	}

	public boolean isValid() {
		return isValidForApp && isValidForSite;
	}

	public void saveAppSetting() {
		SharedPreferences appPref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_local_push), Context.MODE_PRIVATE);
		SharedPreferences.Editor appPrefEditor = appPref.edit();
		appPrefEditor.putBoolean(App.getInstance().getString(R.string.preference_key_local_push_flag), isValidForApp);
		// commit writes synchronously, so the stored value is current before this returns.
		appPrefEditor.commit();
	}

	private boolean loadAppSetting() {
		SharedPreferences appPref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_local_push), Context.MODE_PRIVATE);
		// With no stored value the user flag defaults to on.
		return appPref.getBoolean(App.getInstance().getString(R.string.preference_key_local_push_flag), true);
	}

}
