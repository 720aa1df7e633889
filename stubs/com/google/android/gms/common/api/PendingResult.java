/*
 * Stand-in for Google Play services' PendingResult (Play services is not here): the calls it stands
 * in for finish at once, so await() returns the result without blocking.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public R await() {
		return mResult;
	}
}
