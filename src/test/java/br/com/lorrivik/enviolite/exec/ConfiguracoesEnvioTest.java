/*
 * Sends files through Executa to a Cenario receiver, each test turning on one setting or case
 * (COMPACT, RENOMEIO, resuming a .part file, SOBREPOR, MASCARAEXCLUSAO) and checking what arrives
 * in recebidos. Each test makes its own scenario, and the @After method closes the receiver it
 * started.
 */
package br.com.lorrivik.enviolite.exec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.lorrivik.enviolite.PropertyLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

/**
 * The settings that change what crosses the wire.
 */
public class ConfiguracoesEnvioTest {

	private Cenario cenario;

	@After
	public void para() throws Exception {
		cenario.para();
	}

	private static byte[] aleatorio(int tamanho) {
		byte[] conteudo = new byte[tamanho];
		// Seeding Random with the size makes the content repeatable: aleatorio(5000) yields the
		// same bytes on every run.
		new Random(tamanho).nextBytes(conteudo);
		return conteudo;
	}

	private byte[] recebido(String nome) throws Exception {
		return Files.readAllBytes(new File(cenario.recebidos, nome).toPath());
	}

	@Test
	public void compactaNoEnvio() throws Exception {
		cenario = new Cenario("compact");
		cenario.config.setProperty("COMPACT", "true");
		cenario.inicia();
		byte[] conteudo = aleatorio(150000);
		File arquivo = cenario.arquivo(cenario.envio, "c.bin", conteudo);
		// A return text starting with 10 marks success; with compaction on, the received bytes
		// must still equal the original 150000 bytes.
		assertTrue(Executa.enviaArquivo(arquivo.getPath(), null, null).toString().startsWith("10"));
		assertArrayEquals(conteudo, recebido("c.bin"));
	}

	@Test
	public void renomeiaODestino() throws Exception {
		cenario = new Cenario("renomeio");
		// @pre and @suf take the name before and after its dot, so nota.txt arrives as
		// nota_lote.txt.
		cenario.config.setProperty("RENOMEIO", "@pre_lote.@suf");
		cenario.inicia();
		File arquivo = cenario.arquivo(cenario.envio, "nota.txt", "nota".getBytes());
		Executa.enviaArquivo(arquivo.getPath(), null, null);
		assertArrayEquals("nota".getBytes(), recebido("nota_lote.txt"));
	}

	@Test
	public void retomaDeUmPart() throws Exception {
		cenario = new Cenario("retomada");
		cenario.inicia();
		byte[] conteudo = aleatorio(5000);
		File arquivo = cenario.arquivo(cenario.envio, "r.bin", conteudo);
		cenario.recebidos.mkdirs();
		// The receiver already holds a .part with the first 1000 of the 5000 bytes; after the send
		// the full file must match and the .part must be gone.
		cenario.arquivo(cenario.recebidos, "r.bin.part", Arrays.copyOf(conteudo, 1000));
		Executa.enviaArquivo(arquivo.getPath(), null, null);
		assertArrayEquals(conteudo, recebido("r.bin"));
		assertFalse(new File(cenario.recebidos, "r.bin.part").exists());
	}

	@Test
	public void sobreporSoComAConfiguracao() throws Exception {
		cenario = new Cenario("sobrepor");
		cenario.inicia();
		cenario.recebidos.mkdirs();
		cenario.arquivo(cenario.recebidos, "s.txt", "velho".getBytes());
		File arquivo = cenario.arquivo(cenario.envio, "s.txt", "novo".getBytes());
		try {
			// With s.txt already on the receiver, the first send must throw TSEException and leave
			// the old content in place.
			Executa.enviaArquivo(arquivo.getPath(), null, null);
			fail("sobrepos sem SOBREPOR");
		} catch (TSEException esperado) {
		}
		assertEquals("velho", new String(recebido("s.txt")));

		// Setting the static field after inicia turns on overwriting without reloading the
		// settings, so the same file now replaces velho.
		PropertyLoader.SOBREPOR = true;
		Executa.enviaArquivo(arquivo.getPath(), null, null);
		assertEquals("novo", new String(recebido("s.txt")));
	}

	@Test
	public void mascaraDeExclusaoNaoEnvia() throws Exception {
		cenario = new Cenario("exclusao");
		cenario.config.setProperty("MASCARAEXCLUSAO", "*.tmp");
		cenario.inicia();
		File arquivo = cenario.arquivo(cenario.envio, "x.tmp", "x".getBytes());
		// A name matching the exclusion mask makes enviaArquivo return null and nothing reaches
		// the receiver.
		assertNull(Executa.enviaArquivo(arquivo.getPath(), null, null));
		assertFalse(new File(cenario.recebidos, "x.tmp").exists());
	}
}
