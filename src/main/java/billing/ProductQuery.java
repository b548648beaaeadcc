package billing;

import java.util.List;

/** The products whose details are asked for, all of one product type. */
public final class ProductQuery {
    public final List<ProductItem> items;
    private final String productType;

    /**
     * The list is kept as given and not copied, so later changes to it show here.
     */
    public ProductQuery(String productType, List<ProductItem> items) {
        this.productType = productType;
        this.items = items;
    }

    public String getProductType() {
        return productType;
    }
}
