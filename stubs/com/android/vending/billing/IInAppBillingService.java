/*
 * Stand-in for the Play Store's AIDL interface IInAppBillingService (generated from Play's
 * IInAppBillingService.aidl, which is not here): the billing API version 3 calls the app makes,
 * and a Stub that hands out local binders only (no cross-process proxy).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/** The binder itself when it is a local IInAppBillingService; otherwise null. */
		public static IInAppBillingService asInterface(IBinder obj)
		{
			if( obj == null )
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if( iin instanceof IInAppBillingService )
				return (IInAppBillingService) iin;
			// A remote binder gives null here, whereas the generated AIDL Stub would wrap it in a
			// proxy.
			return null;
		}

		public IBinder asBinder()
		{
			return this;
		}
	}
}
