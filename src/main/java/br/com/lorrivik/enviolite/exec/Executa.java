/*
 * Sends files through ProcessaEnvio, either once for a path given on the command line or
 * continuously from the folder PropertyLoader.MONITOR. In monitor mode, inicia first sends the
 * files already present on worker threads, capped by a lock-guarded counter, and then registers a
 * DirectoryMonitor that sends each newly added ZIP. enviaMonitor wraps enviaArquivo with retries
 * and afterwards hands the file to ProcessaUtil.fazCopia before deleting it. enviaArquivo builds
 * an EnvioRetorno, runs the rule and turns a non-receipt reply into a thrown exception.
 * PropertyLoader.load must run before inicia, because every folder and retry setting is read from
 * PropertyLoader's static fields.
 */
package br.com.lorrivik.enviolite.exec;

import br.com.lorrivik.api.dirlistener.DirectoryChangeEvent;
import br.com.lorrivik.api.dirlistener.DirectoryChangeListener;
import br.com.lorrivik.api.dirlistener.DirectoryMonitor;
import br.com.lorrivik.enviolite.PropertyLoader;
import br.com.lorrivik.enviolite.logger.Logger;

import java.io.File;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public final class Executa {

    /**
     * Polling interval handed to the DirectoryMonitor.
     */
    private static Long INTERVALO = 5000L;
    /**
     * Number of files claimed by worker threads, read and written only while holding lock. It is
     * incremented before a worker starts and decremented in that worker's finally block, so a send
     * that throws still frees its slot.
     */
    private static int running = 0;
    private static Object lock = new Object();

    public static void main(String[] args) throws Exception {
        PropertyLoader.load("config.properties");
        inicia(args);
    }

    /**
     * Entry point without arguments, which always runs monitor mode with one worker at a time.
     */
    public static void start() {
        PropertyLoader.load("config.properties");
        inicia(null);
    }

    public static void inicia(final String[] args) {
        try {
            // Sets headless AWT properties and a DNS cache TTL of 0, so host names are looked up
            // again on every connection instead of being cached.
            System.setProperty("java.awt.headless", "true");
            System.setProperty("awt.java.headless","true");
            System.setProperty("sun.net.inetaddr.ttl", "0");
            // No arguments, or a single numeric argument, selects monitor mode. Any other first
            // argument is taken as a file path and sent once.
            if (args == null || args.length == 0 || (args.length == 1 && StringUtils.isNumeric(args[0]))) {
                int threads = 1;
                // argumentos is used only for the log line below. The thread count comes from args
                // itself, so no arguments means 1 and "3" means 3.
                String[] argumentos = (args == null || args.length == 0) ? new String[]{"1"} : args;
                Logger.log(argumentos[0]);
                if (args != null && args.length > 0 && StringUtils.isNumeric(args[0])) {
                    threads = Integer.parseInt(args[0]);
                }
                Logger.log("====================================================");
                Logger.log("====================================================");
                Logger.log("ATENCAO  EM 5 SEGUNDOS ENVIAREI " + threads + " POR VEZ");
                Logger.log("====================================================");
                Logger.log("====================================================");
                Thread.sleep(1000);
                File dir = new File(PropertyLoader.MONITOR);
                // listFiles returns null when MONITOR is not a readable directory. In that case
                // the initial scan is skipped, but monitoring still starts.
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (final File file : files) {
                        try {
                            // The initial scan sends every regular file, whatever its extension,
                            // unlike the ZIP-only filter used for files added later.
                            if (file.exists() && file.isFile()) {
                                int run = 0;
                                // The counter includes this file before the wait, so the limit is
                                // enforced. With threads = 2 and two workers busy, running becomes
                                // 3, and this loop polls every second until a worker finishes and
                                // running drops back to 2.
                                synchronized (lock) {
                                    running++;
                                    run = running;
                                }
                                while (run > threads) {
                                    Thread.sleep(1000);
                                    synchronized (lock) {
                                        run = running;
                                    }
                                    Logger.log("Run = " + run + " - Threads = " + threads);
                                }
                                // Each file gets its own thread. The scan loop itself keeps going
                                // as soon as a slot is free.
                                new Thread() {

                                    public void run() {
                                        try {
                                            enviaMonitor(file);
                                        } catch (Exception ex) {
                                            Logger.logStackTrace(ex);
                                        } finally {
                                            synchronized (lock) {
                                                running--;
                                            }
                                        }
                                    }
                                }.start();
                            }
                        } catch (Exception ex) {
                            Logger.logStackTrace(ex);
                        }
                    }
                }
                final DirectoryMonitor directoryMonitor = new DirectoryMonitor(dir.getAbsolutePath(), INTERVALO);
                directoryMonitor.addDirectoryChangeListener(new DirectoryChangeListener() {

                    public void directoryChange(DirectoryChangeEvent e) {
                        // Only additions are handled, and only names ending in ".ZIP" in any
                        // letter case. The send runs synchronously inside the listener callback
                        // and does not touch the running counter.
                        if (e.getType() == DirectoryChangeEvent.FILE_ADDED) {
                            try {
                                File file = new File(e.getSource().toString());
                                if(file.isFile() && file.getName().toUpperCase().endsWith(".ZIP")) {
                                    enviaMonitor(file);
                                }
                            } catch (Exception ex) {
                                Logger.logStackTrace(ex);
                            }
                        }
                    }
                });
                directoryMonitor.startMonitoring();
            } else {
                // Single-file mode: progress is printed to the console, and each progress callback
                // sleeps 200 ms.
                StringBuilder retorno = enviaArquivo(args[0], new ExecutaListener() {

                    public void listen(File file, int bytesSend, long bytesTotal, long sum) throws Exception {
                        System.out.println(file.getName() + " sent " + bytesSend + " from " + bytesTotal + " e sum " + sum);
                        Thread.sleep(200);
                    }
                }, PropertyLoader.VERSAO, PropertyLoader.ORIGEM);
                System.out.println("retorno = " + retorno);
            }
        } catch (Exception ex) {
            Logger.logStackTrace(ex);
        }
    }

    public static void enviaMonitor(File file) throws Exception {
        // A null path or a non-file returns silently, so monitor events for vanished files are
        // ignored.
        if(file == null || !file.isFile()) {
            return;
        }
        StringBuilder builder = null;
        // The exception is logged and turned into a null result, so the retry loop below decides
        // what happens next instead of the caller.
        try {
            builder = enviaArquivo(file.getAbsolutePath(), PropertyLoader.VERSAO, PropertyLoader.ORIGEM);
        } catch (Exception ex) {
            builder = null;
            Logger.logStackTrace(ex);
        }
        int tries = 0;
        Long INTERVALO_TENTATIVAS = PropertyLoader.INTERVALO_TENTATIVAS;
        Integer TENTATIVAS = PropertyLoader.TENTATIVAS;
        // Fallbacks when config leaves the settings unset: 2 retries, 2000 ms apart.
        if(TENTATIVAS == null) {
            TENTATIVAS = 2;
        }
        if(INTERVALO_TENTATIVAS == null) {
            INTERVALO_TENTATIVAS = 2000L;
        }
        // A null or blank result means failure. With TENTATIVAS = 2 the file is tried at most 3
        // times in total, and -1 retries with no limit.
        while(builder == null || StringUtils.isBlank(builder.toString())) {
            if(tries < TENTATIVAS || TENTATIVAS == -1) {
                Thread.sleep(INTERVALO_TENTATIVAS);
                tries++;
                Logger.log("REENVIANDO ARQUIVO "+file.getAbsolutePath());
                try {
                    builder = enviaArquivo(file.getAbsolutePath(), PropertyLoader.VERSAO, PropertyLoader.ORIGEM);
                } catch (Exception ex) {
                    builder = null;
                    Logger.logStackTrace(ex);
                }
            } else {
                Logger.log("Esgotou as tentativas de enviar o arquivo "+file.getAbsolutePath()+". Copiando para erro.");
                // After the last retry fails, the file is handed to fazCopia with an "erros"
                // folder next to it and then deleted. If deletion fails, it is deleted on exit.
                File erro = new File(file.getParentFile(),"erros");
                if(!erro.exists()) {
                    erro.mkdirs();
                }
                ProcessaUtil.fazCopia(erro.getAbsolutePath(), "@all", "*.*", file, Logger.class);
                if(!file.delete())
                    file.deleteOnExit();
                break; // caso contrario fica reenviando sem parar
            }
        }
        System.out.println("Retorno de envio "+builder);
        // Reached after a success, or after the errors branch if the delete failed. The file is
        // handed to fazCopia with a copy folder and then deleted.
        if(file.exists()) {
            // COPIA
            PropertyLoader.COPIA = new File(new File(".").getAbsoluteFile()+File.separator+PropertyLoader.COPIADIR).getAbsolutePath();
            // A configured COPIADIR is resolved against the working directory. Otherwise the file
            // goes to a "copia" folder beside the source file.
            if(StringUtils.isNotBlank(PropertyLoader.COPIADIR)) {
                File copia = new File(PropertyLoader.COPIA);
                if(!copia.exists()) copia.mkdirs();
                ProcessaUtil.fazCopia(PropertyLoader.COPIA, "@all", "*.*", file, Logger.class);
                if (!file.delete())
                    file.deleteOnExit();
                return;
            }
            // CASO NAO TENHA DEFINIDO COPIA : escreve na pasta "copia" ao lado do arquivo
            PropertyLoader.COPIA = new File(file.getParentFile(),"copia").getAbsolutePath();
            File copia = new File(PropertyLoader.COPIA);
            if(!copia.exists()) copia.mkdirs();
            ProcessaUtil.fazCopia(PropertyLoader.COPIA, "@all", "*.*", file, Logger.class);
            if (!file.delete())
                file.deleteOnExit();
        }
    }

    /**
     * Overwrites the shared PropertyLoader.COPIA. enviaMonitor and enviaArquivo recompute COPIA
     * before they use it.
     */
    public static void setPastaCopia(String path) {
        PropertyLoader.COPIA = path;
    }

    /**
     * The shorter overloads pass null for every optional field: listener, date, folder, voter
     * title, confirmation date, cancellation flag and receipt number.
     */
    public static StringBuilder enviaArquivo(String file, String versao, String origem) throws Exception {
        return enviaArquivo(file, null, versao, origem);
    }

    public static StringBuilder enviaArquivo(String file, ExecutaListener listener, String versao, String origem) throws Exception {
        return enviaArquivo(file, listener, null, null, versao, origem, null, null, null, null);
    }

    public static StringBuilder enviaArquivo(String file, ExecutaListener listener, String folder, String versao, String origem) throws Exception {
        return enviaArquivo(file, listener, null, folder, versao, origem, null, null, null, null);
    }

    public static StringBuilder enviaArquivo(String file, ExecutaListener listener, Date dataenvio, String versao, String origem) throws Exception {
        return enviaArquivo(file, listener, dataenvio, null, versao, origem, null, null, null, null);
    }

    /**
     * Returns the reply when processaRegra succeeds without an exception, and null when
     * processaRegra returns false. Any failure is thrown, and enviaMonitor treats both null and a
     * throw as grounds for a retry.
     */
    public static StringBuilder enviaArquivo(String file, ExecutaListener listener, Date dataenvio, String folder, String versao, String tipoSistema, String tituloEleitor, Date dataConfirmacao, Integer cancelada, String nrRecibo) throws Exception {
        File arq = new File(file);
        EnvioRetorno envioretorno = new EnvioRetorno();
        envioretorno.setListener(listener);
        envioretorno.setDataenvio(dataenvio);
        envioretorno.setFolder(folder);
        envioretorno.setVersao(versao);
        envioretorno.setOrigem(tipoSistema);
        envioretorno.setDataConfirmacao(dataConfirmacao);
        envioretorno.setTituloEleitor(tituloEleitor);
        envioretorno.setCancelada(cancelada);
        envioretorno.setNrRecibo(nrRecibo);
        if(ProcessaEnvio.processaRegra(arq, envioretorno)) {
            StringBuilder retorno = envioretorno.getRetorno();
            boolean recibo = false;
            if(retorno != null && retorno.length() > 0) {
                // A reply such as "10..." or "14..." is a receipt. A reply such as "20..." is not,
                // and becomes the message of a new exception.
                recibo = retorno.toString().startsWith("10") || retorno.toString().startsWith("11") || retorno.toString().startsWith("12")|| retorno.toString().startsWith("13")|| retorno.toString().startsWith("14");
            }
            // An empty reply is not null and is not a receipt, so it also becomes an exception,
            // with an empty message. A null reply passes through without error.
            if(!recibo && retorno != null) {
                envioretorno.setException(new Exception(retorno.toString()));
            }
            // The exception can come from processaRegra itself or from the check just above.
            // Either way an error protocol is written before it is rethrown.
            if(envioretorno.getException() != null) {
                ProtocolSender.generateErrorProtocol(arq.getAbsolutePath(), envioretorno.getException());
                // REENVIO
                throw envioretorno.getException();
            }
            // COPIA
            PropertyLoader.COPIA = new File(new File(".").getAbsoluteFile()+File.separator+PropertyLoader.COPIADIR).getAbsolutePath();
            File copia = new File(PropertyLoader.COPIA);
            if(!copia.exists()) copia.mkdirs();
            ProcessaUtil.fazCopia(PropertyLoader.COPIA, "@all", "*.*", arq, Logger.class);
            return retorno;
        }
        return null;
    }

    /**
     * Ends the whole JVM with status -1, whatever the arguments are.
     */
    public static void stop(String[] args) {
        System.exit(-1);
    }

    public void controlEvent(int event) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
