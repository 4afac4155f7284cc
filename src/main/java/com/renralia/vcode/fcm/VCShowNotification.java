/*
 * Builds and posts one expandable BigTextStyle notification that opens an activity of the calling
 * app when tapped. Blank inputs fall back to app metadata or resources: the target activity,
 * ticker, title and large icon. The small icon and accent color always come from resources. On API
 * 26 and up it posts to channel "general_1", which must already be registered, for example by
 * VCRegisterNotificationChannel. The shorter overload passes an empty reserve id.
 */
package com.renralia.vcode.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

/**
 * 通知表示処理クラス
 *
 */
public class VCShowNotification
{
	/** ログタグ */
	private static final String TAG = "ShowNotification";
	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private VCShowNotification()
	{
		// 呼び出し不要
	}
	
	/**
	 * 通知表示(BigTextStyle)
	 * @param context Context(Activity)
	 * @param packageName パッケージ名
	 * @param className クラス名
	 * @param title 通知タイトル
	 * @param iconId 通知に表示するicon表示ID
	 * @param ticker ステータスバーに表示するテキスト
	 * @param text 通知テキスト
	 * @param reserveId 予約ID
	 * @param id 通知ID
	 * @param autoCancel 自動クリア
	 */
	public static void sendNotify(Context context, String packageName, String className, String title,
            int iconId, String ticker, String text, String reserveId, int id, boolean autoCancel)
	{
		VCLogger.debug(TAG,"sendNotify BigTextStyle -- start");

		// Null or empty text posts nothing and skips the end log.
		if(isEmpty(text))
		{
			return;
		}

		//Activityとして起動する
		Intent intent = new Intent();

		// A package name starts from that package's launch intent. The class name set below
		// replaces its component either way, and setClassName resolves it against the context's
		// own package.
		if (!isEmpty(packageName))
		{
			intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		}

		if(!isEmpty(className))
		{
			intent.setClassName(context, className);
		}
		else
		{
			// Without a class name, the RETURN_ACTIVITY metadata is used, defaulting to
			// com.renralia.plugin.MainActivity.
			className = VCResourceUtil.loadMetaData(context, "com.renralia.vcode.fcm.RETURN_ACTIVITY", "com.renralia.plugin.MainActivity");
			intent.setClassName(context, className);
		}

		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The started activity can read these extras to tell that it came from a notification, and
		// with which reserve id.
		intent.putExtra("notification", true);

		//予約IDをIntentにセットする。
		intent.putExtra("reserve_id", reserveId);

		// Android 12対応 フラグ変更
		PendingIntent contentIntent;
		// API 31 and up requires a mutability flag. The notification id doubles as the request
		// code, so with FLAG_UPDATE_CURRENT a later call with the same id and target replaces the
		// extras of the earlier pending intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Android12以上の場合
			contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			// Android12未満の場合
			contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		NotificationCompat.Builder builder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//Android 8 以上の場合は、channelIdを設定する
			String channelId = "general_1";
			builder = new NotificationCompat.Builder(context, channelId);
		} else {
			builder = new NotificationCompat.Builder(context);
		}	
		builder.setContentIntent(contentIntent);

		if(isEmpty(ticker))
		{
			String notice = "通知を受け取りました";
			ticker = VCResourceUtil.loadMetaData(context, "com.renralia.vcode.fcm.NOTIFICATION_MESSAGE", notice);
		}

		VCLogger.debug(TAG,"Ticker :" + ticker);
		builder.setTicker(ticker);

		if(isEmpty(title))
		{
			title = VCResourceUtil.getAppNameString(context);
		}

		VCLogger.debug(TAG,"Title :" + title);
		builder.setContentTitle(title);
		
		VCLogger.debug(TAG,"Message :" + text);
		builder.setContentText(text);
		
		// 通知アイコンの指定がなければメタデータのアイコンを使用する
		VCLogger.debug(TAG,"iconId(Before) :" + iconId);
		// Only the large icon uses the passed iconId. A value of 0 looks up the metadata icon name
		// (default app_icon) for the bitmap, and iconId is then reassigned to the push_icon small
		// icon.
		if(iconId == 0)
		{
			String appIconName = "app_icon";
			appIconName = VCResourceUtil.loadMetaData(context, "com.renralia.vcode.fcm.NOTIFICATION_APP_ICON_NAME", appIconName);
			iconId = VCResourceUtil.getSmallIconID(context, appIconName);
		}
		VCLogger.debug(TAG,"iconId(After)  :" + iconId);

		// 通知アイコンに使用するドローイングを取得
		Bitmap bmp =
				BitmapFactory.decodeResource(context.getResources(),iconId);
		int colorID = VCResourceUtil.getColorID(context, "notice_icon_background");
		builder.setColor(ContextCompat.getColor(context, colorID));
		String smallIconName = "push_icon";
		smallIconName = VCResourceUtil.loadMetaData(context, "com.renralia.vcode.fcm.NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAME", smallIconName);
		iconId = VCResourceUtil.getSmallIconID(context, smallIconName);
		builder.setSmallIcon(iconId);
		builder.setLargeIcon(bmp);
		
		// サウンドやバイブレーションを設定する(音・バイブレーション・LED)
		builder.setWhen(System.currentTimeMillis());
		// The sound, vibration and lights defaults are all set only when VIBRATE is granted;
		// otherwise none of them are.
		if(isPermissionGranted(context, android.Manifest.permission.VIBRATE))
		{
			builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
		}
		builder.setAutoCancel(autoCancel);

		// The style attaches to the builder, so building through it yields the builder's
		// notification, with the full text shown when expanded.
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
		bigTextStyle.bigText(text);
		bigTextStyle.setBigContentTitle(title);

		NotificationManager notification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A later notify with the same id replaces this notification instead of adding another.
		notification.notify(id, bigTextStyle.build());

		VCLogger.debug(TAG,"sendNotify BigTextStyle -- end");
	}
	
	/**
	 * 通知表示
	 * @param context Context(Activity)
	 * @param packageName パッケージ名
	 * @param className クラス名
	 * @param title 通知タイトル
	 * @param iconId 通知に表示するicon表示ID
	 * @param ticker ステータスバーに表示するテキスト
	 * @param text 通知テキスト
	 * @param id 通知ID
	 * @param autoCancel 自動クリア
	 */
	public static void sendNotify(Context context, String packageName, String className, String title,
			int iconId, String ticker, String text, int id, boolean autoCancel)
	{
		sendNotify(context, packageName, className, title, iconId, ticker,text, "", id, autoCancel);
	}
	
	/**
	 * 文字列空判定
	 * @param str 判定対象文字列
	 * @return true:null または文字列長0, false:null または文字列長0 以外
	 */
	private static boolean isEmpty(String str)
	{
		if(str == null || str.length() == 0)
		{
			return true;
		}
		else
		{
			return false;
		}	
	}	

	/**
	 * 権限付与ずみチェック
	 * @param context Context
	 * @param permission 権限名
	 * @return boolean trueのとき権限あり
	 */
	private static boolean isPermissionGranted(Context context, String permission)
	{
		// The result stays false when the check throws, and the log then names the exception's
		// cause.
		String logMsg = "is not granted:" + permission;
		boolean result = false;
		try
		{
			if(ContextCompat.checkSelfPermission(context, permission)
					== PackageManager.PERMISSION_GRANTED)
			{
				logMsg = "is granted:" + permission;
				result = true;
			}
		}
		catch(Exception e)
		{
			logMsg = "is permission granted exception:" + e.getCause().toString();
		}
		VCLogger.debug(TAG,logMsg);
		return result;
	}
}
