/*
 * Hashes a password with MD5 and returns the digest as a fixed-width lowercase hexadecimal string.
 */
package br.com.lorrivik.odette.crypt;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Crypt {

    /**
     * Retorna o MD5 da senha em 32 caracteres hexadecimais minúsculos.
     */
    public static String criptografaSenha(String senha) throws NoSuchAlgorithmException {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(senha.getBytes());
        // Signum 1 makes BigInteger read the 16 digest bytes as a non-negative number, and %032x
        // puts back the leading zero digits BigInteger drops, so the result is always 32
        // characters.
        return String.format("%032x", new BigInteger(1, md5));
    }
}
