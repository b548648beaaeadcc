/*
 * A callback that receives the result status of a purchase query and the owned purchases.
 */
package billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface OwnedPurchasesListener {
    void onQueryPurchasesResponse(ResultStatus result, List<Purchase> purchases);
}
