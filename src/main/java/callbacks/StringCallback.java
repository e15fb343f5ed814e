/*
 * Delivers a single string result on success, or a code and a string through the inherited
 * onFailure.
 */
package callbacks;

public interface StringCallback extends FailureCallback {
    void onSuccess(String str);
}
