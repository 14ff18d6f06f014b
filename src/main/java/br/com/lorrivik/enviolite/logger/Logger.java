/*
 * Writes timestamped, tagged log lines to a daily append-mode file and echoes them to the console,
 * all through static state shared by every caller. The static block picks the directory from
 * PropertyLoader, names the file edicliente-dd-MM-yyyy.log, sets the level to 99 and opens the
 * writer. log() writes to the file only when the writer is open and the message level does not
 * exceed nivel; otherwise it prints to the console alone. Callers must invoke validaData to switch
 * to a new file after the day changes. The getTextoLog variants read the current file back, either
 * as a raw tail or as lines filtered by tag.
 */
package br.com.lorrivik.enviolite.logger;

import br.com.lorrivik.enviolite.PropertyLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class Logger {

    /**
     * The log path is always built as diretorio + File.separator + arquivo, here and in the
     * readers below.
     */
    private static String diretorio = PropertyLoader.LOGGER_DIR;
    private static String arquivo = "edicliente.log";
    /**
     * Messages whose level is greater than this go only to the console; the static block sets 99,
     * so every level constant (0 to 2) reaches the file.
     */
    private static int nivel = -1;
    private static String status = null;
    /**
     * Holds the Calendar of the last written line; getNow returns null until the first write.
     */
    private static Calendar now = null;
    private static long OFFSET = 0;
    private static BufferedWriter out = null;
    private static String data = null;
    public static final int DEBUG = 2;
    public static final int AVISO = 1;
    public static final int ERRO = 0;
    /**
     * REQUISICAO and ERRO_DETALHADO share the value 0 with ERRO, so log and getTextoLog cannot
     * tell them apart and tag all three as [Erro].
     */
    public static final int REQUISICAO = 0;
    public static final int ERRO_DETALHADO = 0;

    static {
        try {
            setDiretorio(diretorio);
            // The date suffix is kept with its leading dash so validaData can compare it directly
            // with a freshly formatted one.
            data = "-" + new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            setArquivo("edicliente" + data + ".log");
            setNivel(99);
            // setArquivo has already opened the file; this call closes that writer and reopens the
            // same path in append mode.
            abreArquivo();
            System.out.println("Arquivo aberto...");
        } catch (Exception ex) {
            System.out.println("N\u00e3o foi poss\u00edvel abrir o arquivo de log ");
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Verifica se o nome do arquivo de log a ser gravado continua relacionado com
     * a data atual. Caso contr\u00e1rio abre um novo arquivo.
     *
     */
    public static void validaData() {
        // The file name changes only when the formatted day differs, and setArquivo then closes
        // the old writer before opening the new one.
        String date = "-" + new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        if (!StringUtils.equals(data, date)) {
            data = date;
            setArquivo("edicliente" + date + ".log");
        }
    }
    /**
     * Fecha o arquivo de log do sistema.
     * @throws Exception
     */
    public static void fecha() throws Exception {
        if (out != null) {
            out.close();
        }
    }

    /**
     * Creates the directory if it is absent and opens in append mode so restarts keep earlier
     * lines; on any failure out becomes null, which makes log fall back to console output, and
     * status is printed in both cases.
     */
    private static void abreArquivo() {
        // fecha o log que estiver aberto antes de abrir o novo
        try {
            if (out != null) {
                out.close();
            }
            File file = new File(diretorio);
            if (!file.exists()) {
                file.mkdirs();
            }
            out = new BufferedWriter(new FileWriter(diretorio + File.separator + arquivo, true));
            status = "Arquivo de log: " + diretorio + File.separator + arquivo;
        } catch (Exception e) {
            out = null;
            status = "N\ufffdo conseguiu inicializar: " + e.getMessage();
        } finally {
            System.out.println(status);
        }
    }

    /**
     * Checks that a path is writable by appending an empty string; it does not change the logger's
     * own target. A failure is logged at ERRO and rethrown.
     */
    public static synchronized void testaArquivo(String diretorio, String arquivo) throws Exception {
        try {
            FileWriter fw = new FileWriter(diretorio + File.separator + arquivo, true);
            fw.write("");
            fw.close();
        } catch (Exception e) {
            log(e.getMessage(), ERRO);
            throw e;
        }
    }

    public static String getArquivo() {
        return arquivo;
    }

    public static synchronized void setArquivo(String arq) {
        arquivo = arq;
        // The new name takes effect immediately, because the writer is reopened under the class
        // lock.
        abreArquivo();
    }

    /**
     * Only stores the directory; the open writer keeps its path until the next setArquivo.
     */
    public static synchronized void setDiretorio(String dir) {
        diretorio = dir;
    }

    public static int getNivel() {
        return nivel;
    }

    public static synchronized void setNivel(int nivelMensagem) {
        nivel = nivelMensagem;
    }

    public static String getStatus() {
        return status;
    }

    public static void log(String msg, int nivelMensagem) {
        log(null, msg, nivelMensagem);
    }

    public static void log(String msg) {
        log(null, msg, DEBUG);
    }

    public static void log(Class classe, String msg) {
        log(classe, msg, DEBUG);
    }
    public static char barra = '/';
    public static char doisPontos = ':';
    public static char barraN = '\n';
    public static String espaco = " ";
    public static String ALERTA = "[Alerta]";
    public static String INFO = "[Info]";
    public static String ERROR_STRING = "[Erro]";

    /**
     * Without a class the text is prefixed with ": ", with one by " [full.class.Name]: ".
     */
    public static void log(Class classe, String msg, int nivelMensagem) {
        //Log sempre para console
        if (out == null || nivelMensagem > nivel) {
            System.out.println(msg);
            status = "Arquivo null ou n\ufffdvel menor que o configurado (" + msg + ")";
        } else {
            if (classe != null) {
                msg = " [" + classe.getName() + "]: " + msg;
            } else {
                msg = doisPontos + espaco + msg;
            }
            try {
                // Mesmo lock de setArquivo, que fecha e troca o out.
                synchronized (Logger.class) {
                    now = Calendar.getInstance();
                    StringBuilder sb = new StringBuilder(54);
                    if (nivelMensagem == AVISO) {
                        sb.append(ALERTA);
                    } //Loga erro em qualquer n\u00edvel
                    else if (nivelMensagem == ERRO || nivelMensagem == ERRO_DETALHADO) {
                        sb.append(ERROR_STRING);
                    } else {
                        sb.append(INFO);
                    }
                    sb.append(espaco);
                    sb.append(now.get(Calendar.DAY_OF_MONTH));
                    sb.append(barra);
                    // Calendar.MONTH is zero-based, hence +1; no field is zero-padded, so day 3,
                    // month index 6, 9h05m07s is written as "3/7/... 9:5:7".
                    sb.append(now.get(Calendar.MONTH) + 1);
                    sb.append(barra);
                    sb.append(now.get(Calendar.YEAR));
                    sb.append(espaco);
                    sb.append(now.get(Calendar.HOUR_OF_DAY));
                    sb.append(doisPontos);
                    sb.append(now.get(Calendar.MINUTE));
                    sb.append(doisPontos);
                    sb.append(now.get(Calendar.SECOND));

                    sb.append(espaco);
                    sb.append(msg);
                    sb.append(barraN);
                    out.write(sb.toString());
                    // Flushing after every line keeps the file current for getTextoLog, which
                    // opens a separate reader.
                    out.flush();
                    System.out.println(sb.toString());
                }
            } catch (Exception e) {
                // não faz nada
            }
        }
    }

    /**
     * Nivel utilizado para fazer filtros de log.
     * Sendo ele -1 será retornado todo o log.
     * Caso contrário retorna somente as linhas que log() gravou com a marca do nível:
     * [Alerta] para AVISO, [Erro] para ERRO e ERRO_DETALHADO, [Info] para DEBUG.
     *
     * @param bytes
     * @param nivel
     * @return
     */
    public static String getTextoLog(int bytes, int nivel) {
        // -1 is the sentinel for "no log"; the text is returned without touching the file.
        if (bytes == -1) {
            return "Nenhum log encontrado";
        }
        if (nivel == -1) {
            return getTextoLog(bytes);
        }
        try {
            BufferedReader in = null;
            // If both the platform separator and the backslash path fail, in stays null,
            // in.ready() throws and the outer catch returns "Erro ao ler log.".
            try {
                in = new BufferedReader(new FileReader(diretorio + File.separator + arquivo));
            } catch (Exception ex) {
            }
            if (in == null) try {
                in = new BufferedReader(new FileReader(diretorio + "\\" + arquivo));
            } catch (Exception ex) {
            }

            // Maps the level to the tag log() wrote: AVISO to [Alerta], 0 to [Erro], and DEBUG or
            // any other value to [Info].
            String tofind = nivel == AVISO ? ALERTA : (nivel == ERRO || nivel == ERRO_DETALHADO) ? ERROR_STRING : INFO;
            StringBuilder buff = new StringBuilder();
            while (in.ready()) {
                String linha = in.readLine();
                if (linha.indexOf(tofind) != -1) {
                    buff.append(linha + "\n");
                }
            }
            in.close();


            byte[] bts = buff.toString().getBytes();
            byte[] b = new byte[bytes];
            // Keeps the head of the filtered text: with 500 filtered bytes and bytes = 200, the
            // first 200 bytes are returned; a negative bytes other than -1 fails at the array
            // allocation and ends in the catch.
            if (bts.length < bytes || bytes == -1) {
                return new String(bts);
            } else {
                for (int i = 0; i < b.length; i++) {
                    b[i] = bts[i];
                }
                return new String(b);
            }

        } catch (Exception ex) {
            log("Erro ao ler log", Logger.ERRO);
            return "Erro ao ler log.";
        }
    }

    public static String getTextoLog(int bytes) {
        return getTextoLog(diretorio + File.separator + arquivo, bytes);
    }

    public static String getDiretorio() {
        return diretorio;
    }

    public static void logStackTrace(Throwable ex) {
        try {
            ex.printStackTrace(System.out);

            StackTraceElement[] stacks = ex.getStackTrace();
            // A null message becomes the text "null" once frames are concatenated to it.
            String stackText = ex.getMessage();

            for (int i = 0; i < stacks.length; i++) {
                StackTraceElement stack = stacks[i];
                stackText += " " + stack.getClassName() + " - "
                        + stack.getMethodName() + " : "
                        + stack.getLineNumber() + " \n";
            }
            // Logged under the exception's own class at ERRO, so it reaches the file whenever the
            // writer is open.
            log(ex.getClass(), stackText, ERRO);
        } catch (Exception e) {
            log(Logger.class, "Erro ao imprimir pilha de erros", ERRO);
        }
    }

    /**
     * Same frame format as logStackTrace but without the message, and nothing is printed or logged
     * unless building the text fails.
     */
    public static String getStackTrace(Exception ex) {
        try {
            StackTraceElement[] stacks = ex.getStackTrace();
            String stackText = "";

            for (int i = 0; i < stacks.length; i++) {
                StackTraceElement stack = stacks[i];
                stackText += " "
                        + stack.getClassName() + " - "
                        + stack.getMethodName() + " : "
                        + stack.getLineNumber() + " \n";
            }
            return stackText;
        } catch (Exception e) {
            log(Logger.class, "Erro ao imprimir pilha de erros", ERRO);
            return "Erro ao imprimir pilha de erros";
        }
    }

    public static String getTextoLog(String arq, int bytes) {
        byte[] buff = null;

        try {
            FileInputStream in = new FileInputStream(arq);
            // For a freshly opened FileInputStream available() gives the bytes left in the file,
            // so a 1000-byte file with bytes = 300 skips 700 and returns the last 300.
            int size = in.available();
            buff = new byte[size > bytes ? bytes : size];
            if (size > bytes) {
                in.skip(size - bytes);
            }
            // lê o final do arquivo para o buffer
            int lidos = 0;
            // read may return fewer bytes than asked, so the loop repeats until the buffer is full
            // or end of stream.
            while (lidos < buff.length) {
                int n = in.read(buff, lidos, buff.length - lidos);
                if (n < 0) {
                    break;
                }
                lidos += n;
            }
            in.close();
        } catch (Exception e) {

            Logger.log("Erro ao recuperar o arquivo de log '" + arq + "': " + e.getMessage(), ERRO);
            return "Erro ao ler log.";
        }
        return new String(buff);
    }

    public static int getAVISO() {
        return AVISO;
    }

    public static int getDEBUG() {
        return DEBUG;
    }

    public static int getERRO() {
        return ERRO;
    }

    public static int getERRO_DETALHADO() {
        return ERRO_DETALHADO;
    }

    public static Calendar getNow() {
        return now;
    }

    public static int getREQUISICAO() {
        return REQUISICAO;
    }

    public static void setStatus(String string) {
        status = string;
    }
}
