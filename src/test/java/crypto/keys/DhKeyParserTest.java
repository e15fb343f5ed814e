/*
 * Checks that DhKeyParser reads a Diffie-Hellman public value as a fixed 256-byte unsigned number
 * and ties it to the parameters it was built with. The RFC 3526 2048-bit group has a 256-byte
 * prime, so every public value takes exactly that width. A byte of 9 after the key shows the
 * parser reads 256 bytes and no more.
 */
package crypto.keys;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;

import org.bouncycastle.crypto.agreement.DHStandardGroups;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;
import org.junit.Test;

public class DhKeyParserTest {
    @Test
    public void readsFixedWidthDhPublicKey() throws Exception {
        DHParameters params = DHStandardGroups.rfc3526_2048;
        // y = g^20 mod p is small: written as 256 bytes with leading zeros; the byte after it stays unread.
        BigInteger y = params.getG().modPow(BigInteger.valueOf(20), params.getP());
        // Left-pads y with zeros to exactly 256 bytes.
        byte[] encoded = BigIntegers.asUnsignedByteArray(256, y);
        ByteArrayInputStream in = new ByteArrayInputStream(concat(encoded, new byte[] {9}));

        DHPublicKeyParameters key = (DHPublicKeyParameters) new DhKeyParser(params).readKey(in);

        assertEquals(y, key.getY());
        assertEquals(params.getP(), key.getParameters().getP());
        // The trailing 9 is still the next byte, so the stream was left just past the key.
        assertEquals(9, in.read());
    }

    /**
     * Joins two arrays, a first and then b.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
