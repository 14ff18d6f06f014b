/*
 * Checks which errors ExceptionParser treats as worth retrying and which message it picks for a
 * given error text.
 */
package br.com.lorrivik.enviolite.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExceptionParserTest {

	@Test
	public void reenviaSoFalhasPassageiras() {
		// A refused connection and a checksum mismatch are retried; a TSEException for bad
		// credentials, an exception with no message and null are not.
		assertTrue(ExceptionParser.isExceptionRestartable(new Exception("Connection refused")));
		assertTrue(ExceptionParser.isExceptionRestartable(new Exception(StringExporter.CHECKSUM_NAO_CONFERE)));
		assertFalse(ExceptionParser.isExceptionRestartable(new TSEException("Usuario ou senha invalidos")));
		assertFalse(ExceptionParser.isExceptionRestartable(new Exception()));
		assertFalse(ExceptionParser.isExceptionRestartable(null));
	}

	@Test
	public void primeiraMensagemQueConfereVence() {
		// The first pattern that matches wins: the full java.net.UnknownHostException text and the
		// bare class name give different messages, and text matching no pattern comes back
		// unchanged.
		assertEquals("Tempo de conexão espirou.", ExceptionParser.getMessage(new Exception("Read timed out")));
		assertEquals("Servidor de destino desconhecido.", ExceptionParser.getMessage("java.net.UnknownHostException: x"));
		assertEquals("Servidor desconhecido", ExceptionParser.getMessage("UnknownHostException: x"));
		// For "For input string" only what follows the matched text is kept, here the quoted value
		// with its leading space.
		assertEquals(" \"x\"", ExceptionParser.getMessage("Erro For input string: \"x\""));
		assertEquals("outra coisa", ExceptionParser.getMessage("outra coisa"));
		// A null exception gives an empty string rather than an error.
		assertEquals("", ExceptionParser.getMessage((Exception) null));
	}
}
