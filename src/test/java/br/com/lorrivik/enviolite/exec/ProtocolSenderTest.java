/*
 * Writes a sending protocol for a nine-byte file and reads the resulting .ENVIO file back to check
 * its layout.
 */
package br.com.lorrivik.enviolite.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.lorrivik.enviolite.PropertyLoader;
import br.com.lorrivik.odette.crypt.PasswordUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ProtocolSenderTest {

	@Test
	public void protocoloDeEnvio() throws Exception {
		PropertyLoader.PROTOCOLODIR = "target/protocolo-teste";
		File arquivo = File.createTempFile("protocolo", ".txt");
		arquivo.deleteOnExit();
		Files.write(arquivo.toPath(), "123456789".getBytes());

		// Passes the file, a host address and the CRC32 text of 123456789; the protocol lands in
		// PROTOCOLODIR under the file's name plus .ENVIO.
		ProtocolSender.sendProtocolTSE(arquivo, "10.0.0.5", "3421780262", null, null);

		String envio = new String(Files.readAllBytes(new File("target/protocolo-teste", arquivo.getName() + ".ENVIO").toPath()));
		assertTrue(envio.startsWith("10"));
		// After the two-character prefix comes PasswordUtil-encrypted text whose plain form is
		// CRLF-separated records.
		String[] registros = PasswordUtil.decrypt(envio.substring(2)).split("\r\n");
		assertEquals(214, registros[0].length());
		assertEquals("010000000005", registros[0].substring(15, 27));
		// The second record holds the size 9 zero-padded to ten digits at positions 64 to 73.
		assertEquals("0000000009", registros[1].substring(64, 74));
	}
}
