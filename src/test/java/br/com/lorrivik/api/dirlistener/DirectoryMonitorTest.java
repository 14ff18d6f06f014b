package br.com.lorrivik.api.dirlistener;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DirectoryMonitorTest {

    @Test
    public void ouveArquivoAdicionadoERemovido() throws Exception {
        File pasta = Files.createTempDirectory("monitor").toFile();
        final BlockingQueue<String> eventos = new LinkedBlockingQueue<String>();
        DirectoryMonitor monitor = new DirectoryMonitor(pasta.getAbsolutePath(), 100);
        monitor.addDirectoryChangeListener(new DirectoryChangeListener() {
            public void directoryChange(DirectoryChangeEvent e) {
                eventos.add(e.getType() + " " + ((File) e.getSource()).getName());
            }
        });
        monitor.startMonitoring();
        try {
            // Files present at the monitor's first listing are not reported.
            Thread.sleep(500);
            File arquivo = new File(pasta, "chegou.zip");
            Files.write(arquivo.toPath(), "x".getBytes());
            assertEquals(DirectoryChangeEvent.FILE_ADDED + " chegou.zip", eventos.poll(5, TimeUnit.SECONDS));
            arquivo.delete();
            assertEquals(DirectoryChangeEvent.FILE_REMOVED + " chegou.zip", eventos.poll(5, TimeUnit.SECONDS));
        } finally {
            monitor.stopMonitoring();
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void recusaPastaInexistente() {
        new DirectoryMonitor(new File("target/nao-existe").getAbsolutePath(), 100);
    }
}
