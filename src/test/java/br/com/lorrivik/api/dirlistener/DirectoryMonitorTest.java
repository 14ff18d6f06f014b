/*
 * Exercises DirectoryMonitor on a fresh folder under target, polled every 100 ms, with a listener
 * that turns each event into "type name" text in a blocking queue. The test thread waits on that
 * queue with a timeout for each expected event in order. A second test checks that a folder that
 * does not exist is refused.
 */
package br.com.lorrivik.api.dirlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DirectoryMonitorTest {

    @Test
    public void ouveArquivoAdicionadoERemovido() throws Exception {
        // Caminho relativo, como o construtor com String aceita.
        File pasta = new File("target/monitor" + System.nanoTime());
        // The nanoTime in the folder name gives each run a new, empty folder, so nothing left by
        // earlier runs is listed.
        pasta.mkdirs();
        // The listener may be called from another thread than the test's, and poll with a timeout
        // lets the test wait for each event without a fixed sleep.
        final BlockingQueue<String> eventos = new LinkedBlockingQueue<String>();
        DirectoryMonitor monitor = new DirectoryMonitor(pasta.getPath(), 100);
        monitor.addDirectoryChangeListener(new DirectoryChangeListener() {
            public void directoryChange(DirectoryChangeEvent e) {
                eventos.add(e.getType() + " " + ((File) e.getSource()).getName());
            }
        });
        monitor.startMonitoring();
        try {
            // Files present at the monitor's first listing are not reported.
            Thread.sleep(500);
            // The sleep before this lets the first listing happen first, so sub is reported as
            // added; a new directory produces the same event as a new file.
            new File(pasta, "sub").mkdir();
            assertEquals(DirectoryChangeEvent.FILE_ADDED + " sub", eventos.poll(5, TimeUnit.SECONDS));
            File arquivo = new File(pasta, "chegou.zip");
            Files.write(arquivo.toPath(), "x".getBytes());
            assertEquals(DirectoryChangeEvent.FILE_ADDED + " chegou.zip", eventos.poll(5, TimeUnit.SECONDS));
            // Only the timestamp moves, ten seconds forward, with the content unchanged; the test
            // relies on that alone being reported as a modification.
            arquivo.setLastModified(arquivo.lastModified() + 10000);
            assertEquals(DirectoryChangeEvent.FILE_MODIFIED + " chegou.zip", eventos.poll(5, TimeUnit.SECONDS));
            arquivo.delete();
            assertEquals(DirectoryChangeEvent.FILE_REMOVED + " chegou.zip", eventos.poll(5, TimeUnit.SECONDS));
            // Half a second with no further event shows that no extra event, such as a duplicate,
            // follows the removal.
            assertNull(eventos.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            // Stopping in finally keeps the monitor from running on after a failed assertion.
            monitor.stopMonitoring();
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void recusaPastaInexistente() {
        // An absolute path to a folder that was never created must make the constructor throw
        // IllegalArgumentException.
        new DirectoryMonitor(new File("target/nao-existe").getAbsolutePath(), 100);
    }
}
