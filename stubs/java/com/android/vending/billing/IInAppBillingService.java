// Stand-in for the Play in-app billing v3 service interface: answers as an account that has paid for
// nothing (billing unavailable, no purchases owned, no buy intent).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        static final int RESULT_OK = 0;
        static final int RESULT_BILLING_UNAVAILABLE = 3;
        static final int RESULT_ITEM_NOT_OWNED = 8;

        /** A binder that is itself this interface answers for itself; any other (or none) gets the unpaid stand-in below. */
        public static IInAppBillingService asInterface(IBinder obj) {
            // Here any binder that is not itself this interface gets the Unpaid object, null
            // included. The AIDL-generated asInterface instead gives null for null and wraps a
            // remote binder in a proxy that forwards calls.
            return obj instanceof IInAppBillingService ? (IInAppBillingService) obj : new Unpaid();
        }

        private static final class Unpaid extends Stub {

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return RESULT_BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return b;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", RESULT_OK);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return b;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return RESULT_ITEM_NOT_OWNED;
            }
        }
    }
}
