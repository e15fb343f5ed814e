/*
 * Reads a raw X25519 or X448 public key from a stream, with the curve fixed when the parser is
 * built. It reads the curve's key size in bytes and wraps them in the matching BouncyCastle
 * parameter object.
 */
package crypto.keys;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.util.io.Streams;

import org.bouncycastle.crypto.KeyParser;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;
import org.bouncycastle.crypto.params.X448PublicKeyParameters;

public class XdhKeyParser implements KeyParser {
    private final boolean x25519;

    public XdhKeyParser(boolean x25519) {
        this.x25519 = x25519;
    }

    @Override
    public AsymmetricKeyParameter readKey(InputStream input) throws IOException {
        // The key size comes from the parameter classes: 32 bytes for X25519 and 56 for X448.
        int size = x25519 ? X25519PublicKeyParameters.KEY_SIZE : X448PublicKeyParameters.KEY_SIZE;
        byte[] bytes = new byte[size];
        Streams.readFully(input, bytes, 0, bytes.length);
        // The same flag picks the parameter type, so the buffer size and the key type always
        // agree.
        return x25519 ? new X25519PublicKeyParameters(bytes, 0) : new X448PublicKeyParameters(bytes, 0);
    }
}
