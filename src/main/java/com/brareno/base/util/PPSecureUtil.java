/*
 * Hashing and encryption helpers: lowercase hex digests for MD5, SHA-256 and a time-plus-secret
 * SHA-1, RSA encryption with a built-in public key, and AES-GCM encryption with a random IV.
 * Strings are hashed from getBytes() in the platform default charset, and each digest is padded to
 * its full hex length. The hash helpers log failures and return null. RSA turns any failure into
 * IllegalStateException, and the AES methods pass GeneralSecurityException to the caller.
 */
package com.brareno.base.util;

import android.util.Base64;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

public class PPSecureUtil {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPSecureUtil.class);

    private PPSecureUtil() {
    }

    /**
     * BigInteger.toString(16) drops leading zeros, so a digest starting with byte 0x0a prints as
     * "a..." and the loop pads it back to 32 characters.
     */
    public static String getMd5(String value) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(value.getBytes());
            BigInteger bi = new BigInteger(1, m.digest());
            StringBuilder result = new StringBuilder(bi.toString(16));
            while (result.length() < 32) {
                result.insert(0, "0");
            }
            return result.toString();

        } catch (NoSuchAlgorithmException e) {
            logger.e("MD5 failed : %s", e, value);
        }
        return null;
    }

    public static String getSha256(String value) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(value.getBytes());

            byte byteData[] = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aByteData : byteData) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two: byte
                // 0x0a becomes 0x10a, "10a", then "0a". The mask first maps negative bytes into
                // 0..255.
                sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            logger.e("SHA-256 failed : %s", e, value);
        }
        return null;
    }

    public static class RSA {
        private static final String CRYPTO_ALGORITHMS = "RSA/None/NoPadding";
        /**
         * Decoded from Base64 and deserialized by getKeyFromBase64; encryptRsa casts the result to
         * PublicKey.
         */
        private static final String PP_KEY = "rO0ABXNyABRqYXZhLnNlY3VyaXR5LktleVJlcL35T7OImqVDAgAETAAJYWxnb3JpdGhtdAASTGphdmEvbGFuZy9TdHJpbmc7WwAHZW5jb2RlZHQAAltCTAAGZm9ybWF0cQB+AAFMAAR0eXBldAAbTGphdmEvc2VjdXJpdHkvS2V5UmVwJFR5cGU7eHB0AANSU0F1cgACW0Ks8xf4BghU4AIAAHhwAAAAojCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAihAzrpbqYB3LIWG/quvFvga5nLvEITmE33aLhDdSTqtRo0atm/Vft8m9mcXIP+sQ3GLJ4b/9AQJErjhkDkI8MuotoDv/UXQ1NQJUauXkJKBQfW0SXjIp1sKfy1AVDN255knzBMZ5r3OZdx/w/hlAb2wtXZFRdcFQ5nIfAEsoo10CAwEAAXQABVguNTA5fnIAGWphdmEuc2VjdXJpdHkuS2V5UmVwJFR5cGUAAAAAAAAAABIAAHhyAA5qYXZhLmxhbmcuRW51bQAAAAAAAAAAEgAAeHB0AAZQVUJMSUM=";

        private RSA() {

        }

        /**
         * Loads the key again on every call and requests the "BC" provider by name. Any exception
         * from the cast, the provider lookup, init or doFinal is logged and rethrown as
         * IllegalStateException.
         */
        public static byte[] encryptRsa(byte[] data) {
            try {
                PublicKey publicKey = (PublicKey) getKeyFromBase64();
                Cipher cipher = Cipher.getInstance(CRYPTO_ALGORITHMS, "BC");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                return cipher.doFinal(data);

            } catch (Exception e) {
                logger.e("encryptRsa failed", e);
                throw new IllegalStateException("encryptRsa failed", e);
            }
        }

        /**
         * Returns null instead of throwing when decoding or deserialization fails; the byte stream
         * is closed by try-with-resources.
         */
        private static Key getKeyFromBase64() {
            byte[] data = Base64.decode(PP_KEY, Base64.NO_WRAP);
            try (ByteArrayInputStream keyBytes = new ByteArrayInputStream(data)) {
                ObjectInputStream objectInputStream = new ObjectInputStream(keyBytes);
                Key k = (Key) objectInputStream.readObject();
                PPStreamUtil.closeQuietly(keyBytes);
                return k;

            } catch (Exception e) {
                logger.e("getKeyFromBase64 failed", e);
            }

            return null;
        }

    }

    public static class AES {
        public static final int GCM_IV_LENGTH = 12;
        public static final int GCM_TAG_LENGTH = 16;

        private AES() {
        }

        /**
         * AES with GCM mode.
         * IV|Encrypted|Tag
         *
         * @param data plain data
         * @param secretKey AES key
         * @return iv|encrypted|tag
         */
        public static byte[] encrypt(byte[] data, Key secretKey) throws GeneralSecurityException {
            // For a 5-byte input the result is 12 IV bytes, 5 ciphertext bytes and the 16-byte tag
            // that doFinal appends, 33 bytes in all. A fresh random IV is drawn on each call. To
            // decrypt, take the first 12 bytes as the IV and use a 128-bit tag, the value 8 *
            // GCM_TAG_LENGTH gives here.
            byte[] iv = new byte[GCM_IV_LENGTH];
            (new SecureRandom()).nextBytes(iv);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(8 * GCM_TAG_LENGTH, iv));
            byte[] encrypted = cipher.doFinal(data);

            ByteBuffer byteBuffer = ByteBuffer.allocate(iv.length + encrypted.length);
            byteBuffer.put(iv);
            byteBuffer.put(encrypted);
            return byteBuffer.array();
        }

        public static Key generateRandomKey() throws GeneralSecurityException {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            // Produces a 128-bit AES key from the KeyGenerator's default randomness source.
            keyGenerator.init(128);
            return keyGenerator.generateKey();
        }
    }

    /**
     * Hashes the decimal time followed directly by secretKey, so time 1500 with key "k" digests
     * "1500k". The 20-byte SHA-1 result prints as 40 lowercase hex characters, and null is
     * returned if hashing fails.
     */
    public static String generateTimestampHash(long time, String secretKey) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            byte[] sha1hash = sha1.digest((time + secretKey).getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte hash : sha1hash) {
                sb.append(String.format("%02x", (0xff & hash)));
            }

            return sb.toString();
        } catch (Exception e) {
            logger.e("generateTimestampHash");
        }

        return null;
    }

}
