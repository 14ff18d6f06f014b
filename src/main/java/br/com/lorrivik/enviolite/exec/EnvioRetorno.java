/*
 * Mutable holder for one send. Executa.enviaArquivo fills the request fields, passes the object to
 * ProcessaEnvio.processaRegra, and then reads retorno and exception back from it to decide whether
 * the send produced a receipt or failed.
 */
package br.com.lorrivik.enviolite.exec;

import java.util.Date;

public class EnvioRetorno {

    /**
     * When this is non-null after processaRegra, enviaArquivo generates an error protocol and
     * rethrows it. enviaArquivo also sets it itself when the reply is not a receipt.
     */
    private Exception exception;
    /**
     * Progress callback for the transfer. It is null for sends started from the monitor, which
     * uses the listener-less overload.
     */
    private ExecutaListener listener;
    /**
     * A reply starting with "10" to "14" counts as a receipt in enviaArquivo. Any other non-null
     * reply, including an empty one, becomes the exception message.
     */
    private StringBuilder retorno;
    private Date dataenvio;
    private String folder;
    private String versao;
    /**
     * Filled from enviaArquivo's tipoSistema parameter.
     */
    private String origem;
    private String tituloEleitor;
    private Date dataConfirmacao;
    private Integer cancelada;
    private String nrRecibo;

    public Integer getCancelada() {
        return cancelada;
    }

    public void setCancelada(Integer cancelada) {
        this.cancelada = cancelada;
    }

    public Date getDataConfirmacao() {
        return dataConfirmacao;
    }

    public void setDataConfirmacao(Date dataConfirmacao) {
        this.dataConfirmacao = dataConfirmacao;
    }

    public String getNrRecibo() {
        return nrRecibo;
    }

    public void setNrRecibo(String nrRecibo) {
        this.nrRecibo = nrRecibo;
    }

    public String getTituloEleitor() {
        return tituloEleitor;
    }

    public void setTituloEleitor(String tituloEleitor) {
        this.tituloEleitor = tituloEleitor;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public Date getDataenvio() {
        return dataenvio;
    }

    public void setDataenvio(Date dataenvio) {
        this.dataenvio = dataenvio;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public ExecutaListener getListener() {
        return listener;
    }

    public void setListener(ExecutaListener listener) {
        this.listener = listener;
    }

    public StringBuilder getRetorno() {
        return retorno;
    }

    public void setRetorno(StringBuilder retorno) {
        this.retorno = retorno;
    }

}
