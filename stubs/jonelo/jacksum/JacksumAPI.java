/*
 * Stand-in for the Jacksum library's entry point, which no registry serves. It computes for real
 * by handing on: java.util.zip for adler32, crc32 and crc-32, and java.security.MessageDigest,
 * with BouncyCastle registered, for md2, md4, md5, sha1, sha224, sha256, sha384, sha512,
 * ripemd128, ripemd160, ripemd256, ripemd320, gost, tiger and whirlpool2. Any other id is refused
 * with a NoSuchAlgorithmException that names it.
 */
package jonelo.jacksum;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import jonelo.jacksum.algorithm.AbstractChecksum;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class JacksumAPI {

	private static final Map<String, String> DIGESTS = new HashMap<String, String>();

	static {
		Security.addProvider(new BouncyCastleProvider());
		String[][] nomes = { { "md2", "MD2" }, { "md4", "MD4" }, { "md5", "MD5" }, { "sha1", "SHA-1" },
				{ "sha224", "SHA-224" }, { "sha256", "SHA-256" }, { "sha384", "SHA-384" }, { "sha512", "SHA-512" },
				{ "ripemd128", "RIPEMD128" }, { "ripemd160", "RIPEMD160" }, { "ripemd256", "RIPEMD256" },
				{ "ripemd320", "RIPEMD320" }, { "gost", "GOST3411" }, { "tiger", "TIGER" }, { "whirlpool2", "WHIRLPOOL" } };
		for (String[] nome : nomes) {
			DIGESTS.put(nome[0], nome[1]);
		}
	}

	public static AbstractChecksum getChecksumInstance(String id) throws NoSuchAlgorithmException {
		if ("adler32".equals(id)) {
			return new Soma(new Adler32());
		}
		if ("crc32".equals(id) || "crc-32".equals(id)) {
			return new Soma(new CRC32());
		}
		if (!DIGESTS.containsKey(id)) {
			throw new NoSuchAlgorithmException("Algoritmo de checksum nao suportado: " + id);
		}
		return new Resumo(MessageDigest.getInstance(DIGESTS.get(id)));
	}

	private static class Soma extends AbstractChecksum {
		private final Checksum checksum;

		Soma(Checksum checksum) {
			this.checksum = checksum;
		}

		public void reset() {
			checksum.reset();
		}

		public void update(byte[] bytes, int offset, int length) {
			checksum.update(bytes, offset, length);
		}

		public Object getValue() {
			return checksum.getValue();
		}
	}

	private static class Resumo extends AbstractChecksum {
		private final MessageDigest digest;
		private byte[] valor;

		Resumo(MessageDigest digest) {
			this.digest = digest;
		}

		public void reset() {
			digest.reset();
			valor = null;
		}

		public void update(byte[] bytes, int offset, int length) {
			digest.update(bytes, offset, length);
		}

		/**
		 * The digest is taken once and kept until reset.
		 */
		public Object getValue() {
			if (valor == null) {
				valor = digest.digest();
			}
			return String.format("%0" + (valor.length * 2) + "x", new BigInteger(1, valor));
		}
	}
}
