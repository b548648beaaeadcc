// Stands in for the Play Store's in-app billing service (com.google.android.gms.internal.play_billing.zzs).
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * A Play Store that sells nothing and where nothing is owned: it knows no product, holds no
 * purchase and so acknowledges none. Products and purchases exist only in a subclass's answers.
 */
public class zzs {
    /** Product details (getSkuDetails): none of the requested ids is known. */
    public Bundle zzl(int apiVersion, String packageName, String type, Bundle skus, Bundle extraParams)
            throws RemoteException {
        Bundle bundle = response(0, "");
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<>());
        return bundle;
    }

    /** Owned purchases with extra params (getPurchasesExtraParams). */
    public Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams)
            throws RemoteException {
        return zzi(apiVersion, packageName, type, continuationToken);
    }

    /** Owned purchases (getPurchases): no page holds any. */
    public Bundle zzi(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException {
        Bundle bundle = response(0, "");
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return bundle;
    }

    /** Buy intent (getBuyIntent): no product can be bought. */
    public Bundle zzf(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException {
        return response(4, "Item is unavailable for purchase.");
    }

    /** Acknowledge (acknowledgePurchaseExtraParams): no token belongs to an owned purchase. */
    public Bundle zzd(int apiVersion, String packageName, String purchaseToken, Bundle extraParams)
            throws RemoteException {
        return response(8, "Item is not owned by the user.");
    }

    private static Bundle response(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", message);
        return bundle;
    }
}
