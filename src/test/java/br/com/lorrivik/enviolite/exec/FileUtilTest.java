package br.com.lorrivik.enviolite.exec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class FileUtilTest {

    private static boolean mapeado(File arquivo) throws Exception {
        return new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains(arquivo.getCanonicalPath());
    }

    @Test
    public void unmapLiberaOMapeamento() throws Exception {
        File arquivo = File.createTempFile("mapeado", ".bin");
        arquivo.deleteOnExit();
        Files.write(arquivo.toPath(), new byte[8192]);
        MappedByteBuffer buffer;
        try (RandomAccessFile raf = new RandomAccessFile(arquivo, "r")) {
            buffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, arquivo.length());
        }
        assertTrue(mapeado(arquivo));
        FileUtil.unmap(buffer);
        assertFalse(mapeado(arquivo));
    }
}
