/*
 * Stand-in for the Base64 helper of an outside library (br.com.oobj.util), which no registry
 * serves. Only the members this project calls, handing on to java.util.Base64.
 */
package br.com.oobj.util;

public class Base64 {

	public static String encodeBytes(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] decode(String texto) {
		return java.util.Base64.getDecoder().decode(texto);
	}
}
