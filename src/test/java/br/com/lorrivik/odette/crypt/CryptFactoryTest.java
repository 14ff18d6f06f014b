/*
 * Tests that each CryptFactory algorithm gets a file back intact through two fresh instances
 * sharing a key, and that AESEncrypter and RC4Encryption report a failing stream or corrupt input
 * with a RuntimeException rather than by returning quietly.
 */
package br.com.lorrivik.odette.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import br.com.lorrivik.odette.crypt.files.AESEncrypter;
import br.com.lorrivik.odette.crypt.files.CryptBase;
import br.com.lorrivik.odette.crypt.files.RC4Encryption;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class CryptFactoryTest {

    @Test
    public void cadaAlgoritmoDecriptaOQueEncriptou() throws Exception {
        // Fora de múltiplo de bloco; quem decripta é outra instância com a mesma chave.
        byte[] original = new byte[4095];
        // The fixed seed 7 gives the same 4095 bytes on every run, so a failure repeats.
        new Random(7).nextBytes(original);
        File pasta = Files.createTempDirectory("crypt").toFile();
        File claro = new File(pasta, "claro.bin");
        Files.write(claro.toPath(), original);
        for (CryptFactory.ALGORITMO algoritmo : CryptFactory.ALGORITMO.values()) {
            CryptBase crypt = CryptFactory.getCryptInstance(algoritmo, "chave");
            File cifrado = new File(pasta, algoritmo + ".cifrado");
            File volta = new File(pasta, algoritmo + ".volta");
            crypt.encrypt(claro, cifrado);
            // A new instance decrypts, so the round trip depends only on algorithm and key, not on
            // state left in the encrypting instance.
            CryptFactory.getCryptInstance(algoritmo, "chave").decrypt(cifrado, volta);
            // The ciphertext must differ from the plaintext, catching an algorithm that passes
            // bytes through unchanged.
            assertFalse(algoritmo.name(), Arrays.equals(original, Files.readAllBytes(cifrado.toPath())));
            assertArrayEquals(algoritmo.name(), original, Files.readAllBytes(volta.toPath()));
        }
    }

    @Test
    public void erroDeLeituraOuDadoCorrompidoNaoPassaEmSilencio() throws Exception {
        // Fails on the very first read.
        InputStream quebrado = new InputStream() {
            public int read() throws IOException {
                throw new IOException("disco");
            }
        };
        // These calls run inside Runnable, so any failure they report must be unchecked.
        Runnable[] casos = {
            () -> new AESEncrypter("x").encrypt(quebrado, new ByteArrayOutputStream()),
            () -> new AESEncrypter("x").decrypt(new ByteArrayInputStream(new byte[5]), new ByteArrayOutputStream()),
            () -> new RC4Encryption("x").decrypt(quebrado, new ByteArrayOutputStream()) };
        for (Runnable caso : casos) {
            try {
                caso.run();
                // fail throws an AssertionError, which is not a RuntimeException, so it escapes
                // the catch below and fails the test.
                fail("a falha passou em silêncio");
            } catch (RuntimeException esperado) {
            }
        }
    }
}
