// Small working replacement for the Luban image compressor (top.zibin.luban): which paths to compress.
package top.zibin.luban;

/**
 * Asked first for each file, before the size threshold or decoding.
 */
public interface CompressionPredicate {
    /** false: the file is handed back as it is. */
    boolean apply(String path);
}
