/*
 * Serializable bean describing one file. DirectoryMonitor builds one per regular file in each
 * directory listing, filling name, File, size and date, and keys them by absolute path so two
 * listings' dates can be compared.
 */
package br.com.lorrivik.api.dirlistener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Arquivo implements Serializable{
	
	private Integer id;
	private String nome;
	private File arquivo;
	private Long tamanho;
	private String checksum;
	/**
	 * DirectoryMonitor sets this to the current time on its first listing and to the file's
	 * last-modified time after that, then compares values at second precision.
	 */
	private Date dataArquivo;
	private Boolean completo;
	/**
	 * Starts as an empty list, so getParametros returns null only after setParametros(null).
	 */
	private List<ArquivoParametro> parametros = new ArrayList<ArquivoParametro>();
	
	
	public File getArquivo() {
		return arquivo;
	}
	public List<ArquivoParametro> getParametros() {
		return parametros;
	}
	public void setParametros(List<ArquivoParametro> parametros) {
		this.parametros = parametros;
	}
	public void setArquivo(File arquivo) {
		this.arquivo = arquivo;
	}
	public String getChecksum() {
		return checksum;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	public Boolean getCompleto() {
		return completo;
	}
	public void setCompleto(Boolean completo) {
		this.completo = completo;
	}
	public Date getDataArquivo() {
		return dataArquivo;
	}
	public void setDataArquivo(Date dataArquivo) {
		this.dataArquivo = dataArquivo;
	}
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	

	public Long getTamanho() {
		return tamanho;
	}
	public void setTamanho(Long tamanho) {
		this.tamanho = tamanho;
	}
	
	
	
	
}
