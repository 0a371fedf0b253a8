package se.norsaria.fotbollskampen.helpers;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the session token before it goes into the preferences: AES in CBC mode with a random
 * IV, the IV put before the cipher text, all Base64 encoded.
 */
public class SimpleCrypto {

	private static final String SEED = "se.norsaria.fotbollskampen.token";

	public static String encrypt(String cleartext) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(SEED.getBytes(Charset.forName("UTF-8")));
		byte[] iv = new byte[16];
		new java.security.SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes(Charset.forName("UTF-8")));
		byte[] out = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
