package billing;

/** A billing response code with its debug message. */
public final class ResultStatus {
    public final int responseCode;
    public final String debugMessage;

    /**
     * Package-private: outside billing, a status comes from newBuilder or BillingResponses.
     */
    ResultStatus(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public static ResultStatusBuilder newBuilder() {
        return new ResultStatusBuilder();
    }
}
