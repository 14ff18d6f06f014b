/*
 * Holds the program's settings in public static fields that other code reads directly.
 * load(String) reads a properties file and hands it to load(Properties), which assigns each field
 * in turn from the key of the same name. Flags are true only when the value equals "true" ignoring
 * case, strings are taken as they are, and the two retry numbers are parsed with defaults. Until
 * load runs the fields keep their initializers, and every call overwrites them.
 */
package br.com.lorrivik.enviolite;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

final public class PropertyLoader {

	/*INFRA*/
	public static String LOGGER_DIR;
	/*PRIVADO*/
	public static String CRC;
	public static String OS;
	public static Boolean CRIPT;
	public static Boolean CRIPTFILE;
	public static String CRIPTALGORITM;
	public static String RENOMEIO;
	public static String MASCARAPESQUISA;
	public static String MASCARAEXCLUSAO;
	public static String CRIPTKEY;
	public static Boolean COMPACT;
	public static Boolean COMPACTFILE;
	public static Boolean SOBREPOR;
	/**
	 * True before any load, and load keeps it true when the key is absent, whereas the other flags
	 * become false in that case.
	 */
	public static Boolean EXIGE_PROTOCOLO = true;
	public static Boolean EXCLUI_ORIGEM;
	public static Boolean SUBPASTAS;
	public static String SERVERHOST;
	/**
	 * The initializer holds only until load runs; an absent SERVERUSER key then leaves this null.
	 */
	public static String SERVERUSER = "edi";
	public static String SERVERPORT;
	public static String SERVERPASSWORD = "<SERVER_PASSWORD>";
	public static String LOCALDIR;
	public static String LOCALDIRTEMP;
	public static String MONITOR ;
	public static String COPIA  ;
	public static Integer TENTATIVAS ;
	public static Long INTERVALO_TENTATIVAS ;
	public static String PROXYHOST;
	public static String PROXYPORT;
	public static String PROXYUSER;
	public static String PROXYPASS;
	public static String PROXYTYPE;
	public static String COPIADIR;
	public static String PROTOCOLODIR;
	public static String VERSAO;
	public static String ORIGEM;
	/*PRIVADO*/

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// The class does not implement Cloneable, so Object.clone throws
		// CloneNotSupportedException for any call.
		return super.clone();
	}

	/**
	 * A null argument throws before any field changes. Each flag is case-insensitive, so "TRUE"
	 * gives true, while "yes" or a missing key gives false.
	 */
	public static void load(Properties prop) {
		if (prop == null)
			throw new IllegalStateException("Properties enviado não pode ser null");
		/*INFRA*/
		LOGGER_DIR = prop.getProperty("LOGGER_DIR");
		/*PRIVADO*/
		CRC = prop.getProperty("CRC");
		OS = prop.getProperty("OS");
		CRIPT = "true".equalsIgnoreCase(prop.getProperty("CRIPT"));
		CRIPTFILE = "true".equalsIgnoreCase(prop.getProperty("CRIPTFILE"));
		CRIPTALGORITM = prop.getProperty("CRIPTALGORITM");
		CRIPTKEY = prop.getProperty("CRIPTKEY");
		RENOMEIO = prop.getProperty("RENOMEIO");
		MASCARAPESQUISA = prop.getProperty("MASCARAPESQUISA");
		MASCARAEXCLUSAO = prop.getProperty("MASCARAEXCLUSAO");
		COMPACT = "true".equalsIgnoreCase(prop.getProperty("COMPACT"));
		COMPACTFILE = "true".equalsIgnoreCase(prop.getProperty("COMPACTFILE"));
		SOBREPOR = "true".equalsIgnoreCase(prop.getProperty("SOBREPOR"));
		// A missing key keeps the default true.
		EXIGE_PROTOCOLO = prop.getProperty("EXIGE_PROTOCOLO") == null || "true".equalsIgnoreCase(prop.getProperty("EXIGE_PROTOCOLO"));
		EXCLUI_ORIGEM = "true".equalsIgnoreCase(prop.getProperty("EXCLUI_ORIGEM"));
		SUBPASTAS = "true".equalsIgnoreCase(prop.getProperty("SUBPASTAS"));
		SERVERHOST = prop.getProperty("SERVERHOST");
		SERVERUSER = prop.getProperty("SERVERUSER");
		SERVERPORT = prop.getProperty("SERVERPORT");
		MONITOR = prop.getProperty("MONITOR");
		SERVERPASSWORD = prop.getProperty("SERVERPASSWORD");
		LOCALDIR= prop.getProperty("LOCALDIR");
		LOCALDIRTEMP= prop.getProperty("LOCALDIRTEMP");
		// Missing or empty, these take enviaMonitor's defaults. A non-numeric value throws
		// NumberFormatException, and the fields assigned after this line keep their previous values.
		TENTATIVAS = Integer.parseInt(StringUtils.defaultIfBlank(prop.getProperty("TENTATIVAS"), "2"));
		INTERVALO_TENTATIVAS = Long.parseLong(StringUtils.defaultIfBlank(prop.getProperty("INTERVALO_TENTATIVAS"), "2000"));
		COPIA= prop.getProperty("COPIA");
		PROXYHOST= prop.getProperty("PROXYHOST");
		PROXYPORT= prop.getProperty("PROXYPORT");
		PROXYUSER= prop.getProperty("PROXYUSER");
		PROXYPASS= prop.getProperty("PROXYPASS");
		PROXYTYPE= prop.getProperty("PROXYTYPE");
		COPIADIR= prop.getProperty("COPIADIR");
		PROTOCOLODIR= prop.getProperty("PROTOCOLODIR");
		VERSAO= prop.getProperty("VERSAO");
		ORIGEM= prop.getProperty("ORIGEM");
		/*PRIVADO*/
	}

	/**
	 * Any failure to open, read or parse is printed to standard output and swallowed. Callers get
	 * no signal, and the fields keep their earlier values, or are left partly updated if
	 * load(Properties) threw.
	 */
	public static void load(String path){
		Properties prop = null;
		FileInputStream in = null;
		try {
			prop = new Properties();
			File config = new File(path);
			// Printing the absolute path shows which working directory a relative path resolved
			// against.
			System.out.println("Procurando configuracoes em "+ config.getAbsolutePath());
			in = new FileInputStream(config);
			prop.load(in);
			load(prop);
			in.close();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		} finally {
			// Closes the stream when an exception skipped the close above; after a normal close,
			// closing again does no harm.
			IOUtils.closeQuietly(in);
		}
	}
}
