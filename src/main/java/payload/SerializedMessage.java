/*
 * Lets callers get any message's encoded bytes without knowing its concrete type.
 */
package payload;

/**
 * A message that can give its encoded form as bytes.
 */
public interface SerializedMessage {
    byte[] toByteArray();
}
