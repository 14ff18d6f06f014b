/*
 * Tests FileUtil: releasing a memory-mapped buffer, splitting a file into numbered parts and
 * joining them back, and the folder helpers that count, sum sizes, classify, copy and clean. The
 * mapping test reads /proc/self/maps, so it needs a system that provides that file, as Linux does.
 */
package br.com.lorrivik.enviolite.exec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Test;

public class FileUtilTest {

    private static boolean mapeado(File arquivo) throws Exception {
        // /proc/self/maps lists each file mapped into this process by its path, so a contains
        // check tells whether the mapping is still in place.
        return new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains(arquivo.getCanonicalPath());
    }

    @Test
    public void unmapLiberaOMapeamento() throws Exception {
        File arquivo = File.createTempFile("mapeado", ".bin");
        arquivo.deleteOnExit();
        Files.write(arquivo.toPath(), new byte[8192]);
        MappedByteBuffer buffer;
        // Closing the RandomAccessFile and its channel does not release the mapping, which the
        // first assertion confirms before unmap is called.
        try (RandomAccessFile raf = new RandomAccessFile(arquivo, "r")) {
            buffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, arquivo.length());
        }
        assertTrue(mapeado(arquivo));
        FileUtil.unmap(buffer);
        assertFalse(mapeado(arquivo));
    }

    @Test
    public void divideEJuntaArquivoSemExtensao() throws Exception {
        File pasta = Files.createTempDirectory("partes").toFile();
        File arquivo = new File(pasta, "dados");
        byte[] original = new byte[10001];
        new Random(5).nextBytes(original);
        Files.write(arquivo.toPath(), original);

        // Splits the 10001 bytes into three parts; a name with no extension still gets the
        // .edie_part suffixes.
        File[] partes = FileUtil.splitFiles(new File[] { arquivo }, 3);

        // The returned array is not in part order: index 2 holds the file ending _part_0 and index
        // 0 the one ending part1, named as FileUtil produces them.
        assertEquals(new File(pasta, "dados.edie_part_0"), partes[2]);
        assertEquals(new File(pasta, "dados.edie_part1"), partes[0]);
        // joinFiles starts from the _part_0 file and returns the joined file, which may still be
        // growing when the call returns.
        File junto = FileUtil.joinFiles(partes[2]);
        // Up to 100 waits of 50 ms, about five seconds, until the first part is gone and the
        // joined file reaches the original 10001 bytes.
        for (int i = 0; i < 100 && (partes[2].exists() || junto.length() < original.length); i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(original, Files.readAllBytes(junto.toPath()));
    }

    @Test
    public void contaLimpaECopiaPastas() throws Exception {
        File pasta = Files.createTempDirectory("pasta").toFile();
        Files.write(new File(pasta, "a.txt").toPath(), "texto\r\n".getBytes());
        Files.write(new File(pasta, "b.bin").toPath(), new byte[] { 0, 1, 2, 27 });
        Files.write(new File(pasta, ".oculto").toPath(), "x".getBytes());
        new File(pasta, "sub").mkdir();
        Files.write(new File(pasta, "sub/c.txt").toPath(), "c".getBytes());

        // Only the two files directly in the folder count, a.txt and b.bin; the hidden .oculto and
        // the file inside sub are left out.
        assertEquals(2, FileUtil.getQuantidadeArquivos(pasta.getPath()));
        // Same rule for sizes: 7 bytes in a.txt plus 4 in b.bin make 11.
        assertEquals(11, FileUtil.getQuantidadeTamanhoArquivos(pasta.getPath()));
        assertEquals("ASCII", FileUtil.getTipoArquivo(new File(pasta, "a.txt")));
        // The control bytes make b.bin binary; the expected label holds the replacement character
        // U+FFFD as FileUtil returns it.
        assertEquals("BIN\ufffdRIO", FileUtil.getTipoArquivo(new File(pasta, "b.bin")));

        File copia = new File(pasta.getParentFile(), pasta.getName() + "-copia");
        // The copy includes subfolders, as the sub/c.txt check shows.
        FileUtil.copyFolder(pasta.getPath(), copia.getPath());
        assertArrayEquals("c".getBytes(), Files.readAllBytes(new File(copia, "sub/c.txt").toPath()));

        File velho = new File(pasta, "b.bin");
        // Ten days back puts b.bin past the five-day age given to limpaPasta, while a.txt and
        // sub/c.txt are new and must survive.
        velho.setLastModified(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        FileUtil.limpaPasta(pasta.getPath(), 5);
        assertFalse(velho.exists());
        assertTrue(new File(pasta, "a.txt").exists() && new File(pasta, "sub/c.txt").exists());
    }
}
