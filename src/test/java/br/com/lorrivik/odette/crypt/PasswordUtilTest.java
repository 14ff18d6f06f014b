/*
 * Checks that PasswordUtil decrypt undoes encrypt on text with accented characters, and that
 * criptografaSenha gives the MD5 hex of "abc".
 */
package br.com.lorrivik.odette.crypt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PasswordUtilTest {

    @Test
    public void codificaEDecodifica() throws Exception {
        String texto = "arquivo.txt@SEP@edi@SEP@ação";
        assertEquals(texto, PasswordUtil.decrypt(PasswordUtil.encrypt(texto)));
        assertEquals("9098b617171e5464c43a69093fed6963", PasswordUtil.criptografaSenha("abc"));
    }
}
