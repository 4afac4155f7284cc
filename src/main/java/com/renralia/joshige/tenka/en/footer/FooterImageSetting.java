/*
 * Holds one footer image entry (file name and update time as read from JSON) and derives a display
 * URL and a cache-busting query string from them. getFileName prefixes a site base URL chosen by
 * the debug_flag resource, getBaseFileName strips the directory and extension, and
 * getDatetimeParam turns updateAt into a datatime parameter whose separator depends on the URL
 * that getFileName returns.
 */
package com.renralia.joshige.tenka.en.footer;

import android.net.Uri;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.UriWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class FooterImageSetting {

	private String fileName;	// JsonKey[file_name]
	private String updateAt;	// JsonKey[update_at]

	public String getFileName() {
		if( StringUtils.isEmpty(this.fileName) ) {
			return "";
		}

		String baseUrl;
		if (App.getInstance().getString(R.string.debug_flag).equals("1")) {
			baseUrl = App.getInstance().getString(R.string.site_test_url);
		} else {
			baseUrl = App.getInstance().getString(R.string.site_url);
		}

		// The base URL is added only when UriWrapper.containsPath does not find it in the stored
		// name, so a value that already carries it is returned unchanged.
		if( !UriWrapper.containsPath(this.fileName, baseUrl) ) {
			return baseUrl + this.fileName;
		}

		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName	= fileName;
	}

	// ベースファイル名を返却
	public String getBaseFileName() {
		if( StringUtils.isEmpty( this.fileName ) ) {
			return "";
		}

		// For "img/foot.png" the dot is at 8 and the slash at 3, giving substring(4, 8) = "foot";
		// with no slash startIndex is -1, so the cut starts at 0.
		int endIndex		= this.fileName.lastIndexOf('.');
		int startIndex		= this.fileName.lastIndexOf('/');

		// 拡張子がついていない場合は全文字返却
		if( endIndex == -1 ) {
			return this.fileName;
		} else if ( endIndex == 0 ) {
			return this.fileName;
		}

		return this.fileName.substring(startIndex+1, endIndex);
	}

	public String getUpdateAt() {
		if( StringUtils.isEmpty(this.updateAt) ) {
			return "";
		}
		return this.updateAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt	= updateAt;
	}

	// Unix時間のクエリパラメータを返却
	public String getDatetimeParam() {
		// updateAt無いときは空文字
		if( StringUtils.isEmpty( this.getUpdateAt() ) ) {
			return "";
		}

		String dateTimeKey	= "datatime";
		String baseDateStr	= "";
		String result		= "";

		// Strict parsing in the device's default time zone means an out-of-range field or any
		// other layout fails, and the method then returns an empty string instead of a parameter.
		final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DATE_FORMAT.setLenient(false);

		try {
			Date d	= DATE_FORMAT.parse(this.getUpdateAt());
			baseDateStr	= dateTimeKey + "=" + d.getTime();
		} catch (ParseException e) {
			//エラーの場合は空文字
			baseDateStr	= "";
		}

		if (!StringUtils.isEmpty(baseDateStr)) {
			// クエリパラメータの付与
			String addParamKey	= getAddParamKey(this.getFileName());
			result				= addParamKey+baseDateStr;
		}

		return result;
	}

	// queryパラメータがすでにあるか判断し付け足し用文字列を返す
	private String getAddParamKey(String fileName) {

		// 既存判断メソッドGetQueryでnullだったときはクエリー無し
		// 既存のクエリーあるときは&をつける
		if(Uri.parse(fileName).getQuery() != null) {
			return "&";
		}

		return "?";
	}
}
