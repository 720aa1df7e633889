/*
 * Parses one purchase JSON string into sku, developer payload and purchase token, keeping the
 * original string and signature for signature checks. Missing fields become empty strings through
 * optString, so an absent purchaseToken yields "", which IabHelper.consume rejects. Malformed JSON
 * throws JSONException from the constructor.
 */
package com.calreto.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as Play reports it: the signed purchase JSON and its signature.
 */
public class Purchase
{
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	public String toString() { return "PurchaseInfo: " + mOriginalJson; }
}
