/*
 * Derives one password-based DES key from a pass phrase and uses it in both directions: encrypt
 * turns a string's UTF-8 bytes into Base64 ciphertext text, and decrypt reverses that. The
 * constructor sets up both Cipher fields with the same salt and iteration count, so only an
 * instance built from the same pass phrase can read the text. Failures are swallowed: construction
 * stops early, and the two methods return null.
 */
package com.calreto.iap.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class DesEncrypter
{
  /**
   * Both ciphers are built once and reused. doFinal returns a Cipher to its initialised state, so
   * calls can follow one another. Cipher objects are not thread-safe, so calls on one instance
   * must not overlap.
   */
  Cipher ecipher;
  Cipher dcipher;
  // placeholder salt, 8 bytes as PBEWithMD5AndDES requires
  byte[] salt = { 0, 0, 0, 0, 0, 0, 0, 0 };
  int iterationCount = 19;
  
  /**
   * If key derivation, cipher lookup or init throws, the constructor returns at that point without
   * throwing and leaves any cipher not yet assigned null.
   */
  public DesEncrypter(String passPhrase) {
    KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, iterationCount);
    SecretKey key;
    try {
      key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
    } catch (InvalidKeySpecException e) { return; } catch (NoSuchAlgorithmException e) {
      return;
    }
    try
    {
      ecipher = Cipher.getInstance(key.getAlgorithm());
      dcipher = Cipher.getInstance(key.getAlgorithm());
    } catch (NoSuchPaddingException e) { return; } catch (NoSuchAlgorithmException e) {
      return;
    }
    
    AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);
    
    try
    {
      ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
      dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
    } catch (InvalidAlgorithmParameterException e) { return;
    } catch (InvalidKeyException e) { return;
    }
  }
  
  public String encrypt(String str)
  {
    try
    {
      byte[] utf8 = str.getBytes("UTF8");
      
      byte[] enc = ecipher.doFinal(utf8);
      
      return Base64.encode(enc); } catch (BadPaddingException e) { return null;
    } catch (IllegalBlockSizeException e) { return null;
    } catch (UnsupportedEncodingException e) { return null;
    }
  }
  
  public String decrypt(String str)
  {
    try
    {
      // The Base64 text becomes bytes in the platform default charset. A decoder error, a padding
      // error from a different key, or a wrong block length each make the result null.
      byte[] dec = Base64.decode(str.getBytes()); try
      {
        byte[] utf8 = dcipher.doFinal(dec);
        
        return new String(utf8, "UTF8"); } catch (BadPaddingException e) { return null;
      } catch (IllegalBlockSizeException e) { return null; }
    } catch (Base64DecoderException e) {
      return null;
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }
}
