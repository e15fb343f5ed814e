/*
 * Base failure hook with an int code and a string, extended by five callback interfaces in this
 * package.
 */
package callbacks;

public interface FailureCallback {
    void onFailure(int code, String str);
}
