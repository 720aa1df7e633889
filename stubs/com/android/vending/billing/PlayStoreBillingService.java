/*
 * Stand-in for the Play Store's in-app billing service (the store app is a host that is not
 * here), as it answers an UNPAID user: billing is supported, product details come from a
 * catalogue filled through addProduct (the store console's part), a buy request gives a
 * PendingIntent to Play's purchase screen (answered by whoever plays Android; nothing here answers
 * it OK), and nothing is owned unless a test records a paid purchase. Purchases it records carry
 * an EMPTY signature: the stand-in signs nothing. State is static, so a test and the running app
 * see the same store.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
	/** Action of the purchase-screen intent inside BUY_INTENT; extras EXTRA_SKU, EXTRA_DEVELOPER_PAYLOAD. */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final String EXTRA_SKU = "sku";
	public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	/** sku -> details JSON */
	private static final Map<String, String> sCatalogue = new LinkedHashMap<String, String>();
	/** purchaseToken -> purchase fields (packageName is added when read) */
	private static final Map<String, Map<String, Object>> sOwned = new LinkedHashMap<String, Map<String, Object>>();
	private static int sBuyRequests = 0;

	private final Context mContext;

	public PlayStoreBillingService(Context context)
	{
		mContext = context;
	}

	//-----------------------------------------------------------------------
	// STORE CONSOLE / TEST HOOKS
	//-----------------------------------------------------------------------
	public static synchronized void addProduct(String sku, String title, String price, String currencyCode)
	{
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("productId", sku);
		d.put("type", "inapp");
		d.put("price", price);
		d.put("price_currency_code", currencyCode);
		d.put("title", title);
		d.put("description", title);
		sCatalogue.put(sku, new JSONObject(d).toString());
	}

	/** Test only: records an owned purchase (empty signature); returns its purchaseToken. */
	public static synchronized String recordPaidPurchase(String sku, String developerPayload)
	{
		String token = UUID.randomUUID().toString();
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("orderId", "GPA.0000-" + Math.abs(token.hashCode()));
		p.put("productId", sku);
		p.put("purchaseTime", System.currentTimeMillis());
		p.put("purchaseState", 0);
		p.put("developerPayload", developerPayload == null ? "" : developerPayload);
		p.put("purchaseToken", token);
		sOwned.put(token, p);
		return token;
	}

	/** Test only: empties the catalogue and the owned purchases. */
	public static synchronized void reset()
	{
		sCatalogue.clear();
		sOwned.clear();
	}

	//-----------------------------------------------------------------------
	// IInAppBillingService
	//-----------------------------------------------------------------------
	private static boolean supported(int apiVersion, String type)
	{
		// Only "inapp" counts as supported, so "subs" gets RESULT_BILLING_UNAVAILABLE here,
		// whereas the Play service supports subscriptions at version 3.
		return apiVersion >= 3 && "inapp".equals(type);
	}

	private static Bundle response(int code)
	{
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return supported(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		if( !supported(apiVersion, type) )
			return response(RESULT_BILLING_UNAVAILABLE);
		ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if( skus == null )
			return response(RESULT_DEVELOPER_ERROR);
		ArrayList<String> details = new ArrayList<String>();
		synchronized( PlayStoreBillingService.class )
		{
			for( String sku : skus )
			{
				if( sCatalogue.containsKey(sku) )
					details.add(sCatalogue.get(sku));
			}
		}
		Bundle b = response(RESULT_OK);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if( !supported(apiVersion, type) )
			return response(RESULT_BILLING_UNAVAILABLE);
		int requestCode;
		synchronized( PlayStoreBillingService.class )
		{
			if( !sCatalogue.containsKey(sku) )
				return response(RESULT_ITEM_UNAVAILABLE);
			for( Map<String, Object> p : sOwned.values() )
			{
				if( sku.equals(p.get("productId")) )
					return response(RESULT_ITEM_ALREADY_OWNED);
			}
			requestCode = ++sBuyRequests;	// a distinct PendingIntent per request
		}
		Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra(EXTRA_SKU, sku);
		intent.putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload);
		Bundle b = response(RESULT_OK);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		if( !supported(apiVersion, type) )
			return response(RESULT_BILLING_UNAVAILABLE);
		// continuationToken is ignored, and every owned purchase comes back in one bundle with no
		// INAPP_CONTINUATION_TOKEN; the Play service can split long lists across calls.
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized( PlayStoreBillingService.class )
		{
			for( Map<String, Object> p : sOwned.values() )
			{
				Map<String, Object> json = new LinkedHashMap<String, Object>(p);
				json.put("packageName", packageName);
				skus.add((String) p.get("productId"));
				data.add(new JSONObject(json).toString());
				signatures.add("");
			}
		}
		Bundle b = response(RESULT_OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		if( !supported(apiVersion, "inapp") )
			return RESULT_BILLING_UNAVAILABLE;
		synchronized( PlayStoreBillingService.class )
		{
			return (purchaseToken != null && sOwned.remove(purchaseToken) != null) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
		}
	}
}
