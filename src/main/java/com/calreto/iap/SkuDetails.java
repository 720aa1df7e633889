/*
 * Parses one product-details JSON string from getSkuDetails into sku, display price, currency code
 * and title, keeping the raw JSON for toString. Absent fields become empty strings via optString,
 * and malformed JSON throws JSONException, which IabHelper turns into BAD_RESPONSE.
 */
package com.calreto.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product, parsed from Play's details JSON.
 */
public class SkuDetails
{
	private final String mSku;
	private final String mPrice;
	private final String mPriceCurrencyCode;
	private final String mTitle;
	private final String mJson;

	public SkuDetails(String json) throws JSONException
	{
		mJson = json;
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mPriceCurrencyCode = o.optString("price_currency_code");
		mTitle = o.optString("title");
	}

	public String getSku() { return mSku; }
	public String getPrice() { return mPrice; }
	public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
	public String getTitle() { return mTitle; }

	public String toString() { return "SkuDetails:" + mJson; }
}
