/*
 * Static helpers for a file-sending workflow. They build file names from a mask of date, time and
 * name tokens, and prepare a temporary copy for sending, optionally zipped and then encrypted.
 * They also copy files to a copy folder, filter candidate lists by size, wildcard mask and
 * exclusion mask, list files and folders recursively, zip several files under a base folder, and
 * order or walk files. Settings come from static PropertyLoader fields: temp folder, compress and
 * encrypt flags, algorithm and key. Log lines go either to Logger directly or through a passed
 * Class whose public static log(String) is invoked by reflection with a null target.
 */
package br.com.lorrivik.enviolite.exec;

import br.com.lorrivik.enviolite.PropertyLoader;
import br.com.lorrivik.enviolite.logger.Logger;
import br.com.lorrivik.odette.crypt.CryptFactory;
import br.com.lorrivik.odette.crypt.files.CryptBase;
import br.com.oobj.util.Arquivo;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;

public class ProcessaUtil {
	
	public static String fazRenomeio(String original, String mascara) throws Exception {
		return fazRenomeio(original, mascara, Logger.class, null);
	}
	
	/**
	 * Efetua a renomeação do arquivo com base nas
	 * informações do usuário.
	 * 
	 * @param original nome original do arquivo
	 * @param mascara máscara de renomeação
	 * @return o nome gerado, ou null se o nome original estiver em branco
	 */
	@SuppressWarnings("unchecked")
	public static String fazRenomeio(String original, String mascara, Class logger, String lastChar) throws Exception {
		// A blank original yields null at the end of the method. A blank mask returns the original
		// name unchanged.
		if(StringUtils.isNotBlank(original)) {
			if(StringUtils.isBlank(mascara)) {
				return original;
			}
	        // When the whole mask is just one of these four mode tokens, in any case, the original
	        // name is appended. The strip below then leaves exactly that name, so "@BINA" with
	        // "nota.txt" gives "nota.txt".
	        if ((StringUtils.equalsIgnoreCase(mascara, "@BINA"))||StringUtils.equalsIgnoreCase(mascara, "@ASCI")||(StringUtils.equalsIgnoreCase(mascara, "@AUTO"))||StringUtils.equalsIgnoreCase(mascara, "@XML")) {
	            mascara = mascara + original;
	        }
		    // Only the all-upper and all-lower spellings are stripped, so a mixed-case token such
		    // as "@Bina" survives into the result.
		    mascara = StringUtils.replace(mascara, "@AUTO", "");	
    		mascara = StringUtils.replace(mascara, "@BINA", "");
    	    mascara = StringUtils.replace(mascara, "@ASCI", "");
    	    mascara = StringUtils.replace(mascara, "@XML", "");
    	    mascara = StringUtils.replace(mascara, "@AUTO".toLowerCase(), "");	
            mascara = StringUtils.replace(mascara, "@BINA".toLowerCase(), "");
            mascara = StringUtils.replace(mascara, "@ASCI".toLowerCase(), "");
            mascara = StringUtils.replace(mascara, "@XML".toLowerCase(), "");
            // Every date and time part below is formatted from this one Calendar, so they all
            // describe the same instant even if the clock ticks during the method.
            Calendar data = Calendar.getInstance();
			String dia = new SimpleDateFormat("dd").format(data.getTime());
			String mes = new SimpleDateFormat("MM").format(data.getTime());
			String ano = new SimpleDateFormat("yyyy").format(data.getTime());
			String anoCurto = new SimpleDateFormat("yy").format(data.getTime());
			String hora = new SimpleDateFormat("HH").format(data.getTime());
			String minuto = new SimpleDateFormat("mm").format(data.getTime());
			String segundo = new SimpleDateFormat("ss").format(data.getTime());
			String milisegundos = new SimpleDateFormat("SSS").format(data.getTime());
			// The name is split at its last dot. "a.b.txt" gives pre "a.b" and pos "txt", and a
			// name with no dot gives pre as the whole name and an empty pos.
			String pre = (original.lastIndexOf(".") != -1) ? original.substring(0, original.lastIndexOf(".")) : original;
			String pos = (original.lastIndexOf(".") != -1) ? original.substring((original.lastIndexOf(".") + 1), original.length()) : "";
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(data.getTime());
			gc.setGregorianChange(gc.getTime());
			// The day-of-year number is not zero-padded, so day five becomes "5" rather than
			// "005".
			String juliana = String.valueOf(gc.get(GregorianCalendar.DAY_OF_YEAR));
			boolean arroba = false;
			List<String> subs = new ArrayList<String>();
			String temp = null;
			// Scans for runs of up to three digits that follow an '@' and stores each run in subs.
			// For "@dd12" the letters add nothing, then "1" and "2" build "12", which is added
			// after the loop ends.
			for(int i=0; i < mascara.length(); i++) {
                if(mascara.charAt(i) == '@') {
                    arroba = true;
                    if(temp != null) {
                    	subs.add(temp);
                    	temp = null;
                    }
                }
				else if(arroba){
                    char c = mascara.charAt(i);
                    // A fourth digit, or any non-digit after a started run, closes the run and
                    // clears arroba until the next '@'.
                    if(Character.isDigit(c) && (temp == null || temp.length() < 3)) {
                        if(temp == null){
                        	temp = "";
                        }
                        temp += c;
                    }
					else if(temp != null) {
						subs.add(temp);
						temp = null;
						arroba = false;
                    }
				}
			}
			if(temp != null){
				subs.add(temp);
			}
			// Longer tokens must be replaced before their prefixes. If "@yy" ran before "@yyyy",
			// the mask "@yyyy" would become the two-digit year followed by "yy". The same holds
			// for "@aaaa"/"@aa" and "@YYYY"/"@YY". "@mm" is the month and "@ii" the minute.
			mascara = StringUtils.replace(mascara, "@dd", dia);
			mascara = StringUtils.replace(mascara, "@DD", dia);
			mascara = StringUtils.replace(mascara, "@mm", mes);
			mascara = StringUtils.replace(mascara, "@MM", mes);
			mascara = StringUtils.replace(mascara, "@yyyy", ano);
			mascara = StringUtils.replace(mascara, "@YYYY", ano);
			mascara = StringUtils.replace(mascara, "@AAAA", ano);
			mascara = StringUtils.replace(mascara, "@aaaa", ano);
	        mascara = StringUtils.replace(mascara, "@y4", ano);
	        mascara = StringUtils.replace(mascara, "@Y4", ano);
			mascara = StringUtils.replace(mascara, "@aa", anoCurto);
			mascara = StringUtils.replace(mascara, "@AA", anoCurto);
			mascara = StringUtils.replace(mascara, "@yy", anoCurto);
			mascara = StringUtils.replace(mascara, "@YY", anoCurto);
			mascara = StringUtils.replace(mascara, "@hh", hora);
			mascara = StringUtils.replace(mascara, "@HH", hora);
			mascara = StringUtils.replace(mascara, "@ii", minuto);
			mascara = StringUtils.replace(mascara, "@II", minuto);
			mascara = StringUtils.replace(mascara, "@ss", segundo);
			mascara = StringUtils.replace(mascara, "@SS", segundo);
			mascara = StringUtils.replace(mascara, "@zzz", milisegundos);
			mascara = StringUtils.replace(mascara, "@ZZZ", milisegundos);
			mascara = StringUtils.replace(mascara, "@pre", pre);
			mascara = StringUtils.replace(mascara, "@PRE", pre);
			mascara = StringUtils.replace(mascara, "@suf", pos);
			mascara = StringUtils.replace(mascara, "@SUF", pos);
			mascara = StringUtils.replace(mascara, "@all", original);
			mascara = StringUtils.replace(mascara, "@ALL", original);
			mascara = StringUtils.replace(mascara, "@ju", juliana);
			mascara = StringUtils.replace(mascara, "@JU", juliana);
			
			// Handles @subs(start,end), found case-insensitively, which inserts
			// original.substring(start,end). For "NOTA12345.txt", "@subs(4,9)" becomes "12345".
			// Indices outside the name, or values with spaces or non-digits, make substring or
			// parseInt throw.
			int substring = mascara.toLowerCase().indexOf("@subs(");
			while(substring > -1){
				
				String values = mascara.substring(substring + 6);
				int end = values.indexOf(")");
				// A token with no closing parenthesis, or with fewer than two comma-separated
				// values, stops the loop and stays in the result as written.
				if(end == -1){
					break;
				}
				values = values.substring(0, end);
				String[] split = values.split(",");
				if(split == null || split.length <= 1){
					break;
				}
				values = original.substring(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
				// The token's length is 6 for "@subs(", plus end characters of arguments, plus 1
				// for ")", which gives end + 7.
				String toReplace = mascara.substring(substring, substring + end + 7);
				mascara = StringUtils.replace(mascara, toReplace, values);
				
				// The search restarts from the beginning of the mask after each replacement, so
				// every well-formed @subs token is handled in turn.
				substring = mascara.toLowerCase().indexOf("@subs(");
			}
			// @char takes lastChar in lower case and @CHAR takes it in upper case. Without a
			// lastChar both tokens are removed.
			if(StringUtils.isNotBlank(lastChar)){
				mascara = StringUtils.replace(mascara, "@char", lastChar.toLowerCase());
				mascara = StringUtils.replace(mascara, "@CHAR", lastChar.toUpperCase());
			}
			else{
				mascara = StringUtils.replace(mascara, "@char", "");
				mascara = StringUtils.replace(mascara, "@CHAR", "");
			}
			subs.clear();
			subs = null;
			return mascara;
		}
		return null;
	}
	
	/**
	 * The algorithm name from PropertyLoader.CRIPTALGORITM must match an ALGORITMO constant
	 * exactly, or valueOf throws IllegalArgumentException before any file is touched.
	 */
	public static File fazCriptografiaArquivos(File origem, File destino) throws Exception {
		CryptBase crypter = CryptFactory.getCryptInstance(CryptFactory.ALGORITMO.valueOf(PropertyLoader.CRIPTALGORITM), PropertyLoader.CRIPTKEY);
		Logger.log("Criptografando " + origem.getCanonicalPath());
		// Encrypting onto the same path is not done in place. Output goes to the path plus ".des",
		// the source is deleted afterwards, and the returned File is the path actually written.
		boolean iguais = origem.getAbsolutePath().equals(destino.getAbsolutePath());
		if(iguais) {
			destino = new File(destino.getAbsolutePath() + ".des");
		}
		crypter.encrypt(origem, destino);
		if(iguais) {
			origem.delete();
		}
		return destino;
	}
	
	/**
	 * This works like fazCriptografiaArquivos but decrypts. A same-path call also writes to the
	 * path plus ".des" and deletes the source.
	 */
	public static File fazDesCriptografiaArquivos(File origem, File destino) throws Exception {
		CryptBase crypter = CryptFactory.getCryptInstance(CryptFactory.ALGORITMO.valueOf(PropertyLoader.CRIPTALGORITM), PropertyLoader.CRIPTKEY);
		Logger.log("Descriptografando " + origem.getCanonicalPath());
		boolean iguais = origem.getAbsolutePath().equals(destino.getAbsolutePath());
		if(iguais) {
			destino = new File(destino.getAbsolutePath() + ".des");
		}
		crypter.decrypt(origem, destino);
		if(iguais) {
			origem.delete();
		}
		return destino;
	}
	
	/**
	 * The level is passed straight to Arquivo.zip, and destino is returned so callers can chain it
	 * into the next step.
	 */
	public static File fazCompactacaoArquivos(File origem, File destino, int level) throws Exception {
		Logger.log("Compactando arquivo em " + destino.getAbsolutePath());
		Arquivo.zip(origem, level, destino);
		return destino;
	}
	
	/**
	 * Returns destino as given.
	 */
	public static File fazConversaoArquivos(File origem, File destino) throws Exception {
		
		return destino;
	}

	/**
	 * 
	 * Faz a cópia do arquivo
	 * 
	 * @param pastaCopias
	 * @param mascaraCopia
	 * @param filtroCopia
	 * @param arquivo
	 */
	public static void fazCopia(String pastaCopias, String mascaraCopia, String filtroCopia, File arquivo, Class logger) throws Exception {
		// A blank copy folder means copying is not configured, so nothing is logged or written.
		if(StringUtils.isBlank(pastaCopias)){
			//nao tem copia para fazer
			return;
		}
		// The logger class must expose a public static log(String), because invoke is called with
		// a null target.
		logger.getMethod("log", String.class).invoke(null, "Fazendo uma copia do arquivo " + arquivo.getName());
		File pastaCopiasFile = new File(pastaCopias);
		if(!pastaCopiasFile.exists()) {
			logger.getMethod("log", String.class).invoke(null, "Pasta de c\u00f3pia n\u00e3o existe. Criando pasta " + pastaCopias);
			pastaCopiasFile.mkdirs();
		}

		if(StringUtils.isNotBlank(filtroCopia)) {
			// The filter is checked after the copy folder is created, so a missing folder is
			// created even when this file is then skipped.
			if(!WildcardFileFilter.wildcardCompareFull(arquivo.getName(), filtroCopia)) {
				logger.getMethod("log", String.class).invoke(null, "N\u00e3o vai fazer c\u00f3pia de " + arquivo.getName() + " pois o filtro de c\u00f3pia \u00e9 de " + filtroCopia);
				return;
			}
		}
		
		if(StringUtils.isNotBlank(mascaraCopia)) {
			logger.getMethod("log", String.class).invoke(null, "Renomeando a c\u00f3pia com a m\u00e1scara " + mascaraCopia);
			// Uses the two-argument rename, so @char tokens in the copy mask are removed. The
			// source file stays in place.
			String nomeNovo = ProcessaUtil.fazRenomeio(arquivo.getName(), mascaraCopia);
			FileUtil.copyFileToFolder(arquivo, pastaCopiasFile, nomeNovo);
			logger.getMethod("log", String.class).invoke(null, "Gravou uma c\u00f3pia de " + arquivo.getName() + " em " + pastaCopias + " renomeada para " + nomeNovo);
		}
		else {
			FileUtil.copyFileToFolder(arquivo, pastaCopiasFile);
			logger.getMethod("log", String.class).invoke(null, "Gravou uma c\u00f3pia de " + arquivo.getName() + " em " + pastaCopias);
		}
	}
	
	
	/**
	 * 
	 * Gera o arquivo que irá para o envio
	 * 
	 * @param file
	 * @param nomeTemporario
	 * @return
	 */
	public static File geraTemporarioEnvio(File file, String nomeTemporario) throws Exception {
		File temp = null;
		// The temp folder falls back to a fixed Windows path when the property is blank, and it is
		// created if missing.
		String tempEnvio = PropertyLoader.LOCALDIRTEMP;
		if(StringUtils.isBlank(tempEnvio)) {
			tempEnvio = "c:\\@EDI-Enterprise\\Aplicativo\\Regras\\Envio\\Temp";
		}
		File tempFolder = new File(tempEnvio);
		if(!tempFolder.exists()) {
			tempFolder.mkdirs();
		}
		temp = new File(tempFolder.getAbsolutePath() + File.separator + nomeTemporario);
		// A leftover file with the same temporary name is deleted first. The result of the delete
		// is only logged, not checked.
		if(temp.exists()) {
			boolean deleted = temp.delete();
			Logger.log("Deletado arquivo " + temp.getAbsolutePath() + " : " + deleted);
		}
		boolean compressaoArquivo = PropertyLoader.COMPACTFILE;
		boolean converterEBCDIC = false;
		boolean crypt = PropertyLoader.CRIPTFILE;
		if(!compressaoArquivo && 
		   !converterEBCDIC && 
		   !crypt
		   ) {
			// With neither compression nor encryption, the file is just copied to the temp path.
			FileUtil.copyFileToFile(file, temp);
		}
		else {
			//precisa fazer algo com o arquivo
			if(compressaoArquivo) {
				//deve comprimir o arquivo
				File zipFile = new File(temp.getAbsolutePath() + ".zip");
				// After zipping, file and temp both point to the zip. Encryption then sees equal
				// paths and writes the zip path plus ".des", deleting the zip. Thus "x.txt"
				// becomes "x.txt.zip" and finally "x.txt.zip.des".
				zipFile = fazCompactacaoArquivos(file, zipFile, Deflater.BEST_COMPRESSION);
				file = zipFile;
				temp = zipFile;
			}
			// With encryption only, file is encrypted straight into the temp path, and that temp
			// path is returned.
			if(crypt) {
				//deve criptografar o arquivo
				temp = fazCriptografiaArquivos(file, temp);
			}
		}
		return temp;
	}
	
	public static File geraZipTodosArquivos(File[] files, String folderBase) throws Exception {
		FileInputStream in = null;
		ZipOutputStream out = null;
		try {
			byte[] buf = new byte[1024];
			// The archive name joins folderBase and a millisecond timestamp with a backslash. The
			// parent folder is created if needed.
			String outFilename = folderBase + "\\fileZip" + System.currentTimeMillis() + ".zip";
			File folder = new File(outFilename);
			if(!folder.getParentFile().exists()) {
				folder.getParentFile().mkdirs();
			}
			out = new ZipOutputStream(new FileOutputStream(outFilename));
			out.setLevel(Deflater.BEST_COMPRESSION);
			out.setComment("@EDIEnterprise");
			ZipEntry entry = null;
			for (int i = 0; i < files.length; i++){
				// Files that no longer exist are skipped silently, so the archive can hold fewer
				// entries than the array has.
				if(files[i].exists()) {
					in = new FileInputStream(files[i].getAbsolutePath());
					// Entry names are the absolute path with the folderBase prefix cut off and
					// leading backslashes stripped. With folderBase "C:\out", the file
					// "C:\out\a\b.txt" becomes "a\b.txt". Files are therefore expected to lie
					// under folderBase.
					String name = files[i].getAbsolutePath().substring(folderBase.length());
					name = name.trim();
					while(name.startsWith("\\")) {
						name = name.substring(1);
					}
					entry = new ZipEntry(name);
					entry.setComment("@EDIEnterprise - " + files[i].getName());
					entry.setTime(files[i].lastModified());
					entry.setSize(files[i].length());
					out.putNextEntry(entry);
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.closeEntry();
					in.close();
				}
			}
			out.flush();
			out.close();
			return new File(outFilename);
		}
		finally {
			// in or out may still be null here, and a second close on an already closed stream is
			// also possible. The empty catch blocks absorb both cases.
			try { in.close(); } catch (Exception ex){}
			try { out.close(); } catch (Exception ex){}
		}
	}
	
	/**
	 * Appends regular files to the caller's list, descending into subfolders only when subfolder
	 * is true. A missing path, a listing exception or a null listing each return without adding
	 * anything.
	 */
	public static void getFiles(List<File> files, String path, boolean subfolder) {
		File folder = new File(path);
		if (folder != null && folder.exists()) {
			File[] arquivos = null;
			try {
				arquivos = folder.listFiles();
			} catch (Exception e) {
				Logger.logStackTrace(e);
				return;
			}
			if (arquivos == null) {
				return;
			}

			for (File file : arquivos) {
				if (file.isDirectory() && subfolder) {
					getFiles(files, file.getAbsolutePath(), subfolder);
				} else if (file.isFile()) {
					files.add(file);
				}
			}
		}
	}

	/**
	 * Walks depth first, adding each folder before its own subfolders. The starting folder itself
	 * is not added.
	 */
	public static void getDirectories(List<File> files, String path) {
		File folder = new File(path);
		if (folder != null && folder.exists()) {
			File[] arquivos = null;
			try {
				arquivos = folder.listFiles(directoryFilter);
			} catch (Exception e) {
				Logger.logStackTrace(e);
				return;
			}
			if (arquivos != null) {
				for (File file : arquivos) {
					if (file.isDirectory()) {
						files.add(file);
						getDirectories(files, file.getAbsolutePath());
					}
				}
			}
		}
	}

	public static File[] verificaSeTemArquivosParaExcluir(
			String path,
			String mascaraExclusao,
			String pastaCopia,
			String mascaraCopia,
			Class logger,
			boolean subfolder,
			long[] page,
			File[] temp, 
			boolean move)
			throws Exception {

		// If path is not a readable directory, listFiles returns null. The overload below then
		// returns null for a non-blank mask, or that null array for a blank one.
		File[] files = new File(path).listFiles();
		// The caller must pass an array of at least one element, because page[0] is always
		// overwritten with -1.
		page[0] = -1;
		return verificaSeTemArquivosParaExcluir(files, mascaraExclusao, pastaCopia, mascaraCopia,  logger, subfolder, move);
	}	
    
	/**
	 * Shared by getDirectories, so only subfolders are listed when walking folders.
	 */
	final static FileFilter directoryFilter = new FileFilter() {
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	};

	/**
	 * The starting folder always comes first in the list. Its subfolders follow in depth-first
	 * order only when subfolder is true.
	 */
	public static List<File> getDirectoryList(String directory, boolean subfolder) {
		List<File> list = new ArrayList<File>();
		list.add(new File(directory));
		if (!subfolder) {
			return list;
		}
		getDirectories(list, new File(directory).getAbsolutePath());
		return list;
	}
	
	public static File[] verificaSeTemArquivosParaExcluir(
			File[] files,
			String mascaraExclusao,
			String pastaCopia,
			String mascaraCopia,
			Class logger,
			boolean subfolder,
			boolean move)
			throws Exception {

		// A blank exclusion mask returns the very array passed in, not a copy.
		if(StringUtils.isBlank(mascaraExclusao)){
			return files;
		}
		if (files == null) {
			return null;
		}

		List<File> f = new ArrayList<File>();
		if (StringUtils.isNotBlank(mascaraExclusao)) {
			for (File file : files) {
				// Files whose names match the exclusion mask are left out of the result, and the
				// order of the others is kept. With move they are first copied to pastaCopia, and
				// the originals are not deleted here.
				if (!WildcardFileFilter.wildcardCompareFull(file.getName(), mascaraExclusao)) {
					f.add(file);
				} else if (move) {
					fazCopia(pastaCopia, mascaraCopia, null, file, logger);
				}
			}
		} else {
			f.addAll(Arrays.asList(files));
		}
		return f.toArray(new File[0]);
	}

	/**
	 * 
	 * Filtra os arquivos a enviar pelo tamanho máximo e pela
	 * máscara local, podendo excluir os arquivos que não
	 * conferem com a máscara.
	 * 
	 * @param list
	 * @param pasta
	 * @param mascaraLocal
	 * @param logger
	 * @param excluirFiltro
	 * @return os arquivos a enviar, ou null se nenhum foi encontrado
	 */
	@SuppressWarnings("unchecked")
	public static File[] verificaSeTemArquivosParaEnviar(File[] list, String pasta, String mascaraLocal, Class logger, boolean excluirFiltro, File[] myFiles, Long tamanhoMaximo, Integer regra) throws Exception {
		// An empty or null list returns null before myFiles is considered.
		if((list == null || list.length == 0)){
			return null;
		}
		if(StringUtils.isBlank(pasta)) {
			logger.getMethod("log", String.class).invoke(null, "Pasta de upload n\u00e3o informada.");
			return null;
		}
		// The upload folder is created if missing. A path that exists but is a regular file ends
		// the call with null.
		File file = new File(pasta);
		if(!file.exists()) {
			logger.getMethod("log", String.class).invoke(null, "N\u00e3o encontrou a pasta de upload local : " + pasta + " . Criando..");
			file.mkdirs();
		}
		if(!file.isDirectory()) {
			logger.getMethod("log", String.class).invoke(null, "A pasta de upload local n\u00e3o \u00e9 uma pasta : " + pasta);
			return null;
		}
		// Files exactly at tamanhoMaximo pass. The limit is applied both to list and to myFiles.
		if(tamanhoMaximo != null){
			if(list != null){
				List<File> files = new ArrayList<File>();
				for(File f : list){
					if(f.length() <= tamanhoMaximo){
						files.add(f);
					}
				}
				list = files.toArray(new File[0]);
			}
			if(myFiles != null){
				List<File> files = new ArrayList<File>();
				for(File f : myFiles) {
					if(f.length() <= tamanhoMaximo){
						files.add(f);
					}
				}
				myFiles = files.toArray(new File[0]);
			}
		}
		if(StringUtils.isNotBlank(mascaraLocal)) {
			logger.getMethod("log", String.class).invoke(null, "Procurando arquivos usando a m\u00e1scara " + mascaraLocal);
			List list2 = new ArrayList();
			// With a mask, only regular files of the passed list are checked, and directories are
			// ignored. The upload folder is not read in this branch.
			for(File arq : list) {
                if(arq.isFile()){
    				if(WildcardFileFilter.wildcardCompareFull(arq.getName(), mascaraLocal)) {
    					list2.add(arq);
    				}
    				else {
    					//se for para excluir os arquivos filtrados
    					if(excluirFiltro) {
    						// If an immediate delete fails, the file is scheduled for deletion
    						// when the JVM exits, so it may still be present for the rest of the
    						// run.
    						if(!arq.delete()) {
    							arq.deleteOnExit();
    						}
    					}
    				}
                }
			}
			if(list2.size() > 0) {
				list = (File[])list2.toArray(new File[0]);
				list2.clear();
				list2 = null;
			}
			else {
				list = null;
				list2 = null;
			}
		}
		else {
				// Without a mask, a non-null myFiles is returned as is, after the size filter.
				// Otherwise the upload folder is listed afresh and the passed list is discarded.
				if(myFiles != null){
					return myFiles;
				}
			
			logger.getMethod("log", String.class).invoke(null, "Procurando arquivos sem usar m\u00e1scara");
			list = file.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname != null && pathname.isFile() && (tamanhoMaximo == null || pathname.length() <= tamanhoMaximo);
				}
			});
		}

		// An empty result is always reported as null. The log message depends on whether a
		// selection was given through myFiles.
		if(list == null || list.length == 0) {
			if(myFiles == null){
				logger.getMethod("log", String.class).invoke(null, "N\u00e3o encontrou nenhum arquivo na pasta " + pasta);
			}else{
				logger.getMethod("log", String.class).invoke(null, "Nenhum dos arquivos selecionados conferem com a m\u00e1scara");
			}
			return null;
		}
		else {
			return list;
		}
	}
	
    /**
	 * Comparator of files. Directories come before files; the rest is
	 * ordered by the chosen criterion, or by name in a case-insensitive
	 * fashion when no criterion is given.
	 */
	public static class FileComparator implements Comparator {
		/**
		 * The Collator uses the default locale, so name order follows that locale's rules after
		 * both names are lower-cased.
		 */
		private Collator c = Collator.getInstance();
		private String ordenacao = null;

		/**
		 * The default constructor.
		 */
		public FileComparator() {
		}
		
		public FileComparator(String ordenacao){
			this.ordenacao = ordenacao;
		}

		/**
		 * The classic compare method for objects implementing the Comparator
		 * interface.
		 * 
		 * @exception ClassCastException
		 *                if any of the two objects is not
		 *                of the class java.io.File.
		 */
		public int compare(Object o1, Object o2) {
			// Directories sort before files. Two directories, or two files, are then ordered by
			// the chosen criterion.
			if (o1 == o2)
				return 0;
			File f1 = (File) o1;
			File f2 = (File) o2;
			if (f1.isDirectory() && f2.isFile())
				return -1;
			if (f1.isFile() && f2.isDirectory())
				return 1;
			// A null criterion or the name label sorts by name. The size and date labels must
			// match these strings exactly, including the space after "[".
			if(ordenacao == null || ordenacao.equals("Pelo nome do arquivo")){
				return c.compare(f1.getName().toLowerCase(), f2.getName().toLowerCase());	
			}
			else if(ordenacao.equals("Pelo tamanho [crescente]")){
				return Long.compare(f1.length(), f2.length());
			}
			else if(ordenacao.equals("Pelo tamanho [decrescente]")){
				return Long.compare(f2.length(), f1.length());
			}
			else if(ordenacao.equals("Pela data de modifica\u00e7\u00e3o [ crescente]")){
				return Long.compare(f1.lastModified(), f2.lastModified());
			}
			else if(ordenacao.equals("Pela data de modifica\u00e7\u00e3o [ decrescente]")){
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
			
			// Any other criterion string makes every pair compare as 1.
			return 1;
		}
	}
	
    //Filtro que aceita somente pastas
    public static class SomentePastas implements FileFilter {
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    }
    
    /**
     * Lists one folder's entries. Each subfolder comes back from next() as a nested
     * RecursiveFileListIterator with the same filter, not expanded, so callers must check the type
     * and iterate it themselves.
     */
    public static class RecursiveFileListIterator implements Iterator<Object> {
        private final FileIterator flatteningIterator;
        private final File root;

        /**
         * remove does nothing, so entries cannot be removed through this iterator.
         */
        public void remove()
        {
        	
        }
        
        public File getFolder(){
        	return this.root;
        }
        public RecursiveFileListIterator(File file, FileFilter filter)
        {
            flatteningIterator = new FileIterator(file, filter);
            root = file;
        }

        public RecursiveFileListIterator(File file)
        {
            this(file, null);
        }

        public boolean hasNext()
        {
            return flatteningIterator.hasNext();
        }

        public Object next()
        {
            return flatteningIterator.next();
        }


        private static class FileIterator implements Iterator<Object>
        {
            private Iterator<File> files;
            private FileFilter filter;

            FileIterator(File file, FileFilter filter)
            {
                // With a null filter every entry is listed. The filter also decides which
                // subdirectories appear.
                File[] list = file == null ? null : file.listFiles(filter);
                // When the listing is null, for example if the path is not a directory, files
                // stays null and hasNext() reports false. next() must therefore only be called
                // after hasNext() returns true.
                if(list != null)
                    files = Arrays.asList(list).iterator();
                this.filter = filter;
            }

            public void remove(){}

            public Object next()
            {
                File next = files.next();
                if(next.isDirectory())
                    return new RecursiveFileListIterator(next, filter);
                else
                    return next;
            }

            public boolean hasNext()
            {
                return files != null && files.hasNext();
            }
        }
    } 	    
}
