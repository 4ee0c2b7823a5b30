/*
 * Keeps a copy of a char sequence encrypted in memory with AES in CTR mode, using one key shared
 * by all instances and a fresh random IV for each encryption. Each read decrypts the buffer in
 * place, reads or copies what it needs, and then re-encrypts under a new IV. Every decrypt must
 * therefore be followed by encrypt before the next decrypt. Cipher exceptions are only printed, so
 * the data stays in whatever state it had.
 */
package com.velrino.vpnsdk.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class SecureCharSequence implements CharSequence {
	public SecureCharSequence(char[] cs){
		data = new char[cs.length];
		System.arraycopy(cs, 0, data, 0, cs.length);
		encrypt();
	}

	public SecureCharSequence(char[] cs, int start, int end){
		// end is exclusive; the copied slice is encrypted on its own with its own IV.
		data = new char[end-start];
		System.arraycopy(cs, start, data, 0, data.length);
		encrypt();
	}

	@Override
	public int length() {
		// Length needs no decryption, since the char count is stored as the array size.
		return data.length;
	}

	@Override
	public char charAt(int i) {
		decrypt();
		// The finally block re-encrypts even when the index is out of range, so the buffer is left
		// encrypted after the exception.
		try {
			return data[i];
		} finally {
			encrypt();
		}
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		decrypt();
		// The new instance copies and encrypts the plain slice itself, so this buffer can be
		// re-encrypted right after.
		SecureCharSequence seq = new SecureCharSequence(data, start, end);
		encrypt();

		return seq;
	}

	public void wipe() {
		// Overwrites the buffer with '0' chars and drops the IV, so the content can no longer be
		// decrypted.
		Arrays.fill(data, '0');
		iv = null;
	}

	public char[] toCharArray() {
		decrypt();
		// The caller receives a plain-text copy and owns clearing it.
		char[] cparray = Arrays.copyOf(data, data.length);
		encrypt();
		
		return cparray;
	}

	@Override
	public void finalize() throws Throwable {
		wipe();
		super.finalize();
	}

	@SuppressWarnings("DuplicateThrows")
	private void encrypt(){
		try {
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			// A new random 16-byte IV on each call gives each encryption under the shared key a
			// different key stream.
			byte[] rand = new byte[16];
			SslUtils.nextRandomBytes(rand);
			iv = new IvParameterSpec(rand);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] bytes = Utils.mergeArrays(cipher.update(Utils.c2b(data)), cipher.doFinal());

			char[] cs = Utils.b2c(bytes);
            System.arraycopy(cs, 0, data, 0, data.length);
        }
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		catch (BadPaddingException e) {
			e.printStackTrace();
		}
		catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
	}

	private void decrypt(){
		try {
			Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
			c.init(Cipher.DECRYPT_MODE, key, iv);
			// The IV is cleared once used, so each decrypt needs an encrypt before it.
			iv = null;
			byte[] bytes = Utils.mergeArrays(c.update(Utils.c2b(data)), c.doFinal());

			char[] cs = Utils.b2c(bytes);
			System.arraycopy(cs, 0, data, 0, data.length);
			// Zeroes the temporary plain copy after it has been copied back.
			Arrays.fill(cs, (char) 0);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		catch (BadPaddingException e) {
			e.printStackTrace();
		}
		catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
	}

	private final char[] data;
	private IvParameterSpec iv;
	private static final SecretKey key = SslUtils.generateAesKey();
}
