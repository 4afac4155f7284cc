/*
 * Callback handed the WebDTO result when a service call completes.
 */
package com.renralia.joshige.tenka.en.delegate;

import com.renralia.joshige.tenka.en.webapi.WebDTO;

public interface ServiceControlDelegate
{
	void onCompleted(WebDTO result);
}
