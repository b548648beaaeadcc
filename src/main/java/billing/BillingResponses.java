/*
 * Prebuilt ResultStatus constants, plus a create helper that fills a ResultStatusBuilder and
 * builds it.
 */
package billing;

/** The results the billing client reports by itself. */
public final class BillingResponses {
    public static final ResultStatus OK = create(0, "");
    public static final ResultStatus INTERNAL_ERROR = create(6, "An internal error occurred.");
    public static final ResultStatus NULL_RESPONSE = create(4, "Item is unavailable for purchase.");
    public static final ResultStatus SERVICE_ERROR = create(-1, "Service connection is disconnected.");

    /**
     * Gives code outside the package a way to make a ResultStatus, whose constructor is
     * package-private; the constants above are also built through it when the class loads.
     */
    public static ResultStatus create(int responseCode, String debugMessage) {
        ResultStatusBuilder builder = ResultStatus.newBuilder();
        builder.responseCode = responseCode;
        builder.debugMessage = debugMessage;
        return builder.build();
    }
}
