/*
 * Tests ProcessaUtil: the rename masks applied by fazRenomeio, the filters that drop excluded
 * files and pick files to send by mask and size limit, and the FileComparator sort orders.
 */
package br.com.lorrivik.enviolite.exec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.lorrivik.enviolite.logger.Logger;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class ProcessaUtilTest {

	@Test
	public void renomeiaPelaMascara() throws Exception {
		// @pre is the name before the dot, @suf its extension and @ALL the whole name; @subs(1,3)
		// works like substring(1,3), so ABCDEF gives BC and @SUBS(5,6) gives F, in either case.
		assertEquals("relatorio_x.txt", ProcessaUtil.fazRenomeio("relatorio.txt", "@pre_x.@suf"));
		assertEquals("relatorio.txt.bak", ProcessaUtil.fazRenomeio("relatorio.txt", "@ALL.bak"));
		assertEquals("BC-F", ProcessaUtil.fazRenomeio("ABCDEF", "@subs(1,3)-@SUBS(5,6)"));
		String hoje = new SimpleDateFormat("yyyyMMdd-yy").format(new Date());
		// The date tags format today's date; the expected text is built with the same patterns.
		assertEquals(hoje, ProcessaUtil.fazRenomeio("a.txt", "@yyyy@MM@dd-@yy"));
	}

	@Test
	public void mascarasQueMantemOuParam() throws Exception {
		// @BINA, @XML, @AUTO and a blank mask leave the name unchanged.
		assertEquals("nota.txt", ProcessaUtil.fazRenomeio("nota.txt", "@BINA"));
		assertEquals("nota.txt", ProcessaUtil.fazRenomeio("nota.txt", "@XML"));
		assertEquals("nota.txt", ProcessaUtil.fazRenomeio("nota.txt", "@AUTO"));
		assertEquals("nota.txt", ProcessaUtil.fazRenomeio("nota.txt", " "));
		// An empty name gives null, not a string.
		assertNull(ProcessaUtil.fazRenomeio("", "@all"));
		// A @subs without its closing parenthesis is not treated as a tag, so the mask comes back
		// as it stands.
		assertEquals("x_@subs(1,3", ProcessaUtil.fazRenomeio("nota.txt", "x_@subs(1,3"));
	}

	@Test
	public void filtraArquivosParaExcluirEEnviar() throws Exception {
		File pasta = Files.createTempDirectory("filtro").toFile();
		File a = new File(pasta, "a.txt");
		File b = new File(pasta, "b.tmp");
		File grande = new File(pasta, "grande.txt");
		Files.write(a.toPath(), "abc".getBytes());
		Files.write(b.toPath(), "abc".getBytes());
		Files.write(grande.toPath(), "0123456789".getBytes());
		// One-element array the call writes a value into; after this call it must hold -1.
		long[] pagina = { 0 };

		// *.tmp drops b.tmp from the folder listing; the listing order is not fixed, so the result
		// is sorted before comparing.
		File[] semTmp = ProcessaUtil.verificaSeTemArquivosParaExcluir(pasta.getPath(), "*.tmp", null, null, Logger.class, false, pagina, null, false);
		Arrays.sort(semTmp);
		assertArrayEquals(new File[] { a, grande }, semTmp);
		assertEquals(-1, pagina[0]);
		File[] todos = { a, b, grande };
		// An empty exclusion mask returns the very array passed in.
		assertSame(todos, ProcessaUtil.verificaSeTemArquivosParaExcluir(todos, "", null, null, Logger.class, false, false));

		String local = pasta.getPath();
		// *.txt keeps a.txt and grande.txt; the 5L limit then drops grande.txt, whose 10 bytes
		// exceed it, while a.txt has 3.
		assertArrayEquals(new File[] { a, grande }, ProcessaUtil.verificaSeTemArquivosParaEnviar(todos, local, "*.txt", Logger.class, false, null, null, null));
		assertArrayEquals(new File[] { a }, ProcessaUtil.verificaSeTemArquivosParaEnviar(todos, local, "*.txt", Logger.class, false, null, 5L, null));
		// When nothing matches the mask the result is null, not an empty array.
		assertNull(ProcessaUtil.verificaSeTemArquivosParaEnviar(todos, local, "*.pdf", Logger.class, false, null, null, null));
		// A null mask keeps all three files; with the 5-byte limit only the two 3-byte files
		// remain.
		assertEquals(3, ProcessaUtil.verificaSeTemArquivosParaEnviar(todos, local, null, Logger.class, false, null, null, null).length);
		assertEquals(2, ProcessaUtil.verificaSeTemArquivosParaEnviar(todos, local, null, Logger.class, false, null, 5L, null).length);
	}

	@Test
	public void ordenaArquivos() throws Exception {
		File pasta = Files.createTempDirectory("ordem").toFile();
		File sub = new File(pasta, "z");
		sub.mkdir();
		File b = new File(pasta, "B.txt");
		File a = new File(pasta, "a.txt");
		Files.write(b.toPath(), "1".getBytes());
		Files.write(a.toPath(), "123".getBytes());

		File[] arquivos = { b, a, sub };
		Arrays.sort(arquivos, new ProcessaUtil.FileComparator("Pelo nome do arquivo"));
		// Directories sort before files in every order shown, and the name order ignores case, so
		// a.txt precedes B.txt.
		assertArrayEquals(new File[] { sub, a, b }, arquivos);
		Arrays.sort(arquivos, new ProcessaUtil.FileComparator("Pelo tamanho [crescente]"));
		// By size B.txt (1 byte) comes before a.txt (3 bytes) ascending, and after it descending.
		assertArrayEquals(new File[] { sub, b, a }, arquivos);
		Arrays.sort(arquivos, new ProcessaUtil.FileComparator("Pelo tamanho [decrescente]"));
		assertArrayEquals(new File[] { sub, a, b }, arquivos);
		// An unknown order text still compares files, here placing a.txt after B.txt.
		assertTrue(new ProcessaUtil.FileComparator("outra").compare(a, b) > 0);
		// These timestamps make a.txt older than B.txt for the date orders below.
		a.setLastModified(1000000000000L);
		b.setLastModified(2000000000000L);
		Arrays.sort(arquivos, new ProcessaUtil.FileComparator("Pela data de modifica\u00e7\u00e3o [ crescente]"));
		assertArrayEquals(new File[] { sub, a, b }, arquivos);
		Arrays.sort(arquivos, new ProcessaUtil.FileComparator("Pela data de modifica\u00e7\u00e3o [ decrescente]"));
		assertArrayEquals(new File[] { sub, b, a }, arquivos);
	}
}
