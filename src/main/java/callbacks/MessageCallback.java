/*
 * Reports the outcome for a sent Message: onMessageSent with a code, or onMessageError with a code
 * and a string.
 */
package callbacks;

import model.Message;

public interface MessageCallback {
    void onMessageError(Message message, int code, String str);

    void onMessageSent(Message message, int code);
}
