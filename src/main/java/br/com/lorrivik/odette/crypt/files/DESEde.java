package br.com.lorrivik.odette.crypt.files;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DESEde extends CryptBase {
	private Cipher ecipher;
	private Cipher dcipher;
	private SecretKey key = null;

	public DESEde() throws Exception {

		Security.addProvider(new BouncyCastleProvider());

		this.key = KeyGenerator.getInstance("DESede").generateKey();

		ecipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		dcipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");

		ecipher.init(Cipher.ENCRYPT_MODE, key);
		dcipher.init(Cipher.DECRYPT_MODE, key);

		init(ecipher, dcipher);

	}

}
