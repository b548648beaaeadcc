// Stands in for Google Play Billing's internal helper com.google.android.gms.internal.play_billing.zzb (bundle reads, logging).
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

public final class zzb {
    /** The response code a service bundle carries; a missing bundle counts as an error (6). */
    public static int zzb(Bundle bundle, String tag) {
        return bundle == null ? 6 : bundle.getInt("RESPONSE_CODE");
    }

    public static String zzg(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }

    /** Extra params of a purchases query: the library version and which pending purchases the app takes. */
    public static Bundle zzc(boolean extraParamsSupported, boolean pendingPurchasesEnabled, boolean oneTimeEnabled,
            boolean subscriptionsEnabled, String libraryVersion) {
        Bundle bundle = new Bundle();
        bundle.putString("playBillingLibraryVersion", libraryVersion);
        boolean pending = extraParamsSupported && pendingPurchasesEnabled;
        if (pending && oneTimeEnabled) {
            bundle.putBoolean("enablePendingPurchases", true);
        }
        if (pending && subscriptionsEnabled) {
            bundle.putBoolean("enablePendingPurchaseForSubscriptions", true);
        }
        return bundle;
    }

    public static void zzj(String tag, String message) {
        Log.v(tag, message);
    }

    public static void zzk(String tag, String message) {
        Log.w(tag, message);
    }

    public static void zzl(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
