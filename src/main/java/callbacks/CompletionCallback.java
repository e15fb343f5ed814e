/*
 * Reports completion as onSuccess with no data, or as the inherited onFailure with a code and a
 * string.
 */
package callbacks;

public interface CompletionCallback extends FailureCallback {
    void onSuccess();
}
