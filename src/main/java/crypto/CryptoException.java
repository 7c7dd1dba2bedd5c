/*
 * Checked exception carrying a cryptographic failure as its cause; SecureStore.AesCipher wraps
 * GeneralSecurityException in it.
 */
package crypto;

public final class CryptoException extends Exception {
    public CryptoException(Throwable cause) {
        super(cause);
    }
}
