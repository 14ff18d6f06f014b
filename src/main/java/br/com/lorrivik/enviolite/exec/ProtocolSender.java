/*
 * Builds the protocol files that go with a transfer. sendProtocolTSE writes a three-record text
 * for an outgoing file, a header, a file record and a trailer, encrypts it and saves it as
 * "<name>.ENVIO". receiveProtocol reads the server's reply to the end of the stream and saves it
 * as "<name>.RECIBO" or "<name>.ERRO". generateErrorProtocol writes a stack trace as
 * "<name>.ERRO". All output goes to PropertyLoader.PROTOCOLODIR under the working directory. The
 * static date format and the pausa flag are shared by every caller.
 */
package br.com.lorrivik.enviolite.exec;

import br.com.lorrivik.enviolite.PropertyLoader;
import br.com.lorrivik.enviolite.logger.Logger;
import br.com.lorrivik.odette.crypt.PasswordUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Gera e recebe arquivos de protocolo
 */
public final class ProtocolSender {
	/**
	 * Always yields 14 digits: day, month, four-digit year, then 24-hour hours, minutes and
	 * seconds.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmmss");
	/**
	 * Public flag that is true only while receiveProtocol is reading a reply; its finally block
	 * resets it even if the read fails.
	 */
	public static boolean pausa = false;
	
	/**
	 * Cria protocolo
	 */
	public static void sendProtocolTSE(File file,
			String ip, String crc, Date envio, String folder) throws Exception {
		StringBuilder builder = new StringBuilder();
		builder.append("1");
		if (StringUtils.contains(ip, ".")){
			String[] sp = StringUtils.split(ip, ".");
			StringBuilder build = new StringBuilder();
			for (String parte : sp){
				build.append(StringUtils.leftPad(parte, 3, "0"));
			}
			ip = build.toString();
		}
		if (envio != null){
			builder.append(format.format(envio));
		} else {
			builder.append(format.format(new Date()));
		}
		// leftPad only pads, so a value longer than 12 characters is kept whole and shifts every
		// later column.
		builder.append(StringUtils.leftPad(ip, 12, "0"));
		builder.append("100");
		builder.append("TSEREP01");
		// When each field fits its width, the header is 1+14+12+3+8+176 = 214 characters.
		builder.append(StringUtils.repeat(" ", 176));
		
		builder.append("\r\n");
		
		//Inicio
		builder.append("2");
		//Tipo arquivo TXT
		builder.append("01");
		//Nome do display - not used
		builder.append(StringUtils.repeat(" ", 32));
		//Data criação do arquivo - not used
		builder.append(StringUtils.repeat(" ", 19));
		//crc
		builder.append(StringUtils.leftPad(crc, 10, "0"));
		//Tamanho arquivo sem compactação
		builder.append(StringUtils.leftPad(String.valueOf(file.length()), 10, "0"));
		//Versão do arquivo - not used
		builder.append("0");
		//Compactacao - N / Descompactacao - S
		builder.append("N");
		// The file name that follows is right-aligned in 70 columns and is not cut when longer.
		// This record totals 1+2+32+19+10+10+1+1+70+70 = 216 characters.
		builder.append(StringUtils.repeat(" ", 70));
		//Nome do arquivo
		builder.append(StringUtils.leftPad(file.getName(), 70, " "));
		
		builder.append("\r\n");
		
		//Fim
		builder.append("9");
		//Numero sequencial do cliente
		builder.append("000000001");
		// The trailer is 1+9+204 = 214 characters, and no line break follows it.
		builder.append(StringUtils.repeat(" ", 204));
		
		File pai = new File(new File(".").getAbsolutePath() + File.separator + PropertyLoader.PROTOCOLODIR);
		if (!pai.exists()){
			pai.mkdirs();
		}
		
		// The name is the sent file's name plus ".ENVIO"; an existing file with that name is
		// overwritten.
		File protocolFile = new File(pai, file.getName() + ".ENVIO");
		FileOutputStream out = new FileOutputStream(protocolFile);
		try{
			// The whole text is encrypted as one string, and "10" is prefixed in clear.
			// receiveProtocol accepts replies that begin with "10" through "14".
			String ret = "10" + PasswordUtil.encrypt(builder.toString(), true);
			IOUtils.write(ret, out);
		} finally {
			// Errors on close are swallowed, but a failed write still propagates to the caller.
			IOUtils.closeQuietly(out);
		}
	}
	
	/**
	 * Recebe protocolo
	 */
	public static void receiveProtocol(BufferedInputStream in, String path, EnvioRetorno retorno) throws Exception{
		// Reads in 1024-byte chunks until read returns -1, so it blocks until the peer closes the
		// stream.
		byte[] buf = new byte[1024];
		int j = 0;
		pausa = true;
		boolean success = false;
        StringBuilder strinbuf = new StringBuilder();

		try{
			while((j=in.read(buf))>-1){
				strinbuf.append(new String(buf, 0, j));
			}
			// Reached only if the stream ended without an exception. A failed read is logged and
			// not rethrown, and any partial data stays in strinbuf.
			success = true;
		} catch (Exception ex) {
		    ex.printStackTrace(System.out);
		    Logger.log("Cliente nao conseguiu receber protocolo - Erro na conexao = " + ex.getMessage());
		} finally {
		    pausa = false;
		}
		
		boolean recibo = false;
		if (success && strinbuf != null && strinbuf.length() > 0){
			// A reply counts as a receipt only if it starts with one of the codes "10" to "14".
			recibo = strinbuf.toString().startsWith("10") || 
					strinbuf.toString().startsWith("11") || 
					strinbuf.toString().startsWith("12") || 
					strinbuf.toString().startsWith("13") || 
					strinbuf.toString().startsWith("14");			
		}
		
		//Se houve processamento
		if (success && strinbuf != null && strinbuf.length() > 0 && recibo){
			File protocolFile = new File(path + ".RECIBO");
			File pai = new File(new File(".").getAbsolutePath() + File.separator + PropertyLoader.PROTOCOLODIR);
			if (!pai.exists()){
			        pai.mkdirs();
			}
			// Only the last part of path is kept. For example, "out/a.txt" gives
			// PROTOCOLODIR/a.txt.RECIBO.
			protocolFile = new File(pai, protocolFile.getName());
			FileOutputStream out = new FileOutputStream(protocolFile);
			try{
				StringBuffer buff = new StringBuffer(strinbuf.toString());
				IOUtils.write(buff, out);
			} finally {
				IOUtils.closeQuietly(out);
			}

			// A second copy with the same name goes into retorno's folder when that folder is set.
			if (retorno != null && StringUtils.isNotBlank(retorno.getFolder())){
				pai = new File(retorno.getFolder());
				if (!pai.exists()){
					pai.mkdirs();
				}
				protocolFile = new File(pai, protocolFile.getName());
				out = new FileOutputStream(protocolFile);
				try{
					StringBuffer buff = new StringBuffer(strinbuf.toString());
					IOUtils.write(buff, out);
				} finally {
					IOUtils.closeQuietly(out);
				}
			}
		} else {
			// Used for a failed read, an empty reply, or a reply with any other prefix.
			File protocolFile = new File(path + ".ERRO");
			File pai = new File(new File(".").getAbsolutePath() + File.separator + PropertyLoader.PROTOCOLODIR);
			if (!pai.exists()){
			        pai.mkdirs();
			}
			protocolFile = new File(pai, protocolFile.getName());
			FileOutputStream out = new FileOutputStream(protocolFile);
			try{
				// An empty reply is replaced by the timeout text, which is also what retorno gets
				// below.
				if (strinbuf == null || strinbuf.length() == 0){
					strinbuf = new StringBuilder();
					strinbuf.append("Sem retorno do servidor - Timeout");
				}
				StringBuffer buff = new StringBuffer(strinbuf.toString());
				IOUtils.write(buff, out);
			} finally {
				IOUtils.closeQuietly(out);
			}			
		}
		
		if (retorno != null){
			// Hands over the StringBuilder itself: the reply text, or the timeout text if the
			// reply was empty.
			retorno.setRetorno(strinbuf);
			Logger.log(retorno.getRetorno().toString());
		}
	}
	
	/**
	 * Cria arquivo com erro
	 */
	public static void generateErrorProtocol(String path, Exception ex) throws Exception{
	    StringBuilder strinbuf = new StringBuilder();
	    strinbuf.append(Logger.getStackTrace(ex));
	    
	    // Uses the same naming as receiveProtocol, so it overwrites a ".ERRO" file written there
	    // for the same path.
	    File protocolFile = new File(path + ".ERRO");
	    File pai = new File(new File(".").getAbsolutePath() + File.separator + PropertyLoader.PROTOCOLODIR);
	    if (!pai.exists()){
	    	pai.mkdirs();
	    }
	    protocolFile = new File(pai, protocolFile.getName());
	    FileOutputStream out = new FileOutputStream(protocolFile);
	    try{
	            // The timeout text appears here only if Logger.getStackTrace returns an empty
	            // string.
	            if (strinbuf == null || strinbuf.length() == 0){
	                    strinbuf = new StringBuilder();
	                    strinbuf.append("Sem retorno do servidor - Timeout");
	            }
	            StringBuffer buff = new StringBuffer(strinbuf.toString());
	            IOUtils.write(buff, out);
	    } finally {
	            IOUtils.closeQuietly(out);
	    }         
	}
	
	
}
