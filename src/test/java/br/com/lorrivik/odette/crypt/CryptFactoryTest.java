package br.com.lorrivik.odette.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import br.com.lorrivik.odette.crypt.files.CryptBase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class CryptFactoryTest {

    @Test
    public void cadaAlgoritmoDecriptaOQueEncriptou() throws Exception {
        byte[] original = new byte[4096];
        new Random(7).nextBytes(original);
        File pasta = Files.createTempDirectory("crypt").toFile();
        File claro = new File(pasta, "claro.bin");
        Files.write(claro.toPath(), original);
        for (CryptFactory.ALGORITMO algoritmo : CryptFactory.ALGORITMO.values()) {
            CryptBase crypt = CryptFactory.getCryptInstance(algoritmo, "chave");
            File cifrado = new File(pasta, algoritmo + ".cifrado");
            File volta = new File(pasta, algoritmo + ".volta");
            crypt.encrypt(claro, cifrado);
            crypt.decrypt(cifrado, volta);
            assertFalse(algoritmo.name(), Arrays.equals(original, Files.readAllBytes(cifrado.toPath())));
            assertArrayEquals(algoritmo.name(), original, Files.readAllBytes(volta.toPath()));
        }
    }
}
