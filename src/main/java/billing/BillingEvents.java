/*
 * An immutable record made through create and read back only through toString, which
 * PlayBillingClient.logEvent writes to the log.
 */
package billing;

/** A failed billing call: why (reason), which call (operation) and its result. */
public final class BillingEvents {
    private final int reason;
    private final int operation;
    private final ResultStatus result;

    private BillingEvents(int reason, int operation, ResultStatus result) {
        this.reason = reason;
        this.operation = operation;
        this.result = result;
    }

    public static BillingEvents create(int reason, int operation, ResultStatus result) {
        return new BillingEvents(reason, operation, result);
    }

    @Override
    public String toString() {
        // Example: reason 2 and operation 5 with INTERNAL_ERROR give "Billing event 2 of operation
        // 5: 6 An internal error occurred."
        return "Billing event " + reason + " of operation " + operation + ": " + result.responseCode + " "
                + result.debugMessage;
    }
}
