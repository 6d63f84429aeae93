/*
 * Builds an AES cipher in CBC mode with PKCS7 padding from a passphrase, then turns UTF-8 text
 * into Base64 ciphertext and back. The constructor hashes the passphrase into the key and fixes
 * the IV once. Encrypt and decrypt each re-initialise the one shared Cipher before using it, so
 * calls on a single instance must not overlap.
 */
package com.renlarel.ageofidle;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    private final SecretKeySpec key;
    private final Cipher cipher;
    private AlgorithmParameterSpec spec;

    public AES(String secretKey) throws Exception {
        //AES 数据
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(secretKey.getBytes("UTF-8"));
        byte[] digest = messageDigest.digest();
        byte[] keyBytes = new byte[32];
        // A SHA-256 digest is exactly 32 bytes, so the whole digest becomes the key, which gives
        // AES-256.
        System.arraycopy(digest, 0, keyBytes, 0, keyBytes.length);
        //密钥
        key = new SecretKeySpec(keyBytes, "AES");
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        //偏移
        spec = getIV();
    }

    // 偏移
    public AlgorithmParameterSpec getIV() {
        byte[] iv = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        return new IvParameterSpec(iv);
    }

    public String encrypt(String plainText) throws Exception {
        //设置为加密模式
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        return new String(Base64.encode(encrypted,Base64.DEFAULT), "UTF-8");
    }

    public String decrypt(String cryptText) throws Exception {
        //设置为解密模式
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        // Decoding with the same DEFAULT flags that encrypt used lets decrypt read encrypt's
        // output directly.
        byte[] crypt = Base64.decode(cryptText, Base64.DEFAULT);
        byte[] decrypted = cipher.doFinal(crypt);
        return new String(decrypted, "UTF-8");
    }
}
