package model;

/**
 * A chat message of the customer-service conversation.
 */
public class Message {
}
