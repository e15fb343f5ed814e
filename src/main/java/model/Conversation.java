package model;

/**
 * A customer-service conversation, the one a queried message list belongs to.
 */
public class Conversation {
}
