/*
 * Runs one of five jobs, chosen by mode, on whatever thread executes it: a batched product-detail
 * lookup, a paged owned-purchase listing, a single zzf service call, a purchase acknowledgement,
 * or a database read into MediaInfo objects. The first constructor serves modes 0–3 and stores a
 * PlayBillingClient plus a mode-specific payload and callback. The second constructor fixes mode 4
 * and reuses the same three fields for a DAO, a query and a cancellation signal. Modes 0, 1 and 3
 * report through their callback object and return null, while mode 2 returns the service result
 * and the database mode returns the built list. The billing modes read the service, context, flags
 * and library version from the shared client without assigning any of its fields, and log events
 * through it.
 */
package billing;

import android.database.Cursor;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzaa;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzs;
import com.ironsource.iv;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;

import d2.AcknowledgeRequest;
import model.MediaInfo;
import tasks.MediaInfoDao;
import l0.Outcome;
import db.CursorUtils;
import database.AppDatabase;
import db.SqlQuery;
import db.CursorQueries;
import y2.PurchaseQueryResult;

/**
 * Its fields are typed Object because each mode stores different types in them, and call() casts
 * them back. A mode that does not match its argument types therefore fails with ClassCastException
 * only when call() runs.
 */
public final class BillingTask implements Callable {
    /**
     * 0 is product details, 1 owned purchases, 2 the zzf call and 3 acknowledgement; any other
     * value, including the 4 set by the DAO constructor, runs the database read.
     */
    public final int mode;
    /**
     * By mode: a MainFragment, an OwnedPurchasesListener, a String passed as the fourth zzf
     * argument, an iv, or, for the database read, the MediaInfoDao whose database is queried.
     */
    public final Object callback;
    /**
     * A PlayBillingClient in modes 0–3, and the SqlQuery in the database mode.
     */
    public final Object client;
    /**
     * By mode: a ProductQuery, the item-type String, the String passed as the third zzf argument,
     * an AcknowledgeRequest, or the CancellationSignal.
     */
    public final Object payload;

    /**
     * The caller must pair mode with matching payload and callback types; nothing is checked here,
     * and a mismatch surfaces as a cast failure inside call().
     */
    public BillingTask(PlayBillingClient billingClient, Object payload, Object callback, int mode) {
        this.mode = mode;
        this.client = billingClient;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * The DAO goes into callback, not client, so the default branch reads the database from
     * callback and the query from client.
     */
    public BillingTask(MediaInfoDao mediaInfoDao, SqlQuery sqlQuery, CancellationSignal cancellationSignal) {
        this.mode = 4;
        this.callback = mediaInfoDao;
        this.client = sqlQuery;
        this.payload = cancellationSignal;
    }

    /**
     * Dispatches on mode. Service exceptions in modes 0, 1 and 3 are caught and turned into
     * statuses, but mode 2 and the database branch catch nothing, so their exceptions reach
     * whoever invoked call().
     */
    @Override
    public final Object call() throws RemoteException {
        switch (this.mode) {
            case 0: {
                PlayBillingClient billingClient = (PlayBillingClient) this.client;
                ProductQuery queryProductDetailsParams = (ProductQuery) this.payload;
                MainFragment productDetailsResponseListener = (MainFragment) this.callback;
                billingClient.getClass();
                ArrayList productDetailsList = new ArrayList();
                String productType = queryProductDetailsParams.getProductType();
                List<ProductItem> list = queryProductDetailsParams.items;
                int size = list.size();
                int start = 0;
                String debugMessage;
                int responseCode;
                // Product details are requested in batches of 20 ids.
                while (true) {
                    // Running past the end of the list is the only exit that reports success: code
                    // 0 with an empty message. An empty item list makes no service call and
                    // reports success with an empty list.
                    if (start >= size) {
                        debugMessage = "";
                        responseCode = 0;
                        break;
                    }
                    // Example with 45 items: start takes 0, 20 and 40, giving batches of 20, 20
                    // and 5 and three service calls, with Math.min capping the last end at 45.
                    int next = start + 20;
                    int end = Math.min(next, size);
                    ArrayList batch = new ArrayList(list.subList(start, end));
                    ArrayList<String> ids = new ArrayList<>();
                    int batchSize = batch.size();
                    for (int index = 0; index < batchSize; index++) {
                        ids.add(((ProductItem) batch.get(index)).id);
                    }
                    Bundle bundle = new Bundle();
                    // Only the ids go into the request bundle; the item type comes from the
                    // ProductQuery and is the same for every batch.
                    bundle.putStringArrayList("ITEM_ID_LIST", ids);
                    bundle.putString("playBillingLibraryVersion", billingClient.libraryVersion);
                    // Labeled block: break request jumps to the code that sets response code 6,
                    // while a plain break in here leaves the whole while loop with the code
                    // already set, and continue moves to the next batch.
                    request: {
                        Bundle response;
                        try {
                            zzs service = billingClient.service;
                            // 20 when extendedApi is set, otherwise 17, passed as the first
                            // argument of zzl.
                            int apiVersion = true != billingClient.extendedApi ? 17 : 20;
                            String packageName = billingClient.context.getPackageName();
                            // The subscription pending flag is sent only when both the client's
                            // pendingPurchasesEnabled and the observer's subscriptionsEnabled are
                            // true.
                            boolean pendingForSubscriptions = billingClient.pendingPurchasesEnabled
                                    && billingClient.observer.subscriptionsEnabled;
                            String libraryVersion = billingClient.libraryVersion;
                            if (TextUtils.isEmpty(null)) {
                                billingClient.context.getPackageName();
                            }
                            if (TextUtils.isEmpty(null)) {
                                billingClient.context.getPackageName();
                            }
                            if (TextUtils.isEmpty(null)) {
                                billingClient.context.getPackageName();
                            }
                            // These extra params travel as a second Bundle beside the id bundle,
                            // and the list-valued keys below are added only when their flags or
                            // lists call for them.
                            Bundle extraParams = new Bundle();
                            extraParams.putString("playBillingLibraryVersion", libraryVersion);
                            extraParams.putBoolean("enablePendingPurchases", true);
                            extraParams.putString("SKU_DETAILS_RESPONSE_FORMAT", "PRODUCT_DETAILS");
                            if (pendingForSubscriptions) {
                                extraParams.putBoolean("enablePendingPurchaseForSubscriptions", true);
                            }
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> serializedDocIds = new ArrayList<>();
                            boolean hasFirstParty = false;
                            boolean hasOfferIdToken = false;
                            for (int index = 0; index < batchSize; index++) {
                                ProductItem item = (ProductItem) batch.get(index);
                                offerIdTokens.add(null);
                                hasOfferIdToken |= !TextUtils.isEmpty(null);
                                if (item.productType.equals("first_party")) {
                                    zzaa.zzc(null,
                                            "Serialized DocId is required for constructing ExtraParams to query ProductDetails for all first party products.");
                                    serializedDocIds.add(null);
                                    hasFirstParty = true;
                                }
                            }
                            if (hasOfferIdToken) {
                                extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            }
                            if (!serializedDocIds.isEmpty()) {
                                extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                            }
                            if (hasFirstParty && !TextUtils.isEmpty(null)) {
                                extraParams.putString("accountName", null);
                            }
                            response = service.zzl(apiVersion, packageName, productType, bundle, extraParams);
                        } catch (Exception e) {
                            // Any exception, not only RemoteException, ends the whole query with
                            // code 6 and the internal-error message; details parsed from earlier
                            // batches are kept in the list.
                            zzb.zzl("BillingClient", "queryProductDetailsAsync got a remote exception (try to reconnect).", e);
                            billingClient.logEvent(BillingEvents.create(43, 7, BillingResponses.INTERNAL_ERROR));
                            debugMessage = "An internal error occurred.";
                            break request;
                        }
                        // Default message for the two code-4 exits below; the later paths replace
                        // it with their own text.
                        debugMessage = "Item is unavailable for purchase.";
                        // A null bundle ends the loop at once with code 4.
                        if (response == null) {
                            zzb.zzk("BillingClient", "queryProductDetailsAsync got empty product details response.");
                            billingClient.logEvent(BillingEvents.create(44, 7, BillingResponses.NULL_RESPONSE));
                            responseCode = 4;
                            break;
                        }
                        // A bundle with DETAILS_LIST is treated as a result for this batch
                        // regardless of any response code it may also hold.
                        if (response.containsKey("DETAILS_LIST")) {
                            ArrayList<String> detailsList = response.getStringArrayList("DETAILS_LIST");
                            if (detailsList != null) {
                                for (int index = 0; index < detailsList.size(); index++) {
                                    String json = detailsList.get(index);
                                    HomeItemListener productDetails;
                                    try {
                                        // One bad JSON entry aborts the query with code 6; entries
                                        // already added from this batch or earlier ones stay in
                                        // the list passed to the listener.
                                        productDetails = new HomeItemListener(json);
                                    } catch (JSONException e) {
                                        zzb.zzl("BillingClient", "Got a JSON exception trying to decode ProductDetails. \n Exception: ", e);
                                        debugMessage = "Error trying to decode SkuDetails.";
                                        billingClient.logEvent(BillingEvents.create(47, 7,
                                                BillingResponses.create(6, "Error trying to decode SkuDetails.")));
                                        break request;
                                    }
                                    zzb.zzj("BillingClient", "Got product details: ".concat(productDetails.toString()));
                                    productDetailsList.add(productDetails);
                                }
                                // start advances only after the whole batch has parsed, so the
                                // next pass handles the following 20 ids.
                                start = next;
                                continue;
                            }
                            // The key was present but its list was null, which ends the loop with
                            // code 4.
                            zzb.zzk("BillingClient", "queryProductDetailsAsync got null response list");
                            billingClient.logEvent(BillingEvents.create(46, 7, BillingResponses.NULL_RESPONSE));
                            responseCode = 4;
                            break;
                        }
                        // Without DETAILS_LIST, the bundle's own code and message decide the
                        // outcome.
                        responseCode = zzb.zzb(response, "BillingClient");
                        debugMessage = zzb.zzg(response, "BillingClient");
                        // A nonzero code leaves the loop with that code and message unchanged.
                        if (responseCode != 0) {
                            zzb.zzk("BillingClient", "getSkuDetails() failed for queryProductDetailsAsync. Response code: " + responseCode);
                            billingClient.logEvent(BillingEvents.create(23, 7, BillingResponses.create(responseCode, debugMessage)));
                            break;
                        }
                        // Code 0 with no details list falls out of the labeled block and is
                        // reported as code 6, keeping the bundle's message.
                        zzb.zzk("BillingClient", "getSkuDetails() returned a bundle with neither an error nor a product detail list for queryProductDetailsAsync.");
                        billingClient.logEvent(BillingEvents.create(45, 7, BillingResponses.create(6, debugMessage)));
                    }
                    // Reached only by break request or by that fall-through; every other exit sets
                    // its code and leaves the loop directly.
                    responseCode = 6;
                    break;
                }
                // The listener gets whatever details were collected, so a failure status can
                // arrive together with a non-empty list from earlier batches.
                productDetailsResponseListener.onProductDetailsResponse(BillingResponses.create(responseCode, debugMessage), productDetailsList);
                return null;
            }
            case 1: {
                PlayBillingClient billingClient = (PlayBillingClient) this.client;
                String itemType = (String) this.payload;
                zzb.zzj("BillingClient", "Querying owned items, item type: ".concat(String.valueOf(itemType)));
                ArrayList purchases = new ArrayList();
                boolean subscriptionsAvailable = billingClient.subscriptionsAvailable;
                boolean pendingPurchasesEnabled = billingClient.pendingPurchasesEnabled;
                HomeDownloadObserver observer = billingClient.observer;
                // Built once from the client and observer flags and reused for every page request.
                Bundle extraParams = zzb.zzc(subscriptionsAvailable, pendingPurchasesEnabled, observer.oneTimeEnabled,
                        observer.subscriptionsEnabled, billingClient.libraryVersion);
                // Null on the first request; each later request sends the token returned by the
                // previous page.
                String continuationToken = null;
                PurchaseQueryResult purchaseQueryResult;
                // The label lets a JSON failure inside the inner for loop end the paging loop
                // directly.
                pages: while (true) {
                    Bundle response;
                    try {
                        // When subscriptionsAvailable is set, zzj gets version 19 if pending
                        // purchases are enabled, else 9, plus the extra params; otherwise zzi gets
                        // version 3 and no extras.
                        if (billingClient.subscriptionsAvailable) {
                            response = billingClient.service.zzj(true != billingClient.pendingPurchasesEnabled ? 9 : 19,
                                    billingClient.context.getPackageName(), itemType, continuationToken, extraParams);
                        } else {
                            response = billingClient.service.zzi(3, billingClient.context.getPackageName(), itemType,
                                    continuationToken);
                        }
                    } catch (Exception e) {
                        // A service exception drops purchases gathered on earlier pages: the
                        // result carries SERVICE_ERROR and a null list.
                        ResultStatus serviceError = BillingResponses.SERVICE_ERROR;
                        billingClient.logEvent(BillingEvents.create(52, 9, serviceError));
                        zzb.zzl("BillingClient", "Got exception trying to get purchasesm try to reconnect", e);
                        purchaseQueryResult = new PurchaseQueryResult(serviceError, null, 6);
                        break;
                    }
                    ResultStatus internalError = BillingResponses.INTERNAL_ERROR;
                    Outcome outcome;
                    // Validation produces an Outcome pairing a status with a number that is logged
                    // only when the status is not OK.
                    if (response == null) {
                        zzb.zzk("BillingClient", String.format("%s got null owned items list", "getPurchase()"));
                        outcome = new Outcome(internalError, 54);
                    } else {
                        int responseCode = zzb.zzb(response, "BillingClient");
                        String debugMessage = zzb.zzg(response, "BillingClient");
                        ResultStatusBuilder builder = ResultStatus.newBuilder();
                        builder.responseCode = responseCode;
                        builder.debugMessage = debugMessage;
                        ResultStatus status = builder.build();
                        if (responseCode != 0) {
                            zzb.zzk("BillingClient", String.format("%s failed. Response code: %s", "getPurchase()",
                                    Integer.valueOf(responseCode)));
                            outcome = new Outcome(status, 23);
                        } else if (response.containsKey("INAPP_PURCHASE_ITEM_LIST")
                                && response.containsKey("INAPP_PURCHASE_DATA_LIST")
                                && response.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                            ArrayList<String> skus = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                            ArrayList<String> purchaseData = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            ArrayList<String> signatures = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                            if (skus == null) {
                                zzb.zzk("BillingClient", String.format("Bundle returned from %s contains null SKUs list.",
                                        "getPurchase()"));
                                outcome = new Outcome(internalError, 56);
                            } else if (purchaseData == null) {
                                zzb.zzk("BillingClient", String.format("Bundle returned from %s contains null purchases list.",
                                        "getPurchase()"));
                                outcome = new Outcome(internalError, 57);
                            } else if (signatures == null) {
                                zzb.zzk("BillingClient", String.format("Bundle returned from %s contains null signatures list.",
                                        "getPurchase()"));
                                outcome = new Outcome(internalError, 58);
                            } else {
                                // Only this branch uses the shared OK instance, so the identity
                                // check below treats every other path as a failure, including a
                                // freshly built status.
                                outcome = new Outcome(BillingResponses.OK, 1);
                            }
                        } else {
                            zzb.zzk("BillingClient", String.format("Bundle returned from %s doesn't contain required fields.",
                                    "getPurchase()"));
                            outcome = new Outcome(internalError, 55);
                        }
                    }
                    ResultStatus result = (ResultStatus) outcome.result;
                    if (result != BillingResponses.OK) {
                        billingClient.logEvent(BillingEvents.create(outcome.code, 9, result));
                        purchaseQueryResult = new PurchaseQueryResult(result, null, 6);
                        break;
                    }
                    // The lists are read again from the same bundle; validation has already shown
                    // all three are non-null.
                    ArrayList<String> skus = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseData = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    boolean foundEmptyToken = false;
                    // Iterates over the purchase-data list and reads the sku and signature at the
                    // same index.
                    for (int index = 0; index < purchaseData.size(); index++) {
                        String json = purchaseData.get(index);
                        String signature = signatures.get(index);
                        zzb.zzj("BillingClient", "Sku is owned: ".concat(String.valueOf(skus.get(index))));
                        Purchase purchase;
                        try {
                            purchase = new Purchase(json, signature);
                        } catch (JSONException e) {
                            zzb.zzl("BillingClient", "Got an exception trying to decode the purchase!", e);
                            ResultStatus decodeError = BillingResponses.INTERNAL_ERROR;
                            billingClient.logEvent(BillingEvents.create(51, 9, decodeError));
                            purchaseQueryResult = new PurchaseQueryResult(decodeError, null, 6);
                            break pages;
                        }
                        // An empty b() does not drop the purchase; it only sets a flag, so at most
                        // one event per page is logged after the loop.
                        if (TextUtils.isEmpty(purchase.b())) {
                            zzb.zzk("BillingClient", "BUG: empty/null token!");
                            foundEmptyToken = true;
                        }
                        purchases.add(purchase);
                    }
                    if (foundEmptyToken) {
                        billingClient.logEvent(BillingEvents.create(26, 9, BillingResponses.INTERNAL_ERROR));
                    }
                    // Example: a page with a non-empty token triggers another request that carries
                    // it; a page whose token is null or empty ends paging with OK and every
                    // accumulated purchase.
                    continuationToken = response.getString("INAPP_CONTINUATION_TOKEN");
                    zzb.zzj("BillingClient", "Continuation token: ".concat(String.valueOf(continuationToken)));
                    if (TextUtils.isEmpty(continuationToken)) {
                        purchaseQueryResult = new PurchaseQueryResult(BillingResponses.OK, purchases, 6);
                        break;
                    }
                }
                List purchaseList = (List) purchaseQueryResult.purchases;
                // A null list comes from the failure paths, and is replaced by the value of
                // zzai.zzk() before the listener is called.
                if (purchaseList != null) {
                    ((OwnedPurchasesListener) this.callback).onQueryPurchasesResponse((ResultStatus) purchaseQueryResult.result, purchaseList);
                } else {
                    ((OwnedPurchasesListener) this.callback).onQueryPurchasesResponse((ResultStatus) purchaseQueryResult.result, zzai.zzk());
                }
                return null;
            }
            case 2: {
                // Returns the service result straight to the caller of call(), passing payload and
                // callback as Strings; nothing here catches an exception or logs an event.
                return ((PlayBillingClient) this.client).service.zzf(3, ((PlayBillingClient) this.client).context.getPackageName(), (String) this.payload, (String) this.callback, null);
            }
            case 3: {
                PlayBillingClient billingClient = (PlayBillingClient) this.client;
                AcknowledgeRequest acknowledgeRequest = (AcknowledgeRequest) this.payload;
                iv listener = (iv) this.callback;
                billingClient.getClass();
                Bundle response;
                try {
                    zzs service = billingClient.service;
                    String packageName = billingClient.context.getPackageName();
                    String purchaseToken = acknowledgeRequest.purchaseToken;
                    String libraryVersion = billingClient.libraryVersion;
                    Bundle extraParams = new Bundle();
                    extraParams.putString("playBillingLibraryVersion", libraryVersion);
                    // Version argument 9; the extras carry only the library version.
                    response = service.zzd(9, packageName, purchaseToken, extraParams);
                } catch (Exception e) {
                    // On any exception c receives SERVICE_ERROR after the event is logged, and
                    // call() returns null.
                    zzb.zzl("BillingClient", "Error acknowledge purchase!", e);
                    ResultStatus serviceError = BillingResponses.SERVICE_ERROR;
                    billingClient.logEvent(BillingEvents.create(28, 3, serviceError));
                    listener.c(serviceError);
                    return null;
                }
                // Otherwise the status is built from the response's code and message, nonzero
                // codes included, with no extra logging.
                listener.c(BillingResponses.create(zzb.zzb(response, "BillingClient"), zzb.zzg(response, "BillingClient")));
                return null;
            }
            default: {
                // The DAO's database field is cast to AppDatabase for the query helper.
                AppDatabase appDatabase = (AppDatabase) ((MediaInfoDao) this.callback).database;
                SqlQuery sqlQuery = (SqlQuery) this.client;
                // The cancellation signal is passed along with the query.
                Cursor query = CursorQueries.queryCursor(appDatabase, sqlQuery, (CancellationSignal) this.payload);
                // The try/finally closes the cursor whether the mapping finishes or throws.
                try {
                    // Indices are looked up by column name once, before the row loop, and then
                    // reused for every row.
                    int keyColumn = CursorUtils.getColumnIndex(query, "key");
                    int authorColumn = CursorUtils.getColumnIndex(query, "author");
                    int authorProfileUrlColumn = CursorUtils.getColumnIndex(query, "authorProfileUrl");
                    int captionColumn = CursorUtils.getColumnIndex(query, "caption");
                    int sourceColumn = CursorUtils.getColumnIndex(query, "source");
                    int videoUrlColumn = CursorUtils.getColumnIndex(query, "videoUrl");
                    int audioUrlColumn = CursorUtils.getColumnIndex(query, "audioUrl");
                    int typeColumn = CursorUtils.getColumnIndex(query, "type");
                    int qualityLabelColumn = CursorUtils.getColumnIndex(query, "qualityLabel");
                    int resolutionLabelColumn = CursorUtils.getColumnIndex(query, "resolutionLabel");
                    int thumbnailColumn = CursorUtils.getColumnIndex(query, "thumbnail");
                    int durationColumn = CursorUtils.getColumnIndex(query, "duration");
                    int timestampColumn = CursorUtils.getColumnIndex(query, "timestamp");
                    int totalLengthColumn = CursorUtils.getColumnIndex(query, "totalLength");
                    int endCauseColumn = CursorUtils.getColumnIndex(query, "endCause");
                    int fileNameColumn = CursorUtils.getColumnIndex(query, "fileName");
                    int mediaSourceFromColumn = CursorUtils.getColumnIndex(query, "mediaSourceFrom");
                    int localUriColumn = CursorUtils.getColumnIndex(query, "localUri");
                    // Presized to the cursor's row count; with no rows the result is an empty
                    // list.
                    ArrayList mediaInfos = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        // Text columns are checked with isNull and become null when empty in the
                        // row; duration, timestamp, totalLength and endCause are read without that
                        // check.
                        String key = query.isNull(keyColumn) ? null : query.getString(keyColumn);
                        String author = query.isNull(authorColumn) ? null : query.getString(authorColumn);
                        String authorProfileUrl = query.isNull(authorProfileUrlColumn) ? null : query.getString(authorProfileUrlColumn);
                        String caption = query.isNull(captionColumn) ? null : query.getString(captionColumn);
                        String source = query.isNull(sourceColumn) ? null : query.getString(sourceColumn);
                        String videoUrl = query.isNull(videoUrlColumn) ? null : query.getString(videoUrlColumn);
                        String audioUrl = query.isNull(audioUrlColumn) ? null : query.getString(audioUrlColumn);
                        String type = query.isNull(typeColumn) ? null : query.getString(typeColumn);
                        String qualityLabel = query.isNull(qualityLabelColumn) ? null : query.getString(qualityLabelColumn);
                        String resolutionLabel = query.isNull(resolutionLabelColumn) ? null : query.getString(resolutionLabelColumn);
                        String thumbnail = query.isNull(thumbnailColumn) ? null : query.getString(thumbnailColumn);
                        long duration = query.getLong(durationColumn);
                        long timestamp = query.getLong(timestampColumn);
                        long totalLength = query.getLong(totalLengthColumn);
                        int endCause = query.getInt(endCauseColumn);
                        String fileName = query.isNull(fileNameColumn) ? null : query.getString(fileNameColumn);
                        String mediaSourceFrom = query.isNull(mediaSourceFromColumn) ? null : query.getString(mediaSourceFromColumn);
                        // Arguments follow the column order above, with localUri read inline as
                        // the last one.
                        mediaInfos.add(new MediaInfo(key, author, authorProfileUrl, caption, source, videoUrl, audioUrl, type, qualityLabel, resolutionLabel, thumbnail, duration, timestamp, totalLength, endCause, fileName, mediaSourceFrom, query.isNull(localUriColumn) ? null : query.getString(localUriColumn)));
                    }
                    return mediaInfos;
                } finally {
                    query.close();
                }
            }
        }
    }
}
