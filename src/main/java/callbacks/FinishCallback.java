/*
 * Single no-argument notice that an operation has finished, with no split between success and
 * failure.
 */
package callbacks;

public interface FinishCallback {
    void onFinish();
}
