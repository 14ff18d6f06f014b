/*
 * Builds a matched pair of PBEWithMD5AndDES ciphers from a pass phrase and hands both to the
 * CryptBase it extends through init.
 */
package br.com.lorrivik.odette.crypt.files;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * PBEWithMD5AndDES com a chave derivada da frase: a mesma frase decripta o que encriptou.
 */
public class DESCrypt extends CryptBase {

	/**
	 * The salt and iteration count are static and shared by every instance, so two DESCrypt
	 * objects built from the same phrase derive the same key and can read each other's output.
	 */
	private static final byte[] SALT = { 0x4c, 0x0f, (byte) 0xd2, 0x37, 0x61, (byte) 0x9e, 0x05, (byte) 0xb8 };
	private static final int ITERACOES = 1000;

	public DESCrypt(String passPhrase) throws Exception {

		SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(passPhrase.toCharArray()));
		PBEParameterSpec parametros = new PBEParameterSpec(SALT, ITERACOES);

		Cipher ecipher = Cipher.getInstance(key.getAlgorithm());
		Cipher dcipher = Cipher.getInstance(key.getAlgorithm());

		// The key spec carries only the phrase, so both ciphers get the same salt and count from
		// this parameter spec; the decrypting side needs exactly the values the encrypting side
		// used.
		ecipher.init(Cipher.ENCRYPT_MODE, key, parametros);
		dcipher.init(Cipher.DECRYPT_MODE, key, parametros);

		init(ecipher, dcipher);

	}
}
