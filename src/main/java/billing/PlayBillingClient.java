package billing;

import android.content.Context;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzs;

/** The connection to the Play Store billing service that BillingTask's billing modes run against. */
public final class PlayBillingClient {
    /**
     * The billing library version this client reports for itself.
     */
    public final String libraryVersion = "7.1.1";
    public final Context context;
    public final zzs service;
    public final HomeDownloadObserver observer;
    /**
     * Together with observer, this says which pending purchases are accepted.
     */
    public final boolean pendingPurchasesEnabled;
    /** The service takes extra params in purchase queries (API 9 and later). */
    public final boolean subscriptionsAvailable;
    /** The service answers product details with API 20. */
    public final boolean extendedApi;

    /**
     * Every field is final, so what the service supports is fixed at construction.
     */
    public PlayBillingClient(Context context, zzs service, HomeDownloadObserver observer,
            boolean pendingPurchasesEnabled, boolean subscriptionsAvailable, boolean extendedApi) {
        this.context = context;
        this.service = service;
        this.observer = observer;
        this.pendingPurchasesEnabled = pendingPurchasesEnabled;
        this.subscriptionsAvailable = subscriptionsAvailable;
        this.extendedApi = extendedApi;
    }

    /**
     * The event's text goes out under the "BillingClient" label.
     */
    public void logEvent(BillingEvents event) {
        zzb.zzk("BillingClient", event.toString());
    }
}
