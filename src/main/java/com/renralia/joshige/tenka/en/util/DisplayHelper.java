/*
 * Fits a 9:16 portrait app area inside the usable display and records the margin left over on one
 * axis. The constructor measures the display once and compares its width/height ratio with 9:16.
 * It then fills the size and blank fields that the getters return unchanged.
 */
package com.renralia.joshige.tenka.en.util;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowMetrics;

public class DisplayHelper {
	private final float wideWidth = 9f;
	private final float wideHeight = 16f;
	private float resizedWidth;
	private float resizedHeight;
	private float displayWidth;
	private float displayHeight;
	/**
	 * Only the blank on the cropped axis is set; the other keeps this zero.
	 */
	private float bottomBlank = 0;
	private float sideBlank = 0;

	private boolean isLargerThanWideResio() {
		return wideWidth/wideHeight < displayWidth/displayHeight;
	}

	@SuppressWarnings("unused")
	private boolean isLargerThanWideRatio() {
		return 9f/16f < displayWidth/displayHeight;
	}

	public DisplayHelper(Activity activity) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics metrics = activity.getWindowManager()
				.getCurrentWindowMetrics();
			Insets ins = metrics.getWindowInsets()
				.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
			displayWidth = metrics.getBounds().width();
			// On R and later the height excludes the top and bottom system-bar insets; older
			// versions use the full real display size.
			displayHeight = metrics.getBounds().height() - ins.top - ins.bottom;
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager()
				.getDefaultDisplay()
				.getRealMetrics(metrics);
			displayWidth = metrics.widthPixels;
			displayHeight = metrics.heightPixels;
		}
		if(isLargerThanWideResio()) {
			resizedHeight = displayHeight;
			resizedWidth = resizedHeight *9/16;
			// Half the spare width, giving one margin per side; e.g. 1200x1600 gives a width of
			// 900 and 150 on each side.
			sideBlank = (displayWidth - resizedWidth) * 0.5f;
		} else {
			resizedWidth = displayWidth;
			resizedHeight = resizedWidth * 16/9;
			// e.g. 1080x2400 gives 1080x1920, with 240 at each edge.
			bottomBlank = (displayHeight - resizedHeight) * 0.5f;
		}
	}
	public float getDisplayWidth() {
		return displayWidth;
	}
	
	public float getDisplayHeight() {
		return displayHeight;
	}
	
	public float getAppScreenWidth() {
		return resizedWidth;
	}

	public float getAppScreenHeight() {
		return resizedHeight;
	}

	public float getBottomBlank() {
		return bottomBlank;
	}

	public float getSideBlank() {
		return sideBlank;
	}
}
