package encoding;

/**
 * Type bound for the messages a writer handles.
 */
public interface Message {
}
