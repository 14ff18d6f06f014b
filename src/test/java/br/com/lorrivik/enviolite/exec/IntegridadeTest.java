package br.com.lorrivik.enviolite.exec;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class IntegridadeTest {

	@Test
	public void checksumDeArquivo() throws Exception {
		File arquivo = File.createTempFile("integridade", ".txt");
		arquivo.deleteOnExit();
		Files.write(arquivo.toPath(), "123456789".getBytes("US-ASCII"));
		assertEquals("3421780262", Integridade.checksum(Integridade.ALGORITMO.CRC32, arquivo.getAbsolutePath()));
		assertEquals("9", Integridade.checksum(Integridade.ALGORITMO.TAMANHO, arquivo.getAbsolutePath()));
	}
}
