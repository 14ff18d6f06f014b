package br.com.lorrivik.api.dirlistener;

import java.io.Serializable;

/**
 * Parâmetro de um Arquivo.
 */
public class ArquivoParametro implements Serializable {

}
