/*
 * Writes one line each at info, warning and error level into a temporary folder, then reads them
 * back from the daily file and through the getTextoLog readers, by length and by level.
 */
package br.com.lorrivik.enviolite.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class LoggerTest {

    @Test
    public void gravaELeOLog() throws Exception {
        File pasta = Files.createTempDirectory("log").toFile();
        Logger.setDiretorio(pasta.getPath());
        Logger.setArquivo(Logger.getArquivo());

        Logger.log("linha de informacao");
        Logger.log("linha de alerta", Logger.AVISO);
        Logger.log("linha de erro", Logger.ERRO);

        // The log file is named per day as edicliente-dd-MM-yyyy.log.
        File dia = new File(pasta, "edicliente-" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".log");
        String texto = new String(Files.readAllBytes(dia.toPath()));
        assertTrue(texto.contains("[Info]") && texto.contains("linha de informacao"));
        // getTextoLog(14) returns the last 14 characters, here exactly the error line and its
        // newline.
        assertEquals("linha de erro\n", Logger.getTextoLog(14));

        // With a level only entries of that level come back, each starting with its tag such as
        // [Erro]; -1 returns every level.
        String erros = Logger.getTextoLog(10000, Logger.ERRO);
        assertTrue(erros.startsWith("[Erro]") && erros.contains("linha de erro"));
        assertFalse(erros.contains("alerta") || erros.contains("informacao"));
        assertTrue(Logger.getTextoLog(10000, Logger.AVISO).contains("linha de alerta"));
        assertTrue(Logger.getTextoLog(10000, -1).contains("linha de informacao"));
        // A file that does not exist yields the text "Erro ao ler log." instead of an exception.
        assertEquals("Erro ao ler log.", Logger.getTextoLog(new File(pasta, "nao-existe.log").getPath(), 100));
    }
}
