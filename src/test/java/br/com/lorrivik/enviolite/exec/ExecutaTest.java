/*
 * Runs end-to-end sends through Executa to the receiver a Cenario starts: a successful file send,
 * a send refused for a wrong password, and folder-monitor mode, which removes each file from the
 * monitor folder after trying to send it. Each test builds its own scenario and @After closes its
 * receiver.
 */
package br.com.lorrivik.enviolite.exec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.lorrivik.enviolite.PropertyLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

public class ExecutaTest {

	private Cenario cenario;

	@After
	public void para() throws Exception {
		cenario.para();
	}

	@Test
	public void enviaUmArquivo() throws Exception {
		cenario = new Cenario("umarquivo");
		cenario.inicia();
		// Seed 3 makes the 300000 random bytes the same on every run.
		byte[] conteudo = new byte[300000];
		new Random(3).nextBytes(conteudo);
		File arquivo = cenario.arquivo(cenario.envio, "dados.bin", conteudo);

		StringBuilder retorno = Executa.enviaArquivo(arquivo.getPath(), null, null);

		// The return text doubles as the failure message, so a failed assertion shows what the
		// send returned.
		assertTrue(retorno.toString(), retorno.toString().startsWith("10"));
		assertArrayEquals(conteudo, Files.readAllBytes(new File(cenario.recebidos, "dados.bin").toPath()));
		// A successful send writes a RECIBO protocol and keeps a copy, both named after the sent
		// file.
		assertTrue(cenario.protocolo("dados.bin.RECIBO").isFile());
		assertTrue(cenario.copia("dados.bin").isFile());
	}

	@Test
	public void senhaErradaGravaProtocoloDeErro() throws Exception {
		cenario = new Cenario("senhaerrada");
		cenario.inicia();
		// Changing the static password after inicia makes the receiver refuse the login; the send
		// must throw TSEException, write an ERRO protocol and leave nothing in recebidos.
		PropertyLoader.SERVERPASSWORD = "errada";
		File arquivo = cenario.arquivo(cenario.envio, "nota.txt", "nota".getBytes());
		try {
			Executa.enviaArquivo(arquivo.getPath(), null, null);
			fail("enviou com a senha errada");
		} catch (TSEException esperado) {
		}
		assertTrue(cenario.protocolo("nota.txt.ERRO").isFile());
		assertFalse(new File(cenario.recebidos, "nota.txt").exists());
	}

	@Test
	public void modoPastaMoveParaCopiaOuErros() throws Exception {
		cenario = new Cenario("monitor");
		// Sem TENTATIVAS o modo pasta usa o padrão, e as chaves depois dela carregam.
		cenario.config.remove("TENTATIVAS");
		cenario.inicia();
		File enviado = cenario.arquivo(cenario.monitor, "a.zip", "um".getBytes());
		// A sent file leaves the monitor folder and appears both in the copy folder and on the
		// receiver.
		Executa.enviaMonitor(enviado);
		assertFalse(enviado.exists());
		assertTrue(cenario.copia("a.zip").isFile());
		assertTrue(new File(cenario.recebidos, "a.zip").isFile());

		PropertyLoader.SERVERPASSWORD = "errada";
		File recusado = cenario.arquivo(cenario.monitor, "b.zip", "dois".getBytes());
		// A refused file also leaves the monitor folder, but goes into its erros subfolder instead
		// of the copy folder.
		Executa.enviaMonitor(recusado);
		assertFalse(recusado.exists());
		assertTrue(new File(cenario.monitor, "erros/b.zip").isFile());
	}
}
