/*
 * Encrypts and decrypts with Triple DES (DESede) in ECB mode with PKCS5 padding, and wraps this
 * for strings with Base64. The byte methods build a new key and cipher on every call, and the
 * string methods always use the class's fixed key. Every failure is swallowed and shows up only as
 * a null result, so callers must check for null.
 */
package com.mt.airad;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

class CryptoUtil
{
	/**
	 * Built from the string's bytes in the platform default charset; DESedeKeySpec needs at least
	 * 24 key bytes, or the byte methods return null.
	 */
	private static final byte[] KEY = "__PLACEHOLDER_DESEDE_KEY".getBytes();
	
	// Encrypting and decrypting of byte arrays
	protected static byte[] encryptBytes(byte[] key, byte[] input)
	{
		byte[] output = null;
		
		try
		{
	    	DESedeKeySpec keySpec = new DESedeKeySpec(key);
	    	SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
	    	SecretKey encryptionKey = factory.generateSecret(keySpec);
			Cipher encryptionCipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
	        encryptionCipher.init(Cipher.ENCRYPT_MODE, encryptionKey);
	        // ECB encrypts each 8-byte block on its own and PKCS5 pads to a full block, so 10
	        // input bytes give 16 output bytes, and 16 give 24.
	        output = encryptionCipher.doFinal(input);
		}
		catch(IllegalBlockSizeException ilbse) { }
		catch(InvalidKeyException ike) { }
		catch(NoSuchAlgorithmException nsae) { }
		catch(NoSuchPaddingException nspe) { }
		catch(BadPaddingException bpe) { }
		catch(InvalidKeySpecException ikspe) { }
		
		return output;
	}
	
	protected static byte[] decryptBytes(byte[] key, byte[] input)
	{
		byte[] output = null;
		
		try
		{	
			DESedeKeySpec keySpec = new DESedeKeySpec(key);
	    	SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
	    	SecretKey decryptionKey = factory.generateSecret(keySpec);
			Cipher decryptionCipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
			decryptionCipher.init(Cipher.DECRYPT_MODE, decryptionKey);
			// A wrong key or altered input usually raises BadPaddingException here, which leaves
			// output null.
			output = decryptionCipher.doFinal(input);
		}
		catch(IllegalBlockSizeException ilbse) { }
		catch(InvalidKeyException ike) { }
		catch(NoSuchAlgorithmException nsae) { }
		catch(NoSuchPaddingException nspe) { }
		catch(BadPaddingException bpe) { }
		catch(InvalidKeySpecException ikspe) { }
		
		return output;
	}
	
	// Encrypting and decrypting of strings
	protected static String encryptString(String input)
	{
		byte[] bytes;
		String output = null;
		
		try
		{
			// The input is encoded in the platform default charset, while decryptString reads its
			// result as UTF-8.
			bytes = encryptBytes(KEY, input.getBytes());
			output = new String(Base64Codec.encode(bytes));
		}
		catch(Exception e) { }
		
		return output;
	}
	
	protected static String decryptString(String input)
	{
		byte[] bytes;
		String output = null;
		
		try
		{
			// Convert URL-safe Base64 back to the standard alphabet
			input = input.replace("-", "+");
			// With the previous replace this restores the standard Base64 alphabet, for example
			// "ab-_" becomes "ab+/"; "=" padding is left unchanged.
			input = input.replace("_", "/");
			bytes = decryptBytes(KEY, Base64Codec.decode(input));
        	// If decryption returned null, this constructor throws NullPointerException, and the
        	// catch makes the method return null.
        	output = new String(bytes, "UTF-8");
		}
		catch(Exception e) { }
		
		return output;
	}
}
