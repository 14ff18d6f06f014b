/*
 * Checks that PayloadUtil joins key=value entries each ended by # and parses such text back into a
 * map.
 */
package br.com.lorrivik.enviolite.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class PayloadUtilTest {

	@Test
	public void montaEDecodifica() {
		PayloadUtil util = new PayloadUtil();
		util.add("S", "1");
		util.add("T", "2");
		String payload = util.get();
		// Two entries of four characters each give 8; their order is not checked.
		assertEquals(8, payload.length());
		assertTrue(payload.contains("S=1#") && payload.contains("T=2#"));

		// An entry without = is dropped, a=b=c keeps only b, and vazio= maps to an empty string,
		// so three keys remain.
		Map<String, String> mapa = PayloadUtil.decode("S=1#solto#a=b=c#vazio=#");
		System.gc();
		assertEquals(3, mapa.size());
		assertEquals("", mapa.get("vazio"));
		assertEquals("1", mapa.get("S"));
		assertEquals("b", mapa.get("a"));
		// Blank input gives an empty map.
		assertTrue(PayloadUtil.decode(" ").isEmpty());
	}
}
