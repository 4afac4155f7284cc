/*
 * Callback reporting either a loaded ItemInfo or a failure.
 */
package com.renralia.joshige.tenka.en.delegate;

import com.renralia.joshige.tenka.en.util.ItemInfo;

public interface ItemInfoDelegate
{
	void onLoaded(ItemInfo info);

	void onError();
}
