package com.renralia.joshige.tenka.en.delegate;

/**
 * Generic completion callback that carries one result of type TResult.
 */
public abstract interface TaskDelegate<TResult>
{
	void onCompleted(TResult result);
}
