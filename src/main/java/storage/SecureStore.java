/*
 * Opens the private secure_store preferences and loads the AES key stored there as Base64 under
 * "key". On first use it generates a 256-bit key and commits it first, then builds a SecretKeySpec
 * from the stored text. AesCipher uses that key to return the IV followed by the GCM ciphertext
 * and tag.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import crypto.CryptoException;

/**
 * Preferences whose values are stored encrypted with an AES key kept beside them; the key is made
 * on first use.
 */
public final class SecureStore {
    public final SharedPreferences prefs;
    public final AesCipher cipher = new AesCipher();
    public final SecretKey key;

    public SecureStore(Context context) {
        prefs = context.getSharedPreferences("secure_store", Context.MODE_PRIVATE);
        String stored = prefs.getString("key", null);
        if (stored == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                // Rethrown unchecked, since the constructor cannot go on without a key.
                throw new IllegalStateException(e);
            }
            // commit writes synchronously, so the key is on disk before any value is encrypted
            // with it.
            prefs.edit().putString("key", stored).commit();
        }
        // Example: a 256-bit key is 32 bytes, which Base64 with NO_WRAP turns into 44 characters.
        key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    public static final class AesCipher {
        // AES-GCM; the random 12-byte IV comes first in the result
        public final byte[] encrypt(byte[] plain, SecretKey key) throws CryptoException, IOException {
            try {
                byte[] iv = new byte[12];
                // A fresh IV for every call, because GCM must never reuse an IV under the same
                // key.
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // 128 is the tag length in bits; doFinal appends the tag after the ciphertext.
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(iv);
                // Example: 10 plain bytes give 12 IV bytes + 10 + 16 tag bytes = 38 bytes, so a
                // reader must split off the first 12 bytes as the IV.
                out.write(cipher.doFinal(plain));
                return out.toByteArray();
            } catch (GeneralSecurityException e) {
                // IOException is declared only because the stream's write signature declares it.
                throw new CryptoException(e);
            }
        }
    }
}
