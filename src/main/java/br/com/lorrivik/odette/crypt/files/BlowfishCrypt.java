/*
 * Blowfish variant of CryptBase: the UTF-8 bytes of the key text become the key, and two ECB
 * ciphers with PKCS5 padding are built and handed to CryptBase.init, so output grows to whole
 * 8-byte blocks. Any provider or key error propagates from the constructor.
 */
package br.com.lorrivik.odette.crypt.files;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BlowfishCrypt extends CryptBase {

	private Cipher ecipher;
	private Cipher dcipher;
	private SecretKey key = null;

	public BlowfishCrypt(String chave) throws Exception {

		Security.addProvider(new BouncyCastleProvider());

		this.key = new SecretKeySpec(chave.getBytes("UTF-8"), "Blowfish");

		ecipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		dcipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");

		ecipher.init(Cipher.ENCRYPT_MODE, key);
		dcipher.init(Cipher.DECRYPT_MODE, key);

		init(ecipher, dcipher);

	}
}
