/*
 * Triple-DES variant of CryptBase: the key text is fitted to 24 bytes, and two ECB ciphers with
 * PKCS5 padding are built from it and handed to CryptBase.init. Output grows to whole 8-byte
 * blocks, so 10 bytes encrypt to 16.
 */
package br.com.lorrivik.odette.crypt.files;

import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DESEde extends CryptBase {
	private Cipher ecipher;
	private Cipher dcipher;
	private SecretKey key = null;

	public DESEde(String chave) throws Exception {

		Security.addProvider(new BouncyCastleProvider());

		// DESede pede 24 bytes: a chave é completada com zeros ou cortada.
		this.key = new SecretKeySpec(Arrays.copyOf(chave.getBytes("UTF-8"), 24), "DESede");

		ecipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		dcipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");

		ecipher.init(Cipher.ENCRYPT_MODE, key);
		dcipher.init(Cipher.DECRYPT_MODE, key);

		init(ecipher, dcipher);

	}

}
