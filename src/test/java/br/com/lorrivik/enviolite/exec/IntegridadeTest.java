/*
 * Runs Integridade.checksum over a file holding the nine ASCII bytes 123456789 for each supported
 * algorithm, comparing with fixed expected strings, and checks that five listed algorithms are
 * refused.
 */
package br.com.lorrivik.enviolite.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;

import org.junit.Test;

public class IntegridadeTest {

	@Test
	public void checksumDeArquivo() throws Exception {
		File arquivo = File.createTempFile("integridade", ".txt");
		arquivo.deleteOnExit();
		Files.write(arquivo.toPath(), "123456789".getBytes("US-ASCII"));
		String caminho = arquivo.getAbsolutePath();
		// Results come as decimal text for CRC32, CKSUM, CRC64 and SUMBSD, as the byte count for
		// TAMANHO, and as lowercase hex for the HAVAL and tree Tiger digests.
		assertEquals("3421780262", Integridade.checksum(Integridade.ALGORITMO.CRC32, caminho));
		assertEquals("9", Integridade.checksum(Integridade.ALGORITMO.TAMANHO, caminho));
		assertEquals("930766865", Integridade.checksum(Integridade.ALGORITMO.CKSUM, caminho));
		assertEquals("13333283586479230977", Integridade.checksum(Integridade.ALGORITMO.CRC64, caminho));
		assertEquals("77fd61460db5f89defc9a9296fab68a1730ea6c9c0037a9793dac8492c0a953c",
				Integridade.checksum(Integridade.ALGORITMO.HAVAL_256_5, caminho));
		assertEquals("cf8fbe2de8607f3d518432cf632fdafc14471337c377a0ce", Integridade.checksum(Integridade.ALGORITMO.TREE_TIGER, caminho));
		assertEquals("53615", Integridade.checksum(Integridade.ALGORITMO.SUMBSD, caminho));
		// These constants exist in ALGORITMO, yet checksum must throw NoSuchAlgorithmException for
		// each; if one is accepted, fail reports its name.
		for (Integridade.ALGORITMO recusado : new Integridade.ALGORITMO[] { Integridade.ALGORITMO.SHA0, Integridade.ALGORITMO.HAS160,
				Integridade.ALGORITMO.TIGER2, Integridade.ALGORITMO.TREE_TIGER2, Integridade.ALGORITMO.WHIRLPOOL0 }) {
			try {
				Integridade.checksum(recusado, caminho);
				fail(recusado.name());
			} catch (NoSuchAlgorithmException e) {
				// recusado, como esperado
			}
		}
	}
}
