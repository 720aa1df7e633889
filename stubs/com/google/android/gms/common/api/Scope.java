/*
 * Stand-in for Google Play services' Scope (Play services is not here): an OAuth scope requested by
 * a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Scope {
	private final String mUri;

	public Scope(String uri) {
		mUri = uri;
	}

	@Override
	public String toString() {
		return mUri;
	}
}
