/*
 * Exercises in-app billing through the activity: product details, a failed bind, purchase results
 * and restores. Each test registers a product before launch, then destroys the activity and resets
 * the billing service, so products and recorded purchases do not carry into the next test.
 */
package com.calreto.pool2017;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingService;
import com.calreto.iap.AMGInAppBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@Before
	public void launch() {
		PlayStoreBillingService.addProduct("gem100", "Gems 100 (Pool)", "$0.99", "USD");
		UnityHost.launch(null);
	}

	@After
	public void destroy() {
		UnityHost.controller.pause().stop().destroy();
		PlayStoreBillingService.reset();
	}

	static void initBilling() throws Exception {
		UnityHost.call("AMG.InitBillingService appkey");
		// Setup finishes asynchronously, so the loop idles until purchases are allowed and gives
		// up after 100 turns instead of hanging.
		for (int i = 0; i < 100 && !AMGInAppBridge.mbCanPurchasable; i++) UnityHost.idle();
	}

	@Test
	public void setupSendsTheDetailsOfCataloguedItems() throws Exception {
		UnityHost.call("AMG.AddRegisteredInAppItemCode gem100");
		UnityHost.call("AMG.AddRegisteredInAppItemCode gem500");
		initBilling();
		String received = UnityHost.received();
		// Detail lines read code&price&currency&title, with the parenthesised suffix dropped from
		// the title; gem500 was catalogued but the service does not know it, so it gets no line.
		assertTrue(received, received.contains("AMGAndroid_GetInAppItemDetailInfo gem100&$0.99&USD&Gems 100\n"));
		assertFalse(received, received.contains("gem500&"));
	}

	@Test
	public void unboundServiceGivesConnectFail() throws Exception {
		// Binding to the billing action now fails, so init reports connectfail at once without
		// idling.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		UnityHost.call("AMG.InitBillingService appkey");
		assertTrue(UnityHost.received(), UnityHost.received().contains("AMGAndroid_IAPCallback connectfail\n"));
	}

	@Test
	public void cancelledOrUnverifiedPurchaseFails() throws Exception {
		initBilling();
		UnityHost.call("AMG.PurchaseItem 42 gem100");
		ShadowActivity activity = shadowOf(MainActivity.get());
		ShadowActivity.IntentSenderRequest buy = activity.getLastIntentSenderRequest();
		assertEquals(AMGInAppBridge.ACTIVITY_PURCHASE, buy.requestCode);
		// The number passed to PurchaseItem travels as the developer payload.
		assertEquals("42", shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent().getStringExtra(PlayStoreBillingService.EXTRA_DEVELOPER_PAYLOAD));
		activity.callOnActivityResult(AMGInAppBridge.ACTIVITY_PURCHASE, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		// Fail lines read payload&code&response code, so a cancel with response 1 gives
		// 42&gem100&1.
		assertTrue(UnityHost.received(), UnityHost.received().contains("AMGAndroid_NotifyIAPFail 42&gem100&1\n"));
		UnityHost.call("AMG.PurchaseItem 43 gem100");
		// Even with RESULT_OK and response 0, a signature that does not verify against the app key
		// ends in a fail notice.
		activity.callOnActivityResult(AMGInAppBridge.ACTIVITY_PURCHASE, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem100\",\"developerPayload\":\"43\",\"purchaseToken\":\"t\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
		assertTrue(UnityHost.received(), UnityHost.received().contains("AMGAndroid_NotifyIAPFail 43&gem100&0\n"));
	}

	@Test
	public void unverifiedPaidPurchaseIsNotRestored() throws Exception {
		// A paid purchase is on record, but it is not restored without a verifiable signature,
		// while product details still arrive.
		PlayStoreBillingService.recordPaidPurchase("gem100", "7");
		UnityHost.call("AMG.AddRegisteredInAppItemCode gem100");
		initBilling();
		String received = UnityHost.received();
		assertTrue(received, received.contains("AMGAndroid_GetInAppItemDetailInfo gem100&"));
		assertFalse(received, received.contains("NotifyIAPSuccessRestore"));
	}

	@Test
	public void confirmWithUnknownSignatureLetsTheNextPurchaseStart() throws Exception {
		initBilling();
		UnityHost.call("AMG.PurchaseItem 1 gem100");
		ShadowActivity.IntentSenderRequest first = shadowOf(MainActivity.get()).getLastIntentSenderRequest();
		UnityHost.call("AMG.ConfirmPurchase unknown");
		UnityHost.call("AMG.PurchaseItem 2 gem100");
		// assertNotSame shows that a new intent sender request was made after confirming an
		// unknown signature.
		assertNotSame(first, shadowOf(MainActivity.get()).getLastIntentSenderRequest());
	}
}
