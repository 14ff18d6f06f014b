/*
 * Stand-in for the file helper of an outside library (br.com.oobj.util), which no registry
 * serves. Only the members this project calls, doing the real work with java.io and java.util.zip.
 */
package br.com.oobj.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Arquivo {

	/**
	 * Writes to destino a zip archive holding origem as its single entry, compressed at the given
	 * Deflater level.
	 */
	public static void zip(File origem, int level, File destino) throws IOException {
		garantirExistencia(destino);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destino))) {
			out.setLevel(level);
			ZipEntry entry = new ZipEntry(origem.getName());
			entry.setTime(origem.lastModified());
			out.putNextEntry(entry);
			Files.copy(origem.toPath(), out);
			out.closeEntry();
		}
	}

	/**
	 * Copies the bytes of origem to destino, replacing what destino held.
	 */
	public static void copiarArquivoBinario(File origem, File destino) throws IOException {
		Files.copy(origem.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Creates the folder of the file and the file itself, empty, when they do not exist yet.
	 */
	public static void garantirExistencia(File arquivo) throws IOException {
		File pasta = arquivo.getAbsoluteFile().getParentFile();
		if (pasta != null && !pasta.exists()) {
			pasta.mkdirs();
		}
		if (!arquivo.exists()) {
			arquivo.createNewFile();
		}
	}
}
