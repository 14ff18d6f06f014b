package br.com.lorrivik.odette.crypt.codificadores;

import java.util.Base64;

/**
 * Codifica em texto o cabeçalho de envio e os arquivos de protocolo; decode(encode(x)) devolve x.
 */
public class Codificador {

    public static String encode(byte[] dados) {
        return Base64.getEncoder().encodeToString(dados);
    }

    public static byte[] decode(String texto) {
        return Base64.getDecoder().decode(texto);
    }
}
