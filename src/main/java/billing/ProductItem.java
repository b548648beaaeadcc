/*
 * An immutable pair of a product id and its product type, as listed in a ProductQuery.
 */
package billing;

public final class ProductItem {
    public final String id;
    /** "inapp", "subs" or "first_party". */
    public final String productType;

    public ProductItem(String id, String productType) {
        this.id = id;
        this.productType = productType;
    }
}
