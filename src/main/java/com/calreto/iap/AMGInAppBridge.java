/*
 * Bridges a native game layer to Google Play in-app billing through IabHelper, and reports results
 * to Unity through AMG.UnitySendMessage. The constructor stores the single instance in mIAPModule,
 * and the static entry points route through it, so it must run before them. InitBillingService
 * sets up the helper, which then queries inventory for the registered item codes; the inventory
 * callback pushes item details to native code, marks billing usable and replays owned purchases.
 * ItemPurchase launches a purchase. Unity is told of success and later calls ConfirmInAppOk with
 * the signature, which consumes the purchase. The static flags mbCanPurchasable and
 * mbNowProcessing gate every step.
 */
package com.calreto.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calreto.pool2017.AMG;
import com.calreto.util.AMGNativeWrapper;

import java.util.ArrayList;

public class AMGInAppBridge
{
	//-----------------------------------------------------------------------
	// VAR
	//-----------------------------------------------------------------------

	public static Context mContext = null;
	/**
	 * Passed to the IabHelper constructor and cleared right after, so it is held only until the
	 * helper exists.
	 */
	private static String mInAppKey = "";

	/**
	 * Code and seed of the purchase in flight; the seed travels as the developer payload, and
	 * ResetStatus sets the code to "" rather than null.
	 */
	private static String mItemCode = null;
	private static int mItemSeed = 0;

	protected static final int DIALOG_CANNOT_CONNECT_ID = 1;
	protected static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	protected static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;

	/**
	 * Dereferenced by the static entry points without a null check, except in ItemPurchase.
	 */
	private static AMGInAppBridge mIAPModule;

	public static Activity mActivity = null;
	private IabHelper mGoogleBillingHelper = null;

	/**
	 * True only after an inventory query succeeds; cleared by setup failure, query failure or
	 * StopIAPService.
	 */
	public static boolean 	mbCanPurchasable = false;
	/**
	 * Set while setup, a purchase or a consume is pending; cleared by ResetStatus and by the
	 * failure paths, and it blocks new purchases and the owned-item replay.
	 */
	public static boolean 	mbNowProcessing = false;
	public static boolean	mbNowExit = false;

	private Inventory mInventory = null;
	public static ArrayList<String> mRegisteredItemList = null;
	public static ArrayList<ItemDetailInfo> mRegisteredItemDetailInfoList = null;

	/**
	 * Purchases awaiting Confirm, which matches them by signature; ResetStatus removes an entry.
	 */
	private static ArrayList<Purchase> mLastPurchases;
	/**
	 * Request code handed to launchPurchaseFlow; results come back through doActivityResult.
	 */
	public static int ACTIVITY_PURCHASE = 20080401;

	/**
	 * Set by the receiver-triggered query, passed to Unity with each restored purchase, and
	 * cleared after the replay loop or on query failure.
	 */
	public static boolean CallFromReceiverCheckInAppProduct = false;



	//-----------------------------------------------------------------------
	// CONSTRUCTOR
	//-----------------------------------------------------------------------

	public AMGInAppBridge(Activity act, Context context)
	{
		mActivity = act;
		mContext = context;
		mIAPModule = this;
		mLastPurchases = new ArrayList<Purchase>();

		// A second construction keeps the item codes and details already collected.
		if( mRegisteredItemList == null )
		{
			mRegisteredItemList = new ArrayList<String>();
		}
		if( mRegisteredItemDetailInfoList == null )
		{
			mRegisteredItemDetailInfoList = new ArrayList<ItemDetailInfo>();
		}
	}

	//-----------------------------------------------------------------------
	// VAR ACCESS!
	//-----------------------------------------------------------------------
	public static AMGInAppBridge GetIAPModule(){ return mIAPModule;}

	//-----------------------------------------------------------------------
	// HELPER
	//-----------------------------------------------------------------------
	private void ResetStatus( Purchase purchase )
	{
		// A null purchase only clears the fields; clearing mbNowProcessing is what lets the next
		// purchase start.
		if( purchase != null )
			mLastPurchases.remove(purchase);
		mItemSeed = 0;
		mItemCode = "";
		mbNowProcessing = false;
	}
	
	
	
	//-----------------------------------------------------------------------
	// IAP CORE
	//-----------------------------------------------------------------------
	public void StopIAPService()
	{
		// Dropping the helper makes the next StartService build and set up a new one.
		if( mGoogleBillingHelper != null )
			mGoogleBillingHelper.dispose();
		mGoogleBillingHelper = null;

		mbNowProcessing = false;
		mbCanPurchasable = false;
	}
	
	/**
	 * Returns false when no helper exists, so the caller can handle the result itself.
	 */
	public boolean doActivityResult(int requestCode, int resultCode, Intent data)
	{
		if( mGoogleBillingHelper != null )
		{
			return mGoogleBillingHelper.handleActivityResult(requestCode, resultCode, data);
		}
		return false;
	}


	public static void StartIAPService()
	{
		if( mbCanPurchasable )
		{
			Log.i("AMGIapV2", "StartIAPService - already inited");
			return;		//already on service
		}
		mIAPModule.StartService();
	}

	public void StartService()
	{
		if( mbNowProcessing )
		{
			return;		///you must call it more after processing
		}
		if( mbCanPurchasable )
		{
			return;		//already on service
		}

		// Set before the asynchronous setup; the setup failure branch or the inventory listener
		// clears it.
		mbNowProcessing = true;
		if( mGoogleBillingHelper == null )
		{
			mGoogleBillingHelper = new IabHelper(mActivity, mInAppKey);   //To Main Activity
			mInAppKey = "";
			mGoogleBillingHelper.enableDebugLogging(false);
			mGoogleBillingHelper.startSetup( new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess())
					{
						// Oh noes, there was a problem.
						Log.i("AMGIapV2", "Problem setting up In-app Billing: " + result);
						mbCanPurchasable = false;
						mbNowProcessing = false;
						// Unity learns of the failed connection only through this "connectfail"
						// message.
						AMG.UnitySendMessage("IAPCallback", "connectfail");
						return;
					}
					else
					{
						///여기로 콜 -> 인벤토리 업데이트로 초기화 좀 하게함.

						// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we
						// own.
						mGoogleBillingHelper.queryInventoryAsync(true, mRegisteredItemList, mGotInventoryListener );
					}
				}
			});
		}
	}
	
	/**
	 * Queries again without an item list; the flag marks the purchases it replays as coming from
	 * the receiver.
	 */
	public void ReceiverCallPromotionCodeProducts()
	{
		if( mGoogleBillingHelper != null )
		{
			CallFromReceiverCheckInAppProduct = true;
			mGoogleBillingHelper.queryInventoryAsync(true, mGotInventoryListener );
			Log.i("AMGIapV2", "ReceiverCallPromotionCodeProducts");
		}
		else
		{
			Log.i("AMGIapV2", "ReceiverCallPromotionCodeProducts -> BillingHelper Not Ready!");
		}
	}

	//-----------------------------------------------------------------------
	// CALL BACK (1.Query Inventory)
	//-----------------------------------------------------------------------
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper
			.QueryInventoryFinishedListener() {
		// On failure, clears both flags and the receiver flag, then stops. On success, stores the
		// inventory, collects details for each registered code that has them, sends them to native
		// code, marks billing usable and replays owned purchases.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			Log.d("IAPGoogle", "Query inventory finished.");

			if (result.isFailure())
			{
				mbNowProcessing = false;
				mbCanPurchasable = false;
				
				CallFromReceiverCheckInAppProduct = false;

				Log.i("AMGIapV2", "Failed to query inventory: " + result);
				return;
			}

			mInventory = inventory;

			if( mRegisteredItemList != null )
			{
				for( String iteminfo : mRegisteredItemList)
				{
					if( mInventory.hasDetails(iteminfo) )
					{
						SkuDetails itemDetails = mInventory.getSkuDetails(iteminfo);
						if( itemDetails != null )
						{
							AMGInAppBridge.GetIAPModule().AddItemDetailInfo(iteminfo, itemDetails.getPrice(), itemDetails.getPriceCurrencyCode(), itemDetails.getTitle());
						}
					}
				}
				AMGInAppBridge.GetIAPModule().OnCompleteInAppItemDetailInfo();
			}

			mbNowProcessing = false;
			mbCanPurchasable = true;
			Log.i("AMGIapV2", "Initial inventory query finished;");

			// Runs after the flags are set, because the replay acts only when billing is usable
			// and idle.
			ProcessAlreadyOwned();
		}
	};

	//--------------------------------------------------
	// callback
	//--------------------------------------------------
	public synchronized void ProcessAlreadyOwned()
	{
		new Thread(new Runnable() {
			public void run(){
				for( Purchase itemInfo : mInventory.getAllPurchases() )
				{
					if( mbCanPurchasable && !mbNowProcessing )
					{
						mLastPurchases.add(itemInfo);

						String strTranID = itemInfo.getDeveloperPayload();
						if( strTranID != null && !strTranID.isEmpty() )
						{
							// The payload is the decimal seed that ItemPurchase wrote, such as
							// "42".
							mItemSeed = Integer.valueOf( strTranID );
						}
						mItemCode = itemInfo.getSku();

						// callback
						InAppSuccessRestore(itemInfo.getOriginalJson(), itemInfo.getSignature(), AMGInAppBridge.CallFromReceiverCheckInAppProduct);

						Log.i("AMGIapV2", "Owned Item Request: "+mItemCode + " tranid: " + mItemSeed);
					}
					else if(!mbCanPurchasable || mbNowExit)
					{
						// Stops the replay once the service is stopped or the exit flag is set.
						break;
					}
					// wait...
					try {
						Thread.sleep(3000);
					}
					catch( InterruptedException e){}
				}
				AMGInAppBridge.CallFromReceiverCheckInAppProduct = false;
			}
		}).start();
	}
	
	//-----------------------------------------------------------------------
	// CALL BACK (2.onPurchase)
	//-----------------------------------------------------------------------
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// On success, mbNowProcessing stays true until Confirm consumes the purchase and resets
		// status. On failure, the status is reset at once.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)  //commercial 성공 or 실패
		{
			if (result.isFailure() ) {
				Log.i("AMGIapV2", "Error purchasing: " + result + " itemcode: "+ mItemCode );

				// 여기서 사용자가 취소시킨건지 구분함. true -> RESULT_USER_CANCELED
				boolean bCancelRequested = false;
				// Unity receives 1 when the user cancelled, 0 otherwise.
				if( result.getResponse() == IabHelper.USER_CANCELLED)
				{
					// A user cancel is sent to Unity as 1 rather than 0.
					bCancelRequested = true;
				}

				InAppFail(mItemSeed, mItemCode, bCancelRequested);
				ResetStatus(purchase);
				return;
			}

			Log.i("AMGIapV2", "Success purchasing itemcode: " + mItemCode);
			mLastPurchases.add(purchase);

			// callback
			InAppSuccess(purchase.getOriginalJson(), purchase.getSignature());
			return;
		}
	};

	//-----------------------------------------------------------------------
	// CALLBACK (3.onConsumeFinished)
	//-----------------------------------------------------------------------
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Resets the status whether or not the consume succeeded.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess())
			{
				Log.i("AMGIapV2", "Consumption Completed : "+ mItemCode + " tranID:" + mItemSeed );
			}
			else
			{
				Log.i("AMGIapV2", "Error while consuming: " +  result + " : " + mItemCode + " tranID:" + mItemSeed );
			}
			ResetStatus(purchase);
		}
	};


	/**
	 * When billing is not usable, it starts the service and returns false, so the caller must
	 * retry later. When busy, it returns false. Otherwise it marks processing and launches the
	 * flow with param as the developer payload.
	 */
	public synchronized boolean PurchaseItem(String itemcode, String param)
	{
		if( !mbCanPurchasable )
		{
			StartService();
			return false;
		}
		else if( mbNowProcessing )
		{
			return false;
		}
		mbNowProcessing = true;
		
		Log.i("AMGIapV2", "Launching purchase flow..."+ itemcode  + "  tranID "+ param);
		
		mGoogleBillingHelper.launchPurchaseFlow(mActivity, itemcode, ACTIVITY_PURCHASE, mPurchaseFinishedListener, param );

		return true;
	}

	/**
	 * Searches the pending purchases for the signature and consumes only the first match, on a
	 * separate thread because IabHelper.consume blocks. Both success and IabException reset the
	 * status, so the next purchase is unblocked. When nothing matches, it clears the fields
	 * without removing any purchase.
	 */
	public synchronized void Confirm(String signature)
	{
		Purchase confirmPurchase = null;
		boolean bOK = false;

		for( Purchase iteminfo : mLastPurchases )
		{
			confirmPurchase = iteminfo;
			Log.i("AMGIapV2", String.format("Confirm: checking item %s", confirmPurchase.getSku()));

			if( confirmPurchase.getSignature().equals(signature) )
			{
				bOK = true;

				final Purchase cfPurchase = confirmPurchase;
				new Thread(new Runnable() {
					public void run(){
						try {
							mGoogleBillingHelper.consume(cfPurchase);
							Log.i("AMGIapV2", "Consumption Completed : "+ mItemCode + " tranID:" + mItemSeed );
							ResetStatus(cfPurchase);
						}
						catch(IabException ex)
						{
							Log.i("AMGIapV2", "Error while consuming : "+ mItemCode + " tranID:" + mItemSeed );
							ex.printStackTrace();
							ResetStatus(cfPurchase);
						}
					}
				}).start();

				break;
			}
		}

		if( bOK == false )
		{
			Log.i("AMGIapV2", String.format("Confirm Error: signature %s not found", signature));
			ResetStatus(null);
		}

	}

	//-----------------------------------------------------------------------
	//
	// FROM JNI
	//
	//-----------------------------------------------------------------------
	public static void InitBillingService(String inAppKey)
	{
		Log.i("AMGIapV2", "InitBillingService: init - " + mInAppKey);
		mInAppKey = inAppKey;
		StartIAPService();
	}

	/**
	 * Takes the signature that Unity received in the NotifyIAPSuccess message.
	 */
	public static void ConfirmInAppOk(String signature)
	{
		Log.i("AMGIapV2", "ConfirmInAppOkJNI: signature - " + signature);
		mIAPModule.Confirm(signature);
	}
	
	/**
	 * Only logs the last seed.
	 */
	public static void CloseInApp() 
	{
		Log.i("AMGIapV2", "CloseInAppJNI: last tranid = "+ mItemSeed );
	}


	//-----------------------------------------------------------------------
	// PURCHASE REQUEST
	//-----------------------------------------------------------------------
	public static boolean ItemPurchase(int Seed, String ItemCode)
	{
		if( mbCanPurchasable )
		{
			if( mbNowProcessing )
			{
				Log.i("AMGIapV2", "AMGInAppBridge::ItemPurchase - buy request exists already");
				return false;
			}
			mItemCode = ItemCode;
			mItemSeed = Seed;
			if( mIAPModule != null )
			{
				// the seed is passed as the developer payload
				String tranid = String.format("%d", mItemSeed);
				return mIAPModule.PurchaseItem(mItemCode, tranid);
			}
		}
		else
		{
			Log.i("AMGIapV2", "AMGInAppBridge::ItemPurchase - not purchasable");
		}
		return false;
	}
	
	//-----------------------------------------------------------------------
	// EXPOSURE TO UNITY
	//-----------------------------------------------------------------------
	protected static void InAppSuccess( String jsonData, String signature )
	{
		Log.i("AMGIapV2", "InAppSuccess - " + jsonData);
		// Unity receives "json&signature".
		AMG.UnitySendMessage("NotifyIAPSuccess", String.format("%s&%s", jsonData, signature));
	}
	protected static void InAppSuccessRestore( String jsonData, String signature, boolean fromreceiver )
	{
		Log.i("AMGIapV2", "InAppSuccessRestore - " + jsonData);
		// The boolean prints as "true" or "false", giving "json&signature&true".
		AMG.UnitySendMessage("NotifyIAPSuccessRestore", String.format("%s&%s&%s", jsonData, signature, fromreceiver ));
	}
	protected static void InAppFail(int tranid, String productid, boolean bUserCanceled)
	{
		Log.i("AMGIapV2", "InAppFail: " + tranid + ", " + productid + ", " + bUserCanceled);
		
		String strProductId = productid;
		if ( strProductId == null ) strProductId = "";
		int canceled = 0;
		if( bUserCanceled ) canceled = 1;
		
		// For example, seed 42, "gem_100" and cancelled give "42&gem_100&1"; a null code becomes
		// an empty field.
		AMG.UnitySendMessage("NotifyIAPFail", String.format("%d&%s&%d", tranid, strProductId, canceled));
	}
	
	//////////////////////////////////////////////////////////////////////////
	// AddItem -> Complete, then native item detail callback
	//////////////////////////////////////////////////////////////////////////
	public void AddItemDetailInfo(String ItemCode, String ItemPrice, String ItemType, String ItemName )
	{
		ItemDetailInfo itemObj = new ItemDetailInfo(ItemCode, ItemPrice, ItemType, ItemName);
		AMGInAppBridge.GetIAPModule().mRegisteredItemDetailInfoList.add(itemObj);
	}
	
	/**
	 * Adds the code only if it is not already present. It takes effect only for inventory queries
	 * that start afterwards.
	 */
	public static void AddRegisteredInAppItemCode(String ItemCode)
	{
		boolean isExist = false;
		for(String element: AMGInAppBridge.GetIAPModule().mRegisteredItemList)
		{
			if( element.equals(ItemCode) ) 
			{
				isExist = true;
				break;
			}
		}
		if(!isExist)
			AMGInAppBridge.GetIAPModule().mRegisteredItemList.add(ItemCode);
	}
	
	/**
	 * Sends every collected entry to native code, including entries added by earlier queries.
	 */
	public void OnCompleteInAppItemDetailInfo()
	{
		for(ItemDetailInfo element: AMGInAppBridge.GetIAPModule().mRegisteredItemDetailInfoList)
		{
			AMGNativeWrapper.NativeOnItemDetailInfo(element.mItemCode, element.mItemPrice, element.mItemType, element.mItemName);
		}
	}
}
