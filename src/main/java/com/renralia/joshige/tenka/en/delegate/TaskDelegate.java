/*
 * Generic callback that delivers a task's typed result on completion.
 */
package com.renralia.joshige.tenka.en.delegate;

public interface TaskDelegate<TResult>
{
	void onCompleted(TResult result);
}
