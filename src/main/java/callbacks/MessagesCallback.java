/*
 * Delivers a List of Message objects on success, or a code and a string through the inherited
 * onFailure.
 */
package callbacks;

import java.util.List;

import model.Message;

public interface MessagesCallback extends FailureCallback {
    void onMessages(List<Message> list);
}
