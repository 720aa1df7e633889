/*
 * Stand-in for Google Play services' Api (Play services is not here): names an API added to a
 * GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api {
	private final String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
