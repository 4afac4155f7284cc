/*
 * Turns a category and an ItemInfo into cart, checkout and purchase analytics events. Each method
 * builds an AdvInfo from both, reads price, currency code and, where needed, name and type from
 * it, and passes them to AnswersLog; a NullPointerException along the way is caught so only that
 * report is lost.
 */
package com.renralia.joshige.tenka.en.adv;

import android.util.Log;

import com.renralia.joshige.common.logging.answers.AnswersLog;
import com.renralia.joshige.tenka.en.util.ItemInfo;

import org.apache.commons.lang3.StringUtils;

public class ReportAnswers {

	/**
	 * AddCart
	 * @param category カテゴリ
	 * @param info ItemInfo
	 */
	public static void addcart( String category, ItemInfo info ) {
		try {
			AdvInfo adv = new AdvInfo( category, info );
			// The category string, not an ID from info, becomes the event's item ID.
			AnswersLog.logAddCart (category, adv.getPrice(), adv.getName(), adv.getCurrencyCode(), adv.getType() );
		} catch (NullPointerException e) {
			// Only exceptions with a non-empty message are written to the log; others are dropped
			// silently.
			if ( !StringUtils.isEmpty( e.getMessage()) ) {
				Log.e( "ReportAnswers", e.getMessage(), e );
			}
		}
	}

	/**
	 * StartCheckout
	 * @param category カテゴリ
	 * @param info ItemInfo
	 */
	public static void startCheckout( String category, ItemInfo info ) {
		try {
			AdvInfo adv = new AdvInfo( category, info );
			// Only total price and currency are sent; AnswersLog fixes the item count at one.
			AnswersLog.logStartCheckout( adv.getPrice(), adv.getCurrencyCode() );
		} catch (NullPointerException e) {
			if ( !StringUtils.isEmpty( e.getMessage()) ) {
				Log.e( "ReportAnswers", e.getMessage(), e );
			}
		}
	}

	/**
	 * Purchase
	 * @param category カテゴリ
	 * @param info ItemInfo
	 */
	public static void purchase( String category, ItemInfo info ) {
		try {
			AdvInfo adv = new AdvInfo( category, info );
			// As in addcart, category fills the item ID; AnswersLog marks the purchase successful.
			AnswersLog.logPurchase( category, adv.getPrice(), adv.getName(), adv.getCurrencyCode(), adv.getType() );
		} catch (NullPointerException e) {
			if ( !StringUtils.isEmpty( e.getMessage()) ) {
				Log.e( "ReportAnswers", e.getMessage(), e );
			}
		}
	}
}
