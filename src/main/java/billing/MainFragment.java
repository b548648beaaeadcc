package billing;

import java.util.List;

/** Gets the product details of a ProductQuery once, with the result of the query. */
public interface MainFragment {
    /**
     * Check the result's responseCode before reading productDetails.
     */
    void onProductDetailsResponse(ResultStatus result, List<HomeItemListener> productDetails);
}
