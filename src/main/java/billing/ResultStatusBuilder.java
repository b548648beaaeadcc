/*
 * Its fields are set directly, then build makes a ResultStatus from them.
 */
package billing;

public final class ResultStatusBuilder {
    public int responseCode;
    public String debugMessage;

    public ResultStatus build() {
        return new ResultStatus(responseCode, debugMessage);
    }
}
