/*
 * Checks that XdhKeyParser reads raw X25519 and X448 public keys exactly as BouncyCastle encodes
 * them; the constructor flag picks the curve, true for X25519 and false for X448. Keys are random
 * on each run, so the test compares re-encoded bytes with the input instead of fixed values.
 */
package crypto.keys;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;

import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;
import org.bouncycastle.crypto.params.X448PrivateKeyParameters;
import org.bouncycastle.crypto.params.X448PublicKeyParameters;
import org.junit.Test;

public class XdhKeyParserTest {
    @Test
    public void readsX25519AndX448KeysWrittenByBouncyCastle() throws Exception {
        SecureRandom random = new SecureRandom();
        // X25519 public keys are 32 bytes and X448 keys 56, so the parser has to read a different
        // width for each curve.
        byte[] k25519 = new X25519PrivateKeyParameters(random).generatePublicKey().getEncoded();
        byte[] k448 = new X448PrivateKeyParameters(random).generatePublicKey().getEncoded();

        X25519PublicKeyParameters a = (X25519PublicKeyParameters) new XdhKeyParser(true)
                .readKey(new ByteArrayInputStream(k25519));
        X448PublicKeyParameters b = (X448PublicKeyParameters) new XdhKeyParser(false)
                .readKey(new ByteArrayInputStream(k448));

        // Equal encodings show the parser took exactly the key bytes and built the matching key
        // type.
        assertArrayEquals(k25519, a.getEncoded());
        assertArrayEquals(k448, b.getEncoded());
    }
}
