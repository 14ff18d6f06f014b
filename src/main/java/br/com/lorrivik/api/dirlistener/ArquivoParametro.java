package br.com.lorrivik.api.dirlistener;

import java.io.Serializable;

/**
 * Par\u00e2metro de um Arquivo.
 */
public class ArquivoParametro implements Serializable {

}
