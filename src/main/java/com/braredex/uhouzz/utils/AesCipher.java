package com.braredex.uhouzz.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding，密文为 Base64 文本。key 与 IV 是应用与服务端共用的设置，取自系统属性
 * uhouzz.aes.key / uhouzz.aes.iv（UTF-8 文本，key 16/24/32 字节，IV 16 字节）；未设置时加解密抛异常。
 */
public class AesCipher {

    private final String key = System.getProperty("uhouzz.aes.key", "");
    private final String iv = System.getProperty("uhouzz.aes.iv", "");

    /** Base64 密文 → 明文（JSON 文本） */
    public String decrypt(String base64) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(base64, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** 明文 → Base64 密文 */
    public String encode(String text) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    private Cipher cipher(int mode) throws Exception {
        if (key.isEmpty() || iv.isEmpty()) {
            throw new IllegalStateException("uhouzz.aes.key / uhouzz.aes.iv not set");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /**
     * 签名原文："包名;签名证书 SHA1;签名证书 MD5"（十六进制大写）。取不到证书时两段为空。
     */
    public static String getSignSource(Context context) throws Exception {
        String sha1 = "";
        String md5 = "";
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        if (signatures != null && signatures.length > 0) {
            byte[] cert = signatures[0].toByteArray();
            sha1 = hex(MessageDigest.getInstance("SHA-1").digest(cert));
            md5 = hex(MessageDigest.getInstance("MD5").digest(cert));
        }
        return context.getPackageName() + ";" + sha1 + ";" + md5;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
