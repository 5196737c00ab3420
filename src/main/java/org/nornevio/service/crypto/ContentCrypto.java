/*
 * Encrypts text into a URL-safe Base64 token and decrypts such tokens with AES-GCM, using a key
 * hashed from a system property. Both directions share one layout, a 12-byte random IV followed by
 * the ciphertext with its tag, and both build a fresh cipher through the same key derivation.
 */
package org.nornevio.service.crypto;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts text with AES-GCM, keyed by the system property nornevio.job.key.
 */
public class ContentCrypto {

    private static final String KEY_PROPERTY = "nornevio.job.key";

    /**
     * Decrypt reads exactly this many leading bytes back as the IV.
     */
    private static final int IV_LENGTH = 12;

    /**
     * Prints the encryption of the text given, e.g. a job token's JSON.
     */
    public static void main(String[] args) {
        System.out.println(new ContentCrypto().encrypt(args[0]));
    }

    public String encrypt(String content) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call makes two encryptions of the same text differ.
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(content.getBytes(UTF_8));
            // For example, 3 bytes of text give 19 encrypted bytes including the 16-byte tag, 31
            // bytes in all, which encode to 44 characters.
            return Base64.getUrlEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv)
                    .put(encrypted).array());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot encrypt content", e);
        }
    }

    public String decrypt(String content) {
        try {
            // Input shorter than the IV, or altered after encryption, fails here or in doFinal and
            // surfaces as IllegalStateException.
            byte[] data = Base64.getUrlDecoder().decode(content.trim());
            byte[] iv = new byte[IV_LENGTH];
            System.arraycopy(data, 0, iv, 0, IV_LENGTH);
            return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot decrypt content", e);
        }
    }

    private Cipher cipher(int mode, byte[] iv) throws Exception {
        // SHA-256 turns the property text into 32 bytes, which makes an AES-256 key; the property
        // is read again on each call.
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(System.getProperty(KEY_PROPERTY, "nornevio").getBytes(UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
