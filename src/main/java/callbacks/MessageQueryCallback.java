/*
 * Delivers a Conversation, a string and a Message list from a query, or an inherited failure.
 */
package callbacks;

import java.util.List;

import model.Conversation;
import model.Message;

public interface MessageQueryCallback extends FailureCallback {
    void onQueryResult(Conversation conversation, String str, List<Message> list);
}
