/*
 * Turns a mailto link into an Android SENDTO intent. The part before '?' becomes the recipient
 * URI, and the subject and body parameters become intent extras; links without the mailto: prefix
 * are ignored.
 */
package com.renralia.joshige.tenka.en.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MailHelper{
	
	// メール関連
    public static final String MAIL_REQUEST = "mailto:";
    public static final String MAIL_PARAM_SUBJECT = "subject=";
    public static final String MAIL_PARAM_BODY = "body=";

	Context mContext = null;
	
	public MailHelper(Context context){
		mContext = context;
	}
	
	public boolean checkMailUrl(String in_url){
		if(in_url.startsWith(MAIL_REQUEST)) {
			return true;
		}else{
			return false;
		}
	}
	
	public void startMail(String in_url){
		
		if(in_url.startsWith(MAIL_REQUEST)) {
		
			String toMail 	 = in_url;
			String subject 	 = "";
			String msg 	 = "";
			
			// '?'以降のsubject/bodyパラメータを分離する
			int paramIndex = in_url.indexOf('?');
			// Without a '?', the whole URL is the recipient URI and both subject and body stay
			// empty.
			if(-1 != paramIndex){				
				String allParam = "";
				String[] split_params;
				
				toMail 	 = in_url.substring(0 , in_url.indexOf('?'));
				allParam = in_url.substring(in_url.indexOf('?') + 1, in_url.length());
				
				// Only subject= and body= are read, values pass through without decoding, and a
				// later duplicate overwrites an earlier one. Example: subject=Hi&body=Yo gives
				// subject Hi and body Yo.
				if(-1 != allParam.indexOf('&')){
					split_params = allParam.split("&");
					for(int i = 0; i < split_params.length; i ++){
						if(split_params[i].startsWith(MAIL_PARAM_SUBJECT)){
							subject = split_params[i].substring(MAIL_PARAM_SUBJECT.length() , split_params[i].length());
						}else if(split_params[i].startsWith(MAIL_PARAM_BODY)){
							msg = split_params[i].substring(MAIL_PARAM_BODY.length(), split_params[i].length());
						}
					}		
				}else{
					if(allParam.startsWith(MAIL_PARAM_SUBJECT)){
						subject = allParam.substring(MAIL_PARAM_SUBJECT.length() , allParam.length());
					}else if(allParam.startsWith(MAIL_PARAM_BODY)){
						msg = allParam.substring(MAIL_PARAM_BODY.length(), allParam.length());
					}			
				}
			}
			
			// メール起動
			Uri uri=Uri.parse(toMail);
			
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	        intent.putExtra(Intent.EXTRA_TEXT, msg);
	        // startActivity throws ActivityNotFoundException when no app handles SENDTO for this
	        // URI.
	        mContext.startActivity(intent);
		}
	}
	
}
