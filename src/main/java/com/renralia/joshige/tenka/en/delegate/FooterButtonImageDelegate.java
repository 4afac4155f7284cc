/*
 * Callback that receives a loaded footer button image.
 */
package com.renralia.joshige.tenka.en.delegate;

import android.graphics.drawable.Drawable;

public interface FooterButtonImageDelegate
{
	void onImageLoaded(Drawable image);
}
