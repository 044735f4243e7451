/*
 * Encrypts a UTF-8 string with DES in CBC mode and returns Base64 text. The UTF-8 bytes of the key
 * string supply both the DES key and the IV.
 */
package com.privilia.youji.yoki.network;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密（DES/CBC/PKCS5Padding，密钥和向量都是 8 位的 key，结果为 Base64）
 */
public class DESEncryption {

    public static String encrypt(String data, String key) throws Exception {
        byte[] keyBytes = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec reads the first 8 bytes and throws when there are fewer. The IV must be
        // exactly 8 bytes, so a key of any other encoded length makes init throw.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes));
        // PKCS5 padding fills whole 8-byte blocks: "abc" becomes 8 bytes of ciphertext, which is
        // 12 Base64 characters. NO_WRAP keeps the output on one line.
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
