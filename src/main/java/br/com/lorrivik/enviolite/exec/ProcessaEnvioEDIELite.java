/*
 * Sends one file to the configured server on its own thread. run checks that the file still exists
 * and has content, gets a FileSendingLite built from the PropertyLoader server settings, and sends
 * the file with the payload string from PayloadUtil.get(). Failures that ExceptionParser marks as
 * restartable are retried after a pause. Other failures are logged and stored in the EnvioRetorno,
 * and the connection is closed at the end.
 */
package br.com.lorrivik.enviolite.exec;

import br.com.lorrivik.enviolite.PropertyLoader;
import br.com.lorrivik.enviolite.logger.Logger;

import java.io.File;

public class ProcessaEnvioEDIELite extends Thread {

	private boolean criaTemp = false;
	private File file;
	private String nomeFinal;
	private String nomeTemporario;
	private PayloadUtil util;
	private static final Object lock = new Object();
	private EnvioRetorno retorno;

	public ProcessaEnvioEDIELite(File file, String nomeFinal, String nomeTemporario, PayloadUtil util, EnvioRetorno retorno) {
		this.file = file;
		this.nomeFinal = nomeFinal;
		this.nomeTemporario = nomeTemporario;
		this.util = util;
		this.retorno = retorno;
	}

	public void run() {
		// File.length returns 0 for a missing file, so the size check below only decides anything
		// once the existence check has passed.
		long length = file.length();
		long modification = file.lastModified();
		FileSendingLite sending = null;
		try {
			if(!file.exists()){
				throw new Exception("Arquivo " + file.getName() + " foi removido.");
			}
			
			if (length <= 0l) {
				throw new Exception("Arquivo " + file.getName() + " sem conteúdo, nao vai enviar.");
			}
			
			sending = FileSendingLite.getInstance(PropertyLoader.SERVERHOST, PropertyLoader.SERVERPORT, PropertyLoader.SERVERUSER, retorno);
			
			boolean existe = PropertyLoader.EXCLUI_ORIGEM;
			File envio = file;
			
			Integer tentativas = PropertyLoader.TENTATIVAS;
			Long tempoTentativa = PropertyLoader.INTERVALO_TENTATIVAS;
			// Element 0 counts the retries left. With TENTATIVAS = 3 the counter goes 3, 2, 1, 0,
			// so a file that keeps failing is sent four times before the throw. With -1 the
			// counter keeps going down past zero and never reaches 0, so retries never stop.
			int[] contadorTentativas = new int[]{tentativas, tentativas};
			//-1 em tentativas indica tentativas ilimitadas
			while (tentativas == -1 || contadorTentativas[0] > -1 ) {
				try {
					sending.sendFile(PropertyLoader.SERVERPASSWORD, nomeFinal, envio.getAbsolutePath(), "", util.get(), file.getName(), contadorTentativas, "");
					contadorTentativas[0] = -1;
					break;
				} catch (Exception ex) {
					sending.close();
					
					if (ExceptionParser.isExceptionRestartable(ex)) {
						if (contadorTentativas[0] == 0) {
							Logger.log(nomeFinal + ": Esgotou as tentativas de conexao...");
							throw ex;
						}
						contadorTentativas[0]--;
						Thread.sleep(tempoTentativa);
					} else {
						throw ex;
					}
				}
			}
			
			// An error recorded in the EnvioRetorno is rethrown, so it is logged like a thrown
			// one.
			if (retorno.getException() != null) {
				throw retorno.getException();
			}
		} catch (Exception ex) {
			Logger.log("Houve um erro ao enviar o arquivo " + file.getName() + " : " + ex.getMessage());
			Logger.logStackTrace(ex);
			retorno.setException(ex);
		} finally {
			try {
				if (sending != null) {
					sending.close();
				}
			} catch (Exception ex) {
				Logger.logStackTrace(ex);
			} finally {				
				file = null;
				nomeFinal = null;
				nomeTemporario = null;			
				util = null;
				sending = null;
			}
		}
		
	}// fim do metodo
	
}//fim da classe
