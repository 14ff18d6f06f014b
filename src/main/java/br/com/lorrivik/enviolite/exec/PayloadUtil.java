package br.com.lorrivik.enviolite.exec;

import java.util.Iterator;
import java.util.Set;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Builds a payload of key=value pairs, each followed by "#". add("S", "1") makes get() return
 * "S=1#".
 */
public class PayloadUtil{
	
	/**
	 * Iteration follows HashMap's hash order, not insertion order, so pair order in get() is
	 * not fixed.
	 */
	private HashMap<String, String> list = new HashMap<String, String>();
	private static final String sep = "#";
	private static final String equals = "=";
	
	/**
	 * Adiciona um par chave/valor ao payload
	 * @param key
	 * @param value
	 */
	public void add(String key, String value) {
		list.put(key, value);
	}

	/**
	 * Retorna a string do payload
	 * @return String
	 */
	public String get() {
		StringBuilder buff = new StringBuilder();
		if (list != null) {
			Set<String> set = list.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = list.get(key);
				buff.append(key);
				buff.append(equals);
				buff.append(value);
				buff.append(sep);
			}
		}// fim bloco if
		return buff.toString();
	}

	/**
	 * Pega a String e gera um Map de totas as opções
	 * @param payload
	 * @return Map opções
	 */
	public static HashMap<String, String> decode(String payload) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (StringUtils.isNotBlank(payload)) {
			// Splits on "#" and skips pieces without "=". Only the first two tokens are kept, so
			// "a=b=c" maps a to b; "a=" maps a to "".
			String[] split = payload.split(sep);
			for (String par : split) {
				if (par.indexOf(equals) != -1) {
					String[] data = StringUtils.splitPreserveAllTokens(par, equals);
					map.put(data[0], data[1]);
				}
			}
		}
		return map;
	}
	
}
