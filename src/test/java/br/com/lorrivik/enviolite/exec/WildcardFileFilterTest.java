/*
 * Tests the wildcard matching in WildcardFileFilter: whole-name matching, position-by-position
 * matching, and the filter applied to a folder listing.
 */
package br.com.lorrivik.enviolite.exec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class WildcardFileFilterTest {

	@Test
	public void comparaNomeCompleto() {
		// Whole-name matching ignores case, ? stands for one character, and a comma list matches
		// when any pattern does; x.bak must match the entire name, so nota.bak fails.
		assertTrue(WildcardFileFilter.wildcardCompareFull("nota.TXT", "*.txt"));
		assertFalse(WildcardFileFilter.wildcardCompareFull("nota.pdf", "*.txt"));
		assertTrue(WildcardFileFilter.wildcardCompareFull("nota.txt", "n?ta.t?t"));
		assertFalse(WildcardFileFilter.wildcardCompareFull("nota.txt", "n?ta.pdf"));
		assertTrue(WildcardFileFilter.wildcardCompareFull("nota.pdf", "*.txt,*.pdf"));
		assertFalse(WildcardFileFilter.wildcardCompareFull("nota.pdf", "*.xml,*.txt"));
		assertTrue(WildcardFileFilter.wildcardCompareFull("nota.txt", "*.xml,*.txt"));
		assertFalse(WildcardFileFilter.wildcardCompareFull("nota.bak", "*.tmp,x.bak"));
		assertFalse(WildcardFileFilter.wildcardCompareFull("testando", "*.pdf"));
		// A trailing * takes the rest of the name, whether or not it has an extension.
		assertTrue(WildcardFileFilter.wildcardCompareFull("testando", "test*"));
		assertTrue(WildcardFileFilter.wildcardCompareFull("temp1.txt", "temp*"));
	}

	@Test
	public void comparaPorPosicao() {
		// After a * anything matches, so ab*x accepts abzzz; trailing ? may match nothing, so ab
		// fits ab??; otherwise lengths must agree, and x*.* accepts qualquer although the first
		// letters differ.
		assertTrue(WildcardFileFilter.wildcardCompare("abzzz", "ab*x"));
		assertTrue(WildcardFileFilter.wildcardCompare("ab", "ab??"));
		assertFalse(WildcardFileFilter.wildcardCompare("abc", "ab"));
		assertFalse(WildcardFileFilter.wildcardCompare("ab", "abc"));
		assertTrue(WildcardFileFilter.wildcardCompare("qualquer", "x*.*"));
		assertTrue(WildcardFileFilter.wildcardCompare("b", "a,b"));
	}

	@Test
	public void aceitaArquivosDaPasta() throws Exception {
		File pasta = Files.createTempDirectory("curinga").toFile();
		for (String nome : new String[] { "nota.txt", "nota.pdf", "outro.txt", "lote1.dat" }) {
			Files.write(new File(pasta, nome).toPath(), "x".getBytes());
		}
		Files.write(new File(pasta, "vazio.txt").toPath(), new byte[0]);
		new File(pasta, "sub").mkdir();

		// Directories are not accepted by default, and the empty vazio.txt is left out even though
		// it matches.
		File[] txt = pasta.listFiles(new WildcardFileFilter("*.txt"));
		Arrays.sort(txt);
		assertArrayEquals(new File[] { new File(pasta, "nota.txt"), new File(pasta, "outro.txt") }, txt);
		// A pattern with no extension matches the name before its extension, so lote? accepts
		// lote1.dat and outro accepts outro.txt.
		File[] lista = pasta.listFiles(new WildcardFileFilter("lote?,outro"));
		Arrays.sort(lista);
		assertArrayEquals(new File[] { new File(pasta, "lote1.dat"), new File(pasta, "outro.txt") }, lista);
		// Case is ignored for each pattern in the list.
		lista = pasta.listFiles(new WildcardFileFilter("NOTA.txt,outro.TXT"));
		Arrays.sort(lista);
		assertArrayEquals(new File[] { new File(pasta, "nota.txt"), new File(pasta, "outro.txt") }, lista);
		// The second argument true makes the filter accept a directory whose name does not match
		// *.txt.
		assertTrue(new WildcardFileFilter("*.txt", true).accept(new File(pasta, "sub")));
	}
}
