// Stand-in for Facebook Conceal's Crypto: AES-GCM from javax.crypto, with the Entity name as
// associated data, so data written for one entity does not read for another.
package com.facebook.crypto;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private final SharedPrefsBackedKeyChain keyChain;

	public Crypto(SharedPrefsBackedKeyChain keyChain, SystemNativeCryptoLibrary library) {
		this.keyChain = keyChain;
	}

	/**
	 * Always true, and the library argument is ignored; Conceal's Crypto reports whether its
	 * native library loaded.
	 */
	public boolean isAvailable() {
		return true;
	}

	private Cipher cipher(int mode, byte[] iv, Entity entity)
			throws CryptoInitializationException, KeyChainException {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(mode, new SecretKeySpec(keyChain.getCipherKey(), "AES"),
					new GCMParameterSpec(TAG_BITS, iv));
			cipher.updateAAD(entity.name.getBytes(StandardCharsets.UTF_8));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new CryptoInitializationException(e);
		}
	}

	/** Writes the IV and then the encrypted data and its tag when the stream is closed. */
	public OutputStream getCipherOutputStream(OutputStream out, Entity entity)
			throws IOException, CryptoInitializationException, KeyChainException {
		final byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		final Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv, entity);
		final ByteArrayOutputStream plain = new ByteArrayOutputStream();
		return new FilterOutputStream(out) {
			@Override
			public void write(int b) {
				plain.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				plain.write(b, off, len);
			}

			@Override
			public void close() throws IOException {
				try {
					// Only the IV precedes the ciphertext, and both are written at close;
					// Conceal's streams also write version and cipher-id bytes, and they encrypt
					// as data is written.
					out.write(iv);
					out.write(cipher.doFinal(plain.toByteArray()));
				} catch (GeneralSecurityException e) {
					throw new IOException(e);
				} finally {
					out.close();
				}
			}
		};
	}

	/** Reads and checks the whole stream; a wrong key, entity or altered data throws IOException. */
	public InputStream getCipherInputStream(InputStream in, Entity entity)
			throws IOException, CryptoInitializationException, KeyChainException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			data.write(buffer, 0, count);
		}
		in.close();
		byte[] bytes = data.toByteArray();
		if (bytes.length < IV_LENGTH) {
			throw new IOException("truncated data");
		}
		byte[] iv = new byte[IV_LENGTH];
		System.arraycopy(bytes, 0, iv, 0, IV_LENGTH);
		try {
			// The tag is checked here, before any data is returned; Conceal checks it when its
			// stream reaches the end.
			return new ByteArrayInputStream(cipher(Cipher.DECRYPT_MODE, iv, entity)
					.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
