/*
 * Talks to the Play Store billing service through a bound IInAppBillingService. startSetup binds
 * and checks v3 "inapp" support, and the operations that call the service report or throw
 * BILLING_UNAVAILABLE until mService is set. queryInventoryAsync pages owned purchases and then
 * product details on a background thread and posts the result to the main looper.
 * launchPurchaseFlow starts Play's buy activity, and handleActivityResult parses, verifies and
 * reports its answer to the listener launchPurchaseFlow stored. consume is synchronous and signals
 * failure by throwing IabException. dispose unbinds and silences inventory results and setup
 * callbacks that arrive after it.
 */
package com.calreto.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.calreto.iap.util.Base64;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (Play billing API version 3, "inapp" items only) over the Play Store's
 * IInAppBillingService. Purchases are accepted only when their signature verifies under the
 * app's RSA public key.
 */
public class IabHelper
{
	private static final String TAG = "IabHelper";
	/**
	 * Billing API version passed to every service call and to the support check.
	 */
	private static final int API_VERSION = 3;

	// Play's response codes
	private static final int BILLING_OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;
	// the helper's own codes
	private static final int REMOTE_EXCEPTION = -1001;
	private static final int BAD_RESPONSE = -1002;
	private static final int VERIFICATION_FAILED = -1003;
	private static final int SEND_INTENT_FAILED = -1004;
	static final int USER_CANCELLED = -1005;
	private static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int MISSING_TOKEN = -1007;

	private final Context mContext;
	private final String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * Volatile because it is read from the posted inventory callback and the service connection
	 * callback, not just the thread that calls dispose.
	 */
	private volatile boolean mDisposed = false;

	/**
	 * Null until onServiceConnected gets a binder, and again after a disconnect or dispose. Each
	 * reader copies it into a local first, so one operation sees a single value even if the field
	 * changes midway.
	 */
	private volatile IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	/**
	 * Request code and listener of the purchase flow in progress. A new launchPurchaseFlow
	 * overwrites both, and reportPurchase clears the listener so one flow's result is delivered at
	 * most once.
	 */
	private volatile int mRequestCode;
	private volatile OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
		// Keeps the application context when one exists, so the binding and package name are not
		// tied to a short-lived activity.
		mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	//-----------------------------------------------------------------------
	// SETUP
	//-----------------------------------------------------------------------
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// The outcome reaches the listener either synchronously below, when binding fails, or
		// later from onServiceConnected on the main thread.
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name)
			{
				logDebug("Billing service disconnected.");
				// Only the reference is dropped. Service operations then report
				// BILLING_UNAVAILABLE until onServiceConnected runs again.
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// A connection that arrives after dispose is ignored, and the listener is not
				// called.
				if( mDisposed )
					return;
				IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
				if( billing == null )
				{
					listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				// Stored before the support check, so mService is set even when setup then reports
				// a failure code.
				mService = billing;
				try
				{
					int response = billing.isBillingSupported(API_VERSION, mContext.getPackageName(), "inapp");
					if( response != BILLING_OK )
					{
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
				}
				catch( RemoteException e )
				{
					listener.onIabSetupFinished(new IabResult(REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				logDebug("In-app billing version 3 supported for " + mContext.getPackageName());
				listener.onIabSetupFinished(new IabResult(BILLING_OK, "Setup successful."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to the Play Store package means only its billing service can
		// answer this bind action.
		serviceIntent.setPackage("com.android.vending");
		boolean bound;
		try
		{
			// A bind that returns false or throws SecurityException reports BILLING_UNAVAILABLE
			// right away, from within startSetup.
			bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
		catch( SecurityException e )
		{
			bound = false;
		}
		if( !bound )
		{
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Can be called more than once. Unbinding a connection that was never bound throws
	 * IllegalArgumentException, which is swallowed, and clearing mServiceConn makes later calls
	 * skip the unbind.
	 */
	public void dispose()
	{
		logDebug("Disposing.");
		mDisposed = true;
		if( mServiceConn != null )
		{
			try
			{
				mContext.unbindService(mServiceConn);
			}
			catch( IllegalArgumentException e ) { }	// never bound
		}
		mServiceConn = null;
		mService = null;
		// With the purchase listener cleared, handleActivityResult returns false for a flow still
		// in progress.
		mPurchaseListener = null;
	}

	//-----------------------------------------------------------------------
	// INVENTORY
	//-----------------------------------------------------------------------
	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener)
	{
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	/**
	 * Runs on a new thread because the service calls block. Product details are queried only when
	 * the purchase query succeeded and querySkuDetails is true. The listener runs on the main
	 * thread, gets a null inventory on any failure, and is skipped after dispose.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run()
			{
				IabResult result;
				Inventory inv = new Inventory();
				try
				{
					int r = queryPurchases(inv);
					if( r == BILLING_OK && querySkuDetails )
					{
						r = querySkuDetails(inv, moreSkus);
					}
					// r holds the code of whichever query ran last, so a failed details query
					// replaces the OK from the purchase query.
					result = new IabResult(r, r == BILLING_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
				}
				catch( RemoteException e )
				{
					result = new IabResult(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch( JSONException e )
				{
					result = new IabResult(BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult fResult = result;
				final Inventory fInv = result.isSuccess() ? inv : null;
				handler.post(new Runnable() {
					public void run()
					{
						if( !mDisposed )
							listener.onQueryInventoryFinished(fResult, fInv);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages through getPurchases until the continuation token is null or empty, adding each
	 * verified purchase to inv. An error code or malformed page returns at once; pages already
	 * added stay in inv, but the caller then drops the inventory. A JSONException from Purchase
	 * propagates.
	 */
	private int queryPurchases(Inventory inv) throws RemoteException, JSONException
	{
		IInAppBillingService service = mService;
		if( service == null )
			return BILLING_UNAVAILABLE;
		String continueToken = null;
		do
		{
			Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), "inapp", continueToken);
			int response = getResponseCode(owned);
			if( response != BILLING_OK )
				return response;
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signature lists are paired by index, so their sizes must match; the item
			// list only has to be present.
			if( !owned.containsKey("INAPP_PURCHASE_ITEM_LIST") || dataList == null || signatureList == null || dataList.size() != signatureList.size() )
				return BAD_RESPONSE;
			for( int i = 0; i < dataList.size(); ++i )
			{
				// Unverified purchases are logged and left out, so they never count as owned.
				if( verifyPurchase(dataList.get(i), signatureList.get(i)) )
				{
					inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				}
				else
				{
					Log.w(TAG, "Purchase signature verification FAILED; not counted as owned: " + dataList.get(i));
				}
			}
			// Absent on the last page; TextUtils.isEmpty treats null and "" alike and ends the
			// loop.
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		}
		while( !TextUtils.isEmpty(continueToken) );
		return BILLING_OK;
	}

	/**
	 * Asks for details of every owned sku plus moreSkus, without duplicates, in batches of 20. For
	 * example, 45 skus take three calls covering 0-19, 20-39 and 40-44. An empty list makes no
	 * call and returns OK.
	 */
	private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException
	{
		IInAppBillingService service = mService;
		if( service == null )
			return BILLING_UNAVAILABLE;
		ArrayList<String> skus = new ArrayList<String>(inv.getAllOwnedSkus());
		if( moreSkus != null )
		{
			for( String sku : moreSkus )
			{
				if( !skus.contains(sku) )
					skus.add(sku);
			}
		}
		// Play answers at most 20 products per call
		for( int start = 0; start < skus.size(); start += 20 )
		{
			Bundle query = new Bundle();
			// subList is only a view, so it is copied into the ArrayList that putStringArrayList
			// takes.
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(start, Math.min(start + 20, skus.size()))));
			Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), "inapp", query);
			int response = getResponseCode(details);
			if( response != BILLING_OK )
				return response;
			ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
			if( list == null )
				return BAD_RESPONSE;
			for( String json : list )
			{
				inv.addSkuDetails(new SkuDetails(json));
			}
		}
		return BILLING_OK;
	}

	//-----------------------------------------------------------------------
	// PURCHASE
	//-----------------------------------------------------------------------
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		// Stored first, so every early failure below reaches this listener through reportPurchase.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		IInAppBillingService service = mService;
		if( service == null )
		{
			reportPurchase(new IabResult(BILLING_UNAVAILABLE, "Billing service not connected."), null);
			return;
		}
		try
		{
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, "inapp", extraData);
			int response = getResponseCode(buyIntentBundle);
			// Read before the response check. getResponseCode treats a null bundle as OK, which
			// then falls into the no-intent branch as BAD_RESPONSE.
			PendingIntent pendingIntent = (buyIntentBundle == null) ? null : buyIntentBundle.<PendingIntent>getParcelable("BUY_INTENT");
			// On success nothing is reported here. The answer arrives in the activity's
			// onActivityResult, which must be passed to handleActivityResult with the same
			// requestCode.
			if( response != BILLING_OK )
				reportPurchase(new IabResult(response, "Unable to buy item " + sku), null);
			else if( pendingIntent == null )
				reportPurchase(new IabResult(BAD_RESPONSE, "No buy intent in response"), null);
			else
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch( IntentSender.SendIntentException e )
		{
			reportPurchase(new IabResult(SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch( RemoteException e )
		{
			reportPurchase(new IabResult(REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Cases: RESULT_OK with response 0 is parsed, verified and reported; RESULT_OK with another
	 * code reports that code; RESULT_CANCELED maps to USER_CANCELLED; anything else maps to
	 * UNKNOWN_PURCHASE_RESPONSE. A missing RESPONSE_CODE extra counts as 0.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// only the result of the flow this helper launched, once
		if( requestCode != mRequestCode || mPurchaseListener == null )
			return false;

		if( data == null )
		{
			reportPurchase(new IabResult(BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}

		int responseCode = getResponseCode(data.getExtras());
		if( resultCode == Activity.RESULT_OK && responseCode == BILLING_OK )
		{
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if( purchaseData == null )
			{
				reportPurchase(new IabResult(BAD_RESPONSE, "IAB returned null purchaseData"), null);
				return true;
			}
			Purchase purchase;
			try
			{
				purchase = new Purchase(purchaseData, dataSignature);
			}
			catch( JSONException e )
			{
				reportPurchase(new IabResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// Parsed first so the sku can be logged, and the parsed purchase is still handed to
			// the listener with VERIFICATION_FAILED. A null signature fails here too.
			if( !verifyPurchase(purchaseData, dataSignature) )
			{
				Log.w(TAG, "Purchase signature verification FAILED for sku " + purchase.getSku());
				reportPurchase(new IabResult(VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			reportPurchase(new IabResult(BILLING_OK, "Success"), purchase);
		}
		else if( resultCode == Activity.RESULT_OK )
		{
			reportPurchase(new IabResult(responseCode, "Problem purchasing item."), null);
		}
		else if( resultCode == Activity.RESULT_CANCELED )
		{
			reportPurchase(new IabResult(USER_CANCELLED, "User canceled."), null);
		}
		else
		{
			reportPurchase(new IabResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Clears the field before the call, so a new flow launched from inside the callback keeps its
	 * own listener.
	 */
	private void reportPurchase(IabResult result, Purchase purchase)
	{
		logDebug("Purchase finished: " + result);
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(result, purchase);
	}

	//-----------------------------------------------------------------------
	// CONSUME
	//-----------------------------------------------------------------------
	public void consume(Purchase itemInfo) throws IabException
	{
		// Blocks on the service call. Failure comes only as IabException carrying the service's
		// code, MISSING_TOKEN or REMOTE_EXCEPTION; returning normally means Play answered OK.
		IInAppBillingService service = mService;
		if( service == null )
			throw new IabException(BILLING_UNAVAILABLE, "Billing service not connected.");
		String token = itemInfo.getToken();
		// Purchase stores "" when the JSON had no purchaseToken, and that case is refused here
		// before any service call.
		if( TextUtils.isEmpty(token) )
			throw new IabException(MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + itemInfo.getSku());
		try
		{
			int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if( response != BILLING_OK )
				throw new IabException(response, "Error consuming sku " + itemInfo.getSku());
			logDebug("Successfully consumed sku: " + itemInfo.getSku());
		}
		catch( RemoteException e )
		{
			throw new IabException(REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + itemInfo, e);
		}
	}

	//-----------------------------------------------------------------------
	// HELPER
	//-----------------------------------------------------------------------
	/** "RESPONSE_CODE" as Integer or Long; missing counts as OK. */
	private int getResponseCode(Bundle b)
	{
		Object o = (b == null) ? null : b.get("RESPONSE_CODE");
		if( o == null )
			return BILLING_OK;
		if( o instanceof Integer )
			return ((Integer) o).intValue();
		if( o instanceof Long )
			return (int) ((Long) o).longValue();
		// Any other type, for example a String, maps to BAD_RESPONSE.
		Log.e(TAG, "Unexpected type for response code: " + o.getClass().getName());
		return BAD_RESPONSE;
	}

	/** True only when signature is a valid SHA1withRSA signature of data under the app's key. */
	private boolean verifyPurchase(String data, String signature)
	{
		// An empty key, data or signature fails without any crypto. Any exception while decoding
		// or verifying also counts as a failure, so a malformed key rejects every purchase.
		if( TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature) )
			return false;
		try
		{
			// The key string holds X.509-encoded RSA key data and is decoded and parsed again on
			// each call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signed bytes are the UTF-8 form of the exact JSON string Play returned, so data
			// must not be reformatted before this check.
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature));
		}
		catch( Exception e )
		{
			Log.e(TAG, "Signature verification error: " + e);
			return false;
		}
	}

	private void logDebug(String msg)
	{
		if( mDebugLog )
			Log.d(TAG, msg);
	}
}
