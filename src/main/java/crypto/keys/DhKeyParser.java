/*
 * Parses a Diffie-Hellman public value from a stream for Bouncy Castle's KeyParser. readKey asks
 * for as many bytes as the prime p occupies, turns them into a BigInteger and wraps it with the
 * same parameters.
 */
package crypto.keys;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.bouncycastle.util.io.Streams;

import org.bouncycastle.crypto.KeyParser;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;

/**
 * Reads a key as a fixed-width, unsigned, big-endian integer whose size comes from the parameters.
 */
public class DhKeyParser implements KeyParser {
    /**
     * The group parameters: p sets how many bytes readKey consumes, and the same object is
     * attached to every key returned.
     */
    private DHParameters params;

    public DhKeyParser(DHParameters params) {
        this.params = params;
    }

    @Override
    public AsymmetricKeyParameter readKey(InputStream in) throws IOException {
        // Rounds the bit length up to whole bytes: 2048 bits give 256 bytes, 2049 give 257.
        int length = (this.params.getP().bitLength() + 7) / 8;
        byte[] bytes = new byte[length];
        Streams.readFully(in, bytes, 0, length);
        // Sign value 1 reads the bytes as a non-negative number even when the top bit is set.
        return new DHPublicKeyParameters(new BigInteger(1, bytes), this.params);
    }
}
