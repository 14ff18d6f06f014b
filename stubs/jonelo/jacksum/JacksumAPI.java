/*
 * Stand-in for the Jacksum library's entry point, which no registry serves. It computes for real
 * by handing on:
 * - java.util.zip for adler32, crc32 and crc-32;
 * - com.github.snksoft.crc for crc8, crc16, crc24, crc32_bzip2, crc32_mpeg2, crc64, fcs16 and
 *   cksum (the POSIX CRC over the data and its length);
 * - java.security.MessageDigest, with BouncyCastle registered, for md2, md4, md5, sha1, sha224,
 *   sha256, sha384, sha512, ripemd128, ripemd160, ripemd256, ripemd320, gost, tiger and
 *   whirlpool2; tiger128 and tiger160 are the first 16 and 20 bytes of tiger; ed2k and tree:tiger
 *   (the Tiger tree hash) are built from md4 and tiger;
 * - gnu.crypto.hash for the haval_<bits>_<rounds> family and whirlpool1;
 * - a few lines each here for sum8, sum16, sum24, sum32, xor8, elf, sumbsd and sumsysv.
 * Any other id (sha0, has160, tiger2, tree:tiger2, whirlpool0 among them) is refused with a
 * NoSuchAlgorithmException that names it.
 */
package jonelo.jacksum;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongBinaryOperator;
import java.util.function.LongUnaryOperator;
import java.util.function.Supplier;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import com.github.snksoft.crc.CRC;

import gnu.crypto.hash.Haval;
import gnu.crypto.hash.IMessageDigest;
import gnu.crypto.hash.Whirlpool;

import jonelo.jacksum.algorithm.AbstractChecksum;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class JacksumAPI {

	private static final Map<String, String> DIGESTS = new HashMap<String, String>();
	private static final Map<String, Supplier<Checksum>> SOMAS = new HashMap<String, Supplier<Checksum>>();
	private static final Map<String, Supplier<IMessageDigest>> GNU = new HashMap<String, Supplier<IMessageDigest>>();

	static {
		Security.addProvider(new BouncyCastleProvider());
		String[][] nomes = { { "md2", "MD2" }, { "md4", "MD4" }, { "md5", "MD5" }, { "sha1", "SHA-1" },
				{ "sha224", "SHA-224" }, { "sha256", "SHA-256" }, { "sha384", "SHA-384" }, { "sha512", "SHA-512" },
				{ "ripemd128", "RIPEMD128" }, { "ripemd160", "RIPEMD160" }, { "ripemd256", "RIPEMD256" },
				{ "ripemd320", "RIPEMD320" }, { "gost", "GOST3411" }, { "tiger", "TIGER" }, { "whirlpool2", "WHIRLPOOL" } };
		for (String[] nome : nomes) {
			DIGESTS.put(nome[0], nome[1]);
		}
		SOMAS.put("adler32", Adler32::new);
		SOMAS.put("crc32", CRC32::new);
		SOMAS.put("crc-32", CRC32::new);
		SOMAS.put("crc8", () -> new Crc(new CRC.Parameters(8, 0x07, 0, false, false, 0), false));
		SOMAS.put("crc16", () -> new Crc(CRC.Parameters.CRC16, false));
		SOMAS.put("crc24", () -> new Crc(new CRC.Parameters(24, 0x864CFB, 0xB704CE, false, false, 0), false));
		SOMAS.put("crc32_bzip2", () -> new Crc(new CRC.Parameters(32, 0x04C11DB7L, 0xFFFFFFFFL, false, false, 0xFFFFFFFFL), false));
		SOMAS.put("crc32_mpeg2", () -> new Crc(new CRC.Parameters(32, 0x04C11DB7L, 0xFFFFFFFFL, false, false, 0), false));
		SOMAS.put("crc64", () -> new Crc(CRC.Parameters.CRC64ISO, false));
		SOMAS.put("fcs16", () -> new Crc(new CRC.Parameters(16, 0x1021, 0xFFFF, true, true, 0xFFFF), false));
		SOMAS.put("cksum", () -> new Crc(new CRC.Parameters(32, 0x04C11DB7L, 0, false, false, 0xFFFFFFFFL), true));
		SOMAS.put("sum8", () -> new PorByte((v, b) -> (v + b) & 0xFFL));
		SOMAS.put("sum16", () -> new PorByte((v, b) -> (v + b) & 0xFFFFL));
		SOMAS.put("sum24", () -> new PorByte((v, b) -> (v + b) & 0xFFFFFFL));
		SOMAS.put("sum32", () -> new PorByte((v, b) -> (v + b) & 0xFFFFFFFFL));
		SOMAS.put("xor8", () -> new PorByte((v, b) -> v ^ b));
		SOMAS.put("elf", () -> new PorByte((v, b) -> {
			long h = ((v << 4) + b) & 0xFFFFFFFFL;
			long g = h & 0xF0000000L;
			return (h ^ (g >>> 24)) & ~g;
		}));
		SOMAS.put("sumbsd", () -> new PorByte((v, b) -> ((v >>> 1) + ((v & 1) << 15) + b) & 0xFFFF));
		SOMAS.put("sumsysv", () -> new PorByte((v, b) -> (v + b) & 0xFFFFFFFFL, v -> {
			long r = (v & 0xFFFF) + (v >>> 16);
			return (r & 0xFFFF) + (r >>> 16);
		}));
		for (int bits = 128; bits <= 256; bits += 32) {
			for (int rounds = 3; rounds <= 5; rounds++) {
				final int tamanho = bits / 8, voltas = rounds;
				GNU.put("haval_" + bits + "_" + rounds, () -> new Haval(tamanho, voltas));
			}
		}
		GNU.put("whirlpool1", Whirlpool::new);
	}

	public static AbstractChecksum getChecksumInstance(String id) throws NoSuchAlgorithmException {
		if (SOMAS.containsKey(id)) {
			return new Soma(SOMAS.get(id).get());
		}
		if (GNU.containsKey(id)) {
			return new Resumo(new Gnu(GNU.get(id).get()), 0);
		}
		if ("tiger128".equals(id) || "tiger160".equals(id)) {
			return new Resumo(MessageDigest.getInstance("TIGER"), "tiger128".equals(id) ? 16 : 20);
		}
		if ("ed2k".equals(id)) {
			return new Resumo(new Ed2k(), 0);
		}
		if ("tree:tiger".equals(id)) {
			return new Resumo(new ArvoreTiger(), 0);
		}
		if (!DIGESTS.containsKey(id)) {
			throw new NoSuchAlgorithmException("Algoritmo de checksum nao suportado: " + id);
		}
		return new Resumo(MessageDigest.getInstance(DIGESTS.get(id)), 0);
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

		/**
		 * The number as unsigned decimal text, which a 64-bit CRC needs.
		 */
		public Object getValue() {
			return Long.toUnsignedString(checksum.getValue());
		}
	}

	private static class Resumo extends AbstractChecksum {
		private final MessageDigest digest;
		private final int tamanho;
		private byte[] valor;

		/**
		 * A tamanho above 0 keeps only that many leading bytes of the digest.
		 */
		Resumo(MessageDigest digest, int tamanho) {
			this.digest = digest;
			this.tamanho = tamanho;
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
				if (tamanho > 0) {
					valor = Arrays.copyOf(valor, tamanho);
				}
			}
			return String.format("%0" + (valor.length * 2) + "x", new BigInteger(1, valor));
		}
	}

	/**
	 * A CRC from com.github.snksoft.crc. With comprimento, the length of the data follows it,
	 * low byte first and in as few bytes as it needs, as POSIX cksum does.
	 */
	private static class Crc implements Checksum {
		private final CRC crc;
		private final boolean comprimento;
		private long valor;
		private long total;

		Crc(CRC.Parameters parametros, boolean comprimento) {
			this.crc = new CRC(parametros);
			this.comprimento = comprimento;
			reset();
		}

		public void update(int b) {
			update(new byte[] { (byte) b }, 0, 1);
		}

		public void update(byte[] b, int off, int len) {
			valor = crc.update(valor, b, off, len);
			total += len;
		}

		public long getValue() {
			long v = valor;
			for (long n = total; comprimento && n != 0; n >>>= 8) {
				v = crc.update(v, new byte[] { (byte) n }, 0, 1);
			}
			return crc.finalCRC(v);
		}

		public void reset() {
			valor = crc.init();
			total = 0;
		}
	}

	/**
	 * A checksum that takes one byte at a time: passo gives the next value from the value so far
	 * and the byte (0 to 255), fim turns the last value into the checksum.
	 */
	private static class PorByte implements Checksum {
		private final LongBinaryOperator passo;
		private final LongUnaryOperator fim;
		private long valor;

		PorByte(LongBinaryOperator passo) {
			this(passo, LongUnaryOperator.identity());
		}

		PorByte(LongBinaryOperator passo, LongUnaryOperator fim) {
			this.passo = passo;
			this.fim = fim;
		}

		public void update(int b) {
			valor = passo.applyAsLong(valor, b & 0xFF);
		}

		public void update(byte[] b, int off, int len) {
			for (int i = off; i < off + len; i++) {
				update(b[i]);
			}
		}

		public long getValue() {
			return fim.applyAsLong(valor);
		}

		public void reset() {
			valor = 0;
		}
	}

	/**
	 * A gnu.crypto.hash digest seen as a java.security.MessageDigest.
	 */
	private static class Gnu extends MessageDigest {
		private final IMessageDigest digest;

		Gnu(IMessageDigest digest) {
			super(digest.name());
			this.digest = digest;
		}

		protected void engineUpdate(byte b) {
			digest.update(b);
		}

		protected void engineUpdate(byte[] b, int off, int len) {
			digest.update(b, off, len);
		}

		protected byte[] engineDigest() {
			return digest.digest();
		}

		protected void engineReset() {
			digest.reset();
		}
	}

	/**
	 * Hashes the data in blocks of a fixed size, each block's digest preceded by prefixo. A block
	 * is closed only when more data follows it, so empty data still makes one (empty) block. The
	 * subclass joins the blocks' digests into the result.
	 */
	private abstract static class Blocos extends MessageDigest {
		private final MessageDigest bloco;
		private final int tamanho;
		private final byte[] prefixo;
		private final List<byte[]> blocos = new ArrayList<byte[]>();
		private int noBloco;

		Blocos(String nome, String algoritmo, int tamanho, byte[] prefixo) throws NoSuchAlgorithmException {
			super(nome);
			this.bloco = MessageDigest.getInstance(algoritmo);
			this.tamanho = tamanho;
			this.prefixo = prefixo;
			engineReset();
		}

		abstract byte[] junta(List<byte[]> blocos) throws NoSuchAlgorithmException;

		protected void engineUpdate(byte b) {
			engineUpdate(new byte[] { b }, 0, 1);
		}

		protected void engineUpdate(byte[] b, int off, int len) {
			while (len > 0) {
				if (noBloco == tamanho) {
					fechaBloco();
				}
				int n = Math.min(len, tamanho - noBloco);
				bloco.update(b, off, n);
				off += n;
				len -= n;
				noBloco += n;
			}
		}

		protected byte[] engineDigest() {
			fechaBloco();
			try {
				return junta(blocos);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			} finally {
				engineReset();
			}
		}

		protected void engineReset() {
			blocos.clear();
			bloco.reset();
			bloco.update(prefixo);
			noBloco = 0;
		}

		private void fechaBloco() {
			blocos.add(bloco.digest());
			bloco.update(prefixo);
			noBloco = 0;
		}
	}

	/**
	 * ed2k: the MD4 of data that fits in one 9,728,000-byte chunk, else the MD4 of the chunks'
	 * MD4s laid end to end.
	 */
	private static class Ed2k extends Blocos {

		Ed2k() throws NoSuchAlgorithmException {
			super("ED2K", "MD4", 9728000, new byte[0]);
		}

		byte[] junta(List<byte[]> blocos) throws NoSuchAlgorithmException {
			if (blocos.size() == 1) {
				return blocos.get(0);
			}
			MessageDigest md4 = MessageDigest.getInstance("MD4");
			for (byte[] b : blocos) {
				md4.update(b);
			}
			return md4.digest();
		}
	}

	/**
	 * The Tiger tree hash: 1024-byte leaves hashed as Tiger(0x00 + leaf), each pair of nodes as
	 * Tiger(0x01 + left + right), an odd last node carried up unchanged.
	 */
	private static class ArvoreTiger extends Blocos {

		ArvoreTiger() throws NoSuchAlgorithmException {
			super("TREE:TIGER", "TIGER", 1024, new byte[] { 0 });
		}

		byte[] junta(List<byte[]> blocos) throws NoSuchAlgorithmException {
			MessageDigest tiger = MessageDigest.getInstance("TIGER");
			List<byte[]> nos = blocos;
			while (nos.size() > 1) {
				List<byte[]> acima = new ArrayList<byte[]>();
				for (int i = 0; i < nos.size(); i += 2) {
					if (i + 1 == nos.size()) {
						acima.add(nos.get(i));
					} else {
						tiger.update((byte) 1);
						tiger.update(nos.get(i));
						tiger.update(nos.get(i + 1));
						acima.add(tiger.digest());
					}
				}
				nos = acima;
			}
			return nos.get(0);
		}
	}
}
