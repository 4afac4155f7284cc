/*
 * Schedules or cancels stamina-recovery notifications from a URL's query string. setLocalPush acts
 * only when the URL has a "?" and names the recovery-interval parameter. setLocalPushRecovery
 * reads the interval in seconds, then tries the first-season and then the second-season character
 * parameter, acting on the first one present. The MessageReader loaded in the constructor supplies
 * the message list, character id and heroine name used to build the text.
 */
package com.renralia.joshige.tenka.en.notification;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;

import java.util.ArrayList;

public class LocalNotificationSetterFromUrl {
	
	private static final String LOCAL_PUSH_HEROIN_NAME = "[HEROIN_NAME]";
	
	private MessageReader messageReader = new MessageReader();

	public LocalNotificationSetterFromUrl() {
		messageReader.localPushMessageFileRead();
	}

	public void setLocalPush(String url) {

		int index = url.indexOf("?");

		if (index != -1) {
			// The substring keeps the leading "?" and everything after it.
			String parameter = url.substring(index);

			if (url.indexOf(App.getInstance().getString(R.string.stamina_recovery_interval_param)) != -1) {
				setLocalPushRecovery(parameter);
			}
		}
	}

	private void setLocalPushRecovery(String parameter) {

		int interval = 0;
		// A missing or non-numeric interval becomes 0, which leads to canceling below rather than
		// scheduling.
		String intervalStr = new JsgCommonHelper(App.getInstance()).get_parameter(parameter, App.getInstance().getString(R.string.stamina_recovery_interval_param));

		if (!intervalStr.equals("")) {

			try {
				interval = Integer.valueOf(intervalStr);
			} catch (Exception e) {
				interval = 0;
			}
		}

		if (setStaminaRecoveryNotification(
				interval,
				parameter,
				App.getInstance().getString(R.string.original_chara_id_param),
				messageReader.getOriginalRecoveryList(),
				LocalNotificationTag.FIRST_SEASON_STAMINA_RECOVERY
		)
		) {
			// Only one season is handled per URL; the second is tried only when the first season's
			// parameter is absent.
			return;
		}

		if (setStaminaRecoveryNotification(
				interval,
				parameter,
				App.getInstance().getString(R.string.second_season_chara_id_param),
				messageReader.getSecondSeasonRecoveryList(),
				LocalNotificationTag.SECOND_SEASON_STAMINA_RECOVERY
		)
		) {
			return;
		}
	}

	/**
	 * Returns false only when recoveryParam is absent from the query. Once it is present the
	 * result is true whether scheduling or canceling worked, which stops the caller from trying
	 * another season.
	 */
	private boolean setStaminaRecoveryNotification(
			  int interval
			, String parameter
			, String recoveryParam
			, ArrayList<String> messageList
			, LocalNotificationTag tag
			) {

		int recoveryPos = parameter.indexOf(recoveryParam);
		if (recoveryPos == -1) {

			return false;
		}

		//
		// インターバルが0以下の場合はキャンセル
		//
		if (interval <= 0) {
			// An interval of zero or less cancels this tag's alarm instead of scheduling one.
			final LocalNotificationCancelEntity cancelEntity;
			try {
				cancelEntity = new LocalNotificationCancelEntity(tag.getTagInt());
				LocalNotificationCanceler canceler = new LocalNotificationCanceler();
				canceler.localPushCancelInJava(cancelEntity);
			} catch (Throwable t) {
				return true;
			}
			return true;
		}

		int charaId = messageReader.getCharaId(parameter, recoveryParam);
		String message = messageReader.getMessage(messageList, charaId);
		
		String heroinName = messageReader.getHeroinName(parameter, charaId);
		// Every [HEROIN_NAME] in the message text is replaced with the name for this character.
		message = message.replace(LOCAL_PUSH_HEROIN_NAME, heroinName);
		
		final LocalNotificationSetEntity entity;
		try {
			// The interval is in seconds; for example, 300 schedules the alarm 300,000 ms later
			// under this season's tag, replacing any earlier one.
			entity = new LocalNotificationSetEntity(message, tag.getTagInt(), interval);
			LocalNotificationSetter setter = new LocalNotificationSetter();
			setter.setLocalPushInJava(entity);
		} catch (Throwable t) {
			return true;
		}

		return true;

	}


}
