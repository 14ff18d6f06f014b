package br.com.lorrivik.enviolite.exec;

import java.io.File;

/**
 * Classe que cria as Threads
 *
 */
public class ProcessaEnvioFactory {

	final boolean criaTemp = false;
	private File file;
	private String nomeFinal;
	private String nomeTemporario;
	private PayloadUtil util;
	private EnvioRetorno retorno;

	public ProcessaEnvioFactory(File file, String nomeFinal, String nomeTemporario, PayloadUtil util, EnvioRetorno retorno) {
		this.file = file;
		this.nomeFinal = nomeFinal;
		this.nomeTemporario = nomeTemporario;
		this.util = util;
		this.retorno = retorno;
	}

	/**
	 * Always false, so executaFactories never skips a factory.
	 */
	public boolean isCancelled() {
		return false;
	}

	public boolean atingiuLimite(Integer limite) {
		return false;
	}
	
	/**
	 * Blocks until the send thread ends. The fields are cleared afterwards, so a second call would
	 * pass nulls.
	 */
	public void processa() {
		processaEDIELite();
		file = null;
		nomeFinal = null;
		nomeTemporario = null;
		util = null;
	}
	
	public void processaEDIELite() {
		ProcessaEnvioEDIELite envio = new ProcessaEnvioEDIELite(file, nomeFinal, nomeTemporario, util, retorno);
		envio.start();
		try {
			// An interruption while joining is kept in the thread's flag, and processa returns.
			envio.join();
		} catch (Exception ex) {
			Thread.currentThread().interrupt();
		}
		envio = null;
	}//fim metodo
	
}// fim da classe
