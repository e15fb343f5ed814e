package meta;

/**
 * Where an annotation survives: SOURCE is dropped by the compiler, BINARY is kept in class files but
 * not visible to reflection, RUNTIME is visible to reflection.
 */
public enum RetentionKind {
    SOURCE,
    BINARY,
    RUNTIME
}
