/*
 * Groups static helpers for file work: splitting a file into numbered parts and joining them back,
 * counting and sizing a folder's files, clearing folders by age, reading and writing whole byte
 * arrays, copying files and folders, a text-or-binary check, a write-permission probe and a Swing
 * save dialog. splitFiles and joinFiles share one naming scheme: parts 1 to n-1 end in
 * ".edie_part" plus their number, and the last part ends in ".edie_part_0", which is the file
 * joinFiles expects to receive. The other methods work on their own. The only shared state is the
 * list of encodings tried by isAsciiOnly and the cache of folders that passed testaEscritaPasta.
 */
package br.com.lorrivik.enviolite.exec;

import br.com.lorrivik.enviolite.logger.Logger;
import br.com.oobj.util.Arquivo;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileUtil {

    /**
     * Takes the "_0" part made by splitFiles and rebuilds the original name from it. It then
     * collects parts 1, 2, ... in order until a number is missing, appends the "_0" part last and
     * writes them all into the original name in the same folder. Example: given
     * report.pdf.edie_part_0 with part1 and part2 present, the output is report.pdf built from
     * part1, part2 and then part_0.
     */
    public static File joinFiles(File lastFile) throws Exception {
        // Detecta o arquivo original
        final String prefix = lastFile.getName().replaceAll(".edie_part_0", "");
        // Começa pelo primeiro arquivo
        int index = 1;
        List<File> filesToJoin = new ArrayList<File>();
        final File file_out = new File(lastFile.getParentFile().getAbsolutePath() + File.separator + prefix);
        // Numbering starts at 1 because splitFiles names its first part with i + 1. A gap in the
        // numbers ends the search, so any later parts would be left out.
        File current = new File(lastFile.getParentFile().getAbsolutePath() + File.separator + prefix + ".edie_part" + index);
        Logger.log(current.getAbsolutePath());
        boolean exist = current.exists();
        while (exist) {
            filesToJoin.add(current);
            index++;
            current = new File(lastFile.getParentFile().getAbsolutePath() + File.separator + prefix + ".edie_part" + index);
            exist = current.exists();
        }
        // The "_0" part holds the tail of the data and must be written after all the numbered
        // parts.
        filesToJoin.add(lastFile);
        // The output is opened in append mode below. An old file of that name is therefore removed
        // and recreated empty first; otherwise the parts would be added after its old bytes.
        if (file_out.exists()) {
            file_out.delete();
        }
        file_out.createNewFile();

        Logger.log("Gravando " + filesToJoin.size() + " arquivos em " + file_out.getAbsolutePath());
        final List<File> receivedFiles = filesToJoin;
        // The copy runs on a separate thread, so the returned File may still be empty or partial
        // when the caller gets it. Errors are only logged and never reach the caller.
        Thread t = new Thread() {
            @Override
            public void run() {
                FileChannel out = null;
                try {
                    out = new FileOutputStream(file_out, true).getChannel();
                    for (File arquivo : receivedFiles) {
                        FileChannel in = new FileInputStream(arquivo).getChannel();
                        try {
                            // Each part is mapped whole from offset 0 and written in one call.
                            MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, arquivo.length());

                            out.write(buf);
                        } finally {
                            in.close();
                        }
                        // Each part is removed as soon as it has been copied. If the delete fails,
                        // the part is scheduled for removal when the JVM exits.
                        if (!arquivo.delete()) {
                            arquivo.deleteOnExit();
                        }
                    }
                    // Setting out to null after a normal close keeps the finally block from
                    // closing it a second time.
                    out.close();
                    out = null;
                } catch (Exception e) {
                    Logger.log("Erro ao remontar arquivo no destino ");
                    Logger.logStackTrace(e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        };
        t.start();
        // Retorna o arquivo de destino (gravado em segundo plano)
        return file_out;
    }

    /**
     * Splits each input into numeroDePartes files next to it and returns all parts in order, file
     * by file. Every part but the last gets the integer quotient of the size, and the last also
     * takes the remainder. Example: 10 bytes in 3 parts gives cadaParte 3 and ultimaParte (10 - 9)
     * + 3 = 4, so part1 holds bytes 0-2, part2 holds bytes 3-5 and part "_0" holds bytes 6-9.
     * numeroDePartes must be at least 1; zero throws ArithmeticException at the division.
     */
    public static File[] splitFiles(File[] arquivos, int numeroDePartes) throws Exception {
        List<File> splited = new ArrayList<File>();
        for (File arquivo : arquivos) {
            long tamanhoArquivo = arquivo.length();
            long cadaParte = tamanhoArquivo / numeroDePartes;
            long ultimaParte = (tamanhoArquivo - (cadaParte * numeroDePartes)) + cadaParte;
            String novo_arquivo = arquivo.getName() + ".edie_part";
            String folder = arquivo.getAbsoluteFile().getParent();
            File pasta = new File(folder);
            if (!pasta.exists()) {
                pasta.mkdirs();
            }
            long offset = 0;
            FileChannel in = new FileInputStream(arquivo).getChannel();
            try {
                for (int i = 0; i < numeroDePartes; i++) {
                    boolean last = (i == (numeroDePartes - 1));
                    long end = last ? ultimaParte : cadaParte;
                    // The last part is named with "_0" so joinFiles can find the numbered parts
                    // from it. The other parts are numbered from 1.
                    String partName = last ? (novo_arquivo + "_0") : ((novo_arquivo + (i + 1)));
                    File dest = new File(folder + File.separator + partName);
                    // An existing part is deleted here. In either case, the FileOutputStream below
                    // creates the part again, empty.
                    if (!dest.exists()) {
                        dest.createNewFile();
                    } else {
                        dest.delete();
                    }
                    FileChannel out = new FileOutputStream(dest).getChannel();
                    MappedByteBuffer buf;
                    try {
                        // Maps only this part's window of the input: end bytes starting at offset.
                        buf = in.map(FileChannel.MapMode.READ_ONLY, offset, end);
                        out.write(buf);
                    } finally {
                        out.close();
                    }
                    // offset moves forward by the size just written, so the next part starts where
                    // this one stopped.
                    offset += end;
                    splited.add(dest);
                    buf.clear();
                    buf = null;
                }
            } finally {
                in.close();
            }
        }
        return splited.toArray(new File[]{});
    }

    /**
     * Counts only regular, non-hidden files directly inside the folder; subfolders and their
     * contents are not counted. A path that is not a directory gives 0.
     */
    public static int getQuantidadeArquivos(String pasta) {
        File f = new File(pasta);
        if (f.isDirectory()) {
            File[] files = f.listFiles(new FileFilter() {

                public boolean accept(File pathname) {
                    return pathname.isFile() && !pathname.isHidden();
                }
            });
            return files.length;
        } else {
            return 0;
        }
    }

    /**
     * Sums the lengths of the same files that getQuantidadeArquivos counts, so nested folders add
     * nothing. A path that is not a directory gives 0.
     */
    public static long getQuantidadeTamanhoArquivos(String pasta) {
        File f = new File(pasta);
        if (f.isDirectory()) {
            File[] files = f.listFiles(new FileFilter() {

                public boolean accept(File pathname) {
                    return pathname.isFile() && !pathname.isHidden();
                }
            });
            long size = 0;
            for (File file : files) {
                size += file.length();
            }
            return size;
        } else {
            return 0;
        }
    }

    /**
     * With tempo 0 the age test is skipped and every entry is removed.
     */
    public static boolean limpaPasta(String pasta) {
        return limpaPasta(pasta, 0);
    }

    public static boolean limpaPasta(String pasta, int tempo) {
        return limpaPasta(pasta, tempo, true);
    }

    /**
     * Deletes each entry of the folder that was last modified on or before now minus tempo days.
     * Each subfolder is emptied first, recursively and with the same tempo, so that it can be
     * deleted. Example: tempo 7 keeps a file changed 3 days ago, since its time is after the
     * cutoff, and deletes one changed 10 days ago. The result is the delete outcome of the last
     * entry tried, or false when no entry was tried; exceptions for single entries are swallowed.
     */
    public static boolean limpaPasta(String pasta, int tempo, boolean patch) {
        Calendar c = Calendar.getInstance();
        // The cutoff moment is the current time shifted back by tempo whole days.
        c.add(Calendar.DATE, -tempo);
        File f = new File(pasta);
        boolean deleted = false;
        if (f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (tempo > 0) {
                        long last = file.lastModified();
                        Calendar c2 = Calendar.getInstance();
                        c2.setTimeInMillis(last);
                        if (c2.after(c)) {
                            continue;
                        }
                    }
                    try {
                        if (file.isFile()) {
                            deleted = file.delete();
                        } else if (file.isDirectory()) {
                            // A folder can only be deleted once it is empty, so its contents are
                            // removed first.
                            limpaPasta(file.getAbsolutePath(), tempo);
                            deleted = file.delete();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return deleted;
    }

    /**
     * Reads the whole file into one array whose size comes from file.length().
     */
    public static byte[] getFileBytes(File file) throws Exception {
        InputStream is = new FileInputStream(file);
        try {

            // Get the size of the file
            long length = file.length();

            // You cannot create an array using a long type.
            // It needs to be an int type.

            // Create the byte array to hold the data
            byte[] bytes = new byte[(int) length];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;
            // Loops because one read call may return fewer bytes than asked for. The loop stops
            // when the array is full or when read returns -1 at the end of the stream.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }

            // The finally below closes the input stream
            return bytes;
        } finally {
            is.close();
        }
    }

    /**
     * Creates any missing parent folders, then overwrites the file with exactly these bytes.
     */
    public static void copyContentToFile(byte[] content, File file) throws Exception {
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.flush();
        out.close();
    }

    /**
     * Returns an empty string for a null or missing file and when the check throws. Otherwise it
     * returns the binary label when isAsciiOnly is false, and "ASCII" when it is true.
     */
    public static String getTipoArquivo(File arquivo) {
        try {
            if (arquivo == null || !arquivo.exists()) {
                return "";
            }
            if (!isAsciiOnly(arquivo)) {
                return "BIN\ufffdRIO";
            } else {
                return "ASCII";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Charsets tried in this order by isAsciiOnly. The first one that decodes the sample decides
     * the result.
     */
    private static final ArrayList<String> encodings = new ArrayList<String>();

    static {
        encodings.add("ISO-8859-1");
        encodings.add("UTF-8");
    }

    /**
     * Judges a file as text when its first block decodes in one of the listed charsets and holds
     * no control byte below 0x20 other than tab, line feed, form feed and carriage return. Bytes
     * 0x80 and above pass the control test because of the & 0xFF mask. Example: a sample of 0x41
     * 0x0A passes, while one holding 0x00 returns false. A missing file returns false.
     */
    public static boolean isAsciiOnly(File file) throws IOException {
        if (!file.exists()) {
            return false;
        }
        int bufferSize = 4096;
        final byte[] buffer = new byte[bufferSize];
        FileInputStream fis = new FileInputStream(file);
        try {
            // Only the first block of the file is inspected
            // An empty file reads -1, which counts as zero bytes of text.
            int read = Math.max(fis.read(buffer), 0);

            // A charset that fails to decode moves the loop on to the next one. The control-byte
            // scan runs only once a decode succeeds, and its verdict ends the loop.
            for (String encoding : encodings) {
                CharsetDecoder d = Charset.forName(encoding).newDecoder();
                try {
                    d.decode(ByteBuffer.wrap(buffer, 0, read));
                    for (int i = 0; i < read; i++) {
                        byte b = buffer[i];
                        if (!(b == 0x0D || b == 0x0A || b == 0x09 || b == 0x0C) && (b & 0xFF) < 0x20) {
                            return false;
                        }
                    }
                    return true;
                } catch (Exception ex) {
                    continue;
                }
            }
            // Reached only when no listed charset decodes the sample.
            return false;
        } finally {
            fis.close();
        }
    }

    /**
     * Frees a mapped buffer's memory now instead of waiting for garbage collection, by handing it
     * to sun.misc.Unsafe.invokeCleaner through reflection. Any failure, such as a buffer that is
     * not direct, is ignored.
     */
    public static void unmap(final Object buffer) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                    theUnsafe.setAccessible(true);
                    Object unsafe = theUnsafe.get(null);
                    Method invokeCleaner = unsafe.getClass().getMethod("invokeCleaner", ByteBuffer.class);
                    invokeCleaner.invoke(unsafe, buffer);
                } catch (Exception e) {
                }
                return null;
            }
        });
    }

    /**
     * Creates any missing parent folders of the output, then hands the byte copy to
     * Arquivo.copiarArquivoBinario.
     */
    public static void copyFileToFile(File entrada, File saida) throws Exception {
        if (saida.getParentFile() != null && !saida.getParentFile().exists()) {
            saida.getParentFile().mkdirs();
        }

        // An empty input only makes sure the output exists; an output that is already present
        // keeps its content.
        if (entrada.length() == 0) {
            if (!saida.exists()) {
                saida.createNewFile();
            }
            return;
        }
        if (!entrada.exists()) {
            return;
        }
        Arquivo.copiarArquivoBinario(entrada, saida);
    }

    /**
     * Copies a folder tree. Subfolders are handled by recursion with the same relative name, and
     * files go through copyFileToFolder, keeping their names. Paths are joined with "/". The
     * source must be an existing folder whose listing can be read.
     */
    public static void copyFolder(String fSource, String fDest) throws Exception {
        File folder = new File(fSource);
        File[] files = folder.listFiles();
        folder.mkdirs();
        new File(fDest).mkdirs();
        int a = 0;
        for (a = 0; a < files.length; a++) {
            if (files[a].isDirectory()) {
                copyFolder(fSource + "/" + files[a].getName(), fDest + "/" + files[a].getName());
            } else {
                copyFileToFolder(fSource + "/" + files[a].getName(), fDest);
            }
        }
    }

    public static void copyFileToFolder(String tmpStr_filePath, String tmpStr_folderPath) throws Exception {
        copyFileToFolder(new File(tmpStr_filePath), new File(tmpStr_folderPath));
    }

    public static void copyFileToFolder(String tmpStr_filePath, String tmpStr_folderPath, String name) throws Exception {
        copyFileToFolder(new File(tmpStr_filePath), new File(tmpStr_folderPath), name);
    }

    /**
     * A null file or folder makes this call do nothing; the copy keeps the source's own name.
     */
    public static void copyFileToFolder(File tmpFile, File tmpFolder) throws Exception {
        if (tmpFile == null || tmpFolder == null) {
            return;
        }
        copyFileToFolder(tmpFile, tmpFolder, null);
    }

    /**
     * Copies tmpFile into tmpFolder under name, or under the source's name when name is null. The
     * folder is created if needed, and an existing target is overwritten. Example: tmpFile a/x.txt
     * with tmpFolder b and a null name gives b/x.txt.
     */
    public static void copyFileToFolder(File tmpFile, File tmpFolder, String name) throws Exception {
        if (!tmpFolder.exists()) {
            tmpFolder.mkdirs();
        }

        byte[] buffer = new byte[4096];
        int tmpInt_NBytes;
        // The canonical path resolves "." and ".." in the folder path before the file name is
        // added.
        File tmpNewFile = new File(tmpFolder.getCanonicalPath() + File.separator + ((name == null) ? tmpFile.getName() : name));

        FileInputStream tmpFis = new FileInputStream(tmpFile);
        BufferedInputStream tmpBis = new BufferedInputStream(tmpFis);
        BufferedOutputStream tmpBos = null;

        try {
            tmpNewFile.createNewFile();

            FileOutputStream tmpFos = new FileOutputStream(tmpNewFile);
            tmpBos = new BufferedOutputStream(tmpFos);

            // Copies in blocks of up to 4096 bytes until read returns -1 at the end of the input.
            while ((tmpInt_NBytes = tmpBis.read(buffer)) > 0) {
                tmpBos.write(buffer, 0, tmpInt_NBytes);
            }

            tmpBos.flush();
        } finally {
            // The output is closed first, which flushes any buffered bytes, and then the input.
            if (tmpBos != null) tmpBos.close();
            tmpBis.close();
        }
    }
    /**
     * Absolute paths of folders that already passed testaEscritaPasta, so each folder is probed
     * only once per run.
     */
    private static List<String> writableFolders = new CopyOnWriteArrayList<String>();

    /**
     * Throws when folder exists but cannot be listed, or when a file cannot be created in it. A
     * missing path or a plain file passes without any check. Only a folder that passed is cached.
     */
    public synchronized static void testaEscritaPasta(final File folder) throws Exception {
        if (writableFolders.contains(folder.getAbsolutePath())) {
            return;
        }
        if (folder.exists() && folder.isDirectory()) {
            if (folder.list() == null) {
                throw new Exception("Voc\ufffd n\ufffdo possui permiss\ufffdo de leitura da pasta " + folder.getAbsolutePath());
            }
            // The test file name carries the current time in milliseconds. The file is deleted in
            // the finally block whether or not creating it worked.
            final File testFile = new File(folder.getAbsolutePath() + File.separator + "test" + System.currentTimeMillis());
            try {
                testFile.createNewFile();
                writableFolders.add(folder.getAbsolutePath());
            } catch (Exception e) {
                throw new Exception("Voc\ufffd n\ufffdo possui permiss\ufffdo de escrita na pasta " + folder.getAbsolutePath());
            } finally {
                try {
                    testFile.delete();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns true on cancel or after writing, and false when the user does not confirm the
     * overwrite, the dialog ends any other way or the write fails.
     */
    public static boolean saveFile(Frame parent, String content, String name) {
        File file = null;
        JFileChooser fc = new JFileChooser();
        File fFile = new File(name);
        // The dialog opens in the process's working folder.
        fc.setCurrentDirectory(new File("."));
        // set the selected file -- depending on platform/locale this file might not be shown
        // unless the name matches the system's preference
        fc.setSelectedFile(fFile);

        int result = fc.showSaveDialog(parent);
        if (result == JFileChooser.CANCEL_OPTION) {
            return true;
        } else if (result == JFileChooser.APPROVE_OPTION) {
            fFile = fc.getSelectedFile();
            // Overwriting an existing file needs an OK in the confirmation dialog. Any other
            // answer returns false without writing.
            if (fFile.exists()) {
                int response = JOptionPane.showConfirmDialog(null,
                        "Confirmar sobrescrever esse arquivo?",
                        "Confirmar sobrescrever esse arquivo?",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (response != JOptionPane.OK_OPTION) {
                    return false;
                }
            }
            try {
                // getBytes encodes the text with the platform default charset.
                copyContentToFile(content.getBytes(), fFile);
            } catch (Exception ex) {
                return false;
            }
            return true;
        }
        return false;
    }
}
