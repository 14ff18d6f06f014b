package br.com.lorrivik.odette.crypt.files;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BlowfishCrypt extends CryptBase {

	private Cipher ecipher;
	private Cipher dcipher;
	private SecretKey key = null;

	public BlowfishCrypt() throws Exception {

		Security.addProvider(new BouncyCastleProvider());

		this.key = KeyGenerator.getInstance("Blowfish").generateKey();

		ecipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
		dcipher = Cipher.getInstance("Blowfish/ECB/NoPadding");

		ecipher.init(Cipher.ENCRYPT_MODE, key);
		dcipher.init(Cipher.DECRYPT_MODE, key);

		init(ecipher, dcipher);

	}
}
