/*
 * Wraps AES in ECB mode with PKCS5 padding and carries ciphertext as text through ByteEncoder.
 * decrypt uses a built-in key, the MD5 digest of two strings from ErrorMessages; encrypt takes raw
 * key bytes; the seed pair derives a 128-bit key from a SHA1PRNG seeded with the given bytes, so
 * both sides must pass the same seed. Every failure is printed and swallowed, after which the
 * decrypt methods return an empty string and the encrypt methods null. Text is converted with the
 * platform default charset both ways.
 */
package com.obletec.bplusc.httpservice.util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import com.obletec.bplusc.drm.ByteEncoder;
import com.obletec.bplusc.util.ErrorMessages;

public class CryptoUtil {
    public static String decrypt(String cont) {
        String decryptStr = "";
        try {
            byte[] raw = null;
            try {
                raw = ByteEncoder.decode(cont);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // The 16-byte MD5 digest fits AES-128; a null source makes md5Digest return null, the
            // key spec then throws and decrypt returns an empty string.
            byte[] bkey = md5Digest(ErrorMessages.getKeyPrefix() + ErrorMessages.getKeySuffix());
            SecretKeySpec skeySpec = new SecretKeySpec(bkey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; if decoding failed above, raw is null and doFinal
            // throws into the outer catch.
            cipher.init(2, skeySpec);
            byte[] original = cipher.doFinal(raw);
            decryptStr = new String(original);
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return decryptStr;
    }
    
    /**
     * bkey must be 16, 24 or 32 bytes for AES, otherwise the exception is caught and null
     * returned; mode 1 is Cipher.ENCRYPT_MODE.
     */
    public static String encrypt(String data, byte[] bkey){
    	String encyptStr = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(bkey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(1, skeySpec);
            byte[] original = cipher.doFinal(data.getBytes());
            encyptStr = ByteEncoder.encode(original, 0, original.length);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return encyptStr;
    }
    
    public static String encryptWithSeed(String data, byte[] seed){
    	String encyptStr = null;
        try {
        	KeyGenerator kgen = KeyGenerator.getInstance("AES");
			// The seed is set before the generator is used, so decryptWithSeed can repeat the same
			// steps to obtain the key from the same seed.
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
			sr.setSeed(seed);
			kgen.init(128, sr);
			byte[] bkey = kgen.generateKey().getEncoded();
           
            SecretKeySpec skeySpec = new SecretKeySpec(bkey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(1, skeySpec);
            byte[] original = cipher.doFinal(data.getBytes());
            encyptStr = ByteEncoder.encode(original, 0, original.length);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return encyptStr;
    }
    
    private static byte[] md5Digest(String src) {
        MessageDigest md5 = null;
        byte[] bkey = null;
        if (src != null) {
            try {
                md5 = MessageDigest.getInstance("MD5");
                
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            md5.update(src.getBytes());
            bkey = md5.digest();
        } 
        return bkey;
    }
    public static String decryptWithSeed(String cont, byte[] seed) {
        String decryptStr = "";
        try {
          	byte[] raw = ByteEncoder.decode(cont);
        	KeyGenerator kgen = KeyGenerator.getInstance("AES");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
			sr.setSeed(seed);
			kgen.init(128, sr);
			
            byte[] bkey = kgen.generateKey().getEncoded();

            SecretKeySpec skeySpec = new SecretKeySpec(bkey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(2, skeySpec);
            byte[] original = cipher.doFinal(raw);
            decryptStr = new String(original);
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return decryptStr;
    }
}
