/*
 * Encodes and decodes sensitive strings for storage by delegating to Codificador, mapping blank
 * input to an empty string in both directions, and exposes MD5Crypt password hashing through
 * criptografaSenha. The main method prints a sample encoding and a DESCrypt byte-array round trip.
 */
package br.com.lorrivik.odette.crypt;

import br.com.lorrivik.odette.crypt.codificadores.Codificador;
import br.com.lorrivik.odette.crypt.files.DESCrypt;

import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang.StringUtils;

public class PasswordUtil {

    static String KEY = "0X9";

    public static void main(String[] args) throws Exception {

        String senha = "teste";
        
        System.out.println(encrypt(senha));
        
        DESCrypt des = new DESCrypt("0X9");

        byte[] encrypted = des.encrypt(senha.getBytes());
        System.out.println(new String(encrypted));
        
        String decrypted = new String(des.decrypt(encrypted));
        System.out.println(decrypted);
        
    }

    /**
     * M\u00e9todo para codificar dados sens\u00edveis para grava\u00e7\u00e3o em banco de dados
     * ou outro armazenamento.
     * 
     * @param input
     * @return
     * @throws Exception
     */
    public static String encrypt(String input) throws Exception {
        return PasswordUtil.encrypt(input, false);
    }

    public static String encrypt(String input, boolean login) throws Exception {

        // isBlank is true for null, empty and whitespace-only input, so "   " returns "" instead
        // of being encoded.
        if (StringUtils.isBlank(input)) {
            return "";
        }
        
        // getBytes uses the platform default charset, as does new String in decrypt, so a round
        // trip returns the original text only when both run with the same default.
        return Codificador.encode(input.getBytes());
    }

    public static String decrypt(String decrypt) throws Exception {

        return PasswordUtil.decrypt(decrypt, false);

    }

    public static String decrypt(String decrypt, boolean login) throws Exception {

        if (StringUtils.isBlank(decrypt)) {
            return "";
        }
        
        return new String(Codificador.decode(decrypt));
    }
    
    
    public static String criptografaSenha(String senha) throws NoSuchAlgorithmException {
        return MD5Crypt.criptografaSenha(senha);
        
    }
    

}
