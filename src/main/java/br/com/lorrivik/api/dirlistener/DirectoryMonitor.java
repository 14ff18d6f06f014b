package br.com.lorrivik.api.dirlistener;

import br.com.lorrivik.enviolite.logger.Logger;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * Monitora mudanca em um arquivo ou diretorio identificado nas configuracoes do sistema.
 * Todos os arquivos novos ou removidos do diretorio especificado.
 */
public class DirectoryMonitor implements Runnable {

    // Direcitorio para monitoracao.
    private File _directory;
    // Tempo de espera na verificacao para aquisicao de arquivos
    private long _interval;
    // Estrutura de observadores para notificacoes de escrita dos arquivos.
    private Vector _listeners;
    /**
     * Set by stopMonitoring and read by run after each sleep to end the loop.
     */
    private boolean _stopped;
    /**
     * Will set the daemon flag of internat monitoring thread.
     */
    private boolean _daemon;

    /**
     * Monitor para mudanca em diretorios para o diretorio e intervalo especificado.
     *
     * @param directory Diretório para monitorar
     * @param interval Espera em milisegundos para verificacao de existencia de arquivos.
     * (15*1000 == 15 segundos, 60*1000 == 1 minuto)
     */
    public DirectoryMonitor(String directory, long interval) {
        this(new File(directory), interval);
    }


    /**
     * Monitor para mudanca em diretorios para o diretorio e intervalo especificado.
     *
     * @param directory Diretorio para monitorar
     * @param interval Intervalo em milisegundos para verificacao de
     * existencia de arquivos. (15*1000 == 15 segundos, 60*1000 == 1 minuto)
     */
    public DirectoryMonitor(File directory, long interval) {
        // The directory must exist when the monitor is built. Later passes still treat a null
        // listing as empty.
        if (!directory.isDirectory()) {
            // nao Existe diretorio para monitoramento
            throw new IllegalArgumentException("Existe um monitor cadastrado para um diret\ufffdrio inexistente. " +
                    directory.getAbsolutePath() + ". Acesse Configura\ufffd\ufffdes/Monitores de pastas e corrija.");
        }
        _directory = directory;
        _interval = interval;
        _listeners = new Vector();
    }

    /**
     * Add observador para este monitoramento de diretorio.
     *
     * @param dcl O observador para eventos.
     */
    public void addDirectoryChangeListener(DirectoryChangeListener dcl) {
        _listeners.add(dcl);
    }

    /**
     * Remove observador deste monitoramento de diretorio.
     *
     * @param dcl O observador para eventos.
     */
    public void removeDirectoryChangeListener(DirectoryChangeListener dcl) {
        _listeners.remove(dcl);
    }

    /**
     * Thread de monitoramento para o diretorio.
     */
    private Thread _monitor = null;

    /**
     * Inicia o monitoramento em um diretorio.
     */
    public synchronized void startMonitoring() {
        // Both methods are synchronized, so at most one monitor thread exists at a time.
        stopMonitoring();      // guarantee single monitoring thread
        _stopped = false;
        _monitor = new Thread(this);
        _monitor.setDaemon(_daemon);
        _monitor.start();
    }

    /**
     * Para o monitoramento no diretorio.
     */
    public synchronized void stopMonitoring() {
        _stopped = true;
        // Tenta interromper o monitoramento
        try {
            if (_monitor != null) {
                // interrupt wakes the thread from its sleep, and join waits until it sees _stopped
                // and leaves run.
                _monitor.interrupt();
                _monitor.join();
            }
        } catch (InterruptedException e) { /* do nothing */ }
        _monitor = null;
    }

    /**
     * Seta o FLAG de daemong para o thread de monitoramento.
     *
     * @param daemon true for daemon mode.
     */
    public void setDaemon(boolean daemon) {
        // Thread.setDaemon throws IllegalThreadStateException on a running thread, so call this
        // before startMonitoring.
        _daemon = daemon;
        if (_monitor != null) {
            _monitor.setDaemon(daemon);
        }
    }

    // Na primeira listagem os arquivos recebem a data atual em vez da data de modificacao
    private boolean first = true;

    /**
     * The run method for our directory monitoring thread.
     */
    public void run() {

        // Faz a listar de arquivos uma unica vez
        File[] prevList = _directory.listFiles();
        HashMap prevMap = toMap(prevList);
        // prevMapM is replaced by each new listing after the checks, so files added later are
        // also checked for changes.
        HashMap prevMapM = toBeanMap(prevList);

        // A thread poder ser interrompida por uma monitoracao
        while (!_stopped) {
            // Set before any later listing, so only the listing above gets the current time as its
            // date. Files that exist at start therefore usually show a changed date on the first
            // pass and are reported as modified once.
            first = false;
            // Voltamos a dormir por alguns segundos.
            try {
                Thread.sleep(_interval);
            } catch (InterruptedException e) { /* do nothing */
            }

            // Verifica se o monitoramento foi parado durante a espera
            if (_stopped) {
                // Avoids one last scan and notification after stopMonitoring during the sleep.
                break;

            }
            // Obtem proxima lista de arquivos.
            File[] currList = _directory.listFiles();
            HashMap currMap = toMap(currList);
            HashMap currMapM = toBeanMap(currList);

            // aplica diferencas para o controle de arquivos.
            checkAdditions(currList, prevMap);
            checkRemovals(prevList, currMap);
            checkModified(prevMapM, currMapM);

            // Inicia controle atual
            prevList = currList;
            prevMap = currMap;
            prevMapM = currMapM;
        }
    }

    //Cria a lista de arquivos contidos em um arquivo (Array)
    private HashMap toMap(File[] files) {
        // A null listing (directory gone or unreadable) becomes an empty map. Any earlier files
        // are then reported as removed.
        int len = files != null ? files.length : 0;
        HashMap map = new HashMap();
        for (int i = 0; i < len; i++) {
            // Lista todas os arquivos e subdiretorios, que assim so sao notificados quando
            // aparecem ou somem.
            map.put(files[i].getAbsolutePath(), files[i]);
        }
        return map;
    }

    //Cria a lista de arquivos contidos em um arquivo (Array)
    private HashMap toBeanMap(File[] files) {

        int len = files != null ? files.length : 0;
        HashMap map = new HashMap();

        for (int i = 0; i < len; i++) {

            // Lista todas os arquivos
            if (files[i].isFile()) {
                Arquivo arquivo = new Arquivo();
                arquivo.setNome(files[i].getName());
                arquivo.setArquivo(files[i]);
                arquivo.setTamanho(files[i].length());
                if (first)
                    arquivo.setDataArquivo(new Date());
                else
                    arquivo.setDataArquivo(new Date(files[i].lastModified()));

                map.put(files[i].getAbsolutePath(), arquivo);
            }
        }
        return map;
    }

    /**
     * Find the files that have been added since the last
     * time the directory was checked.
     * @param curr list of files.
     * @param prev map of files.
     */
    private void checkAdditions(File[] curr, HashMap prev) {
        int len = curr != null ? curr.length : 0;
        DirectoryChangeEvent dce;
        int type = DirectoryChangeEvent.FILE_ADDED;
        for (int i = 0; i < len; i++) {
            // Keys are absolute paths, so the lookup uses the absolute path too.
            if (prev.get(curr[i].getAbsolutePath()) == null) {
                // Arquivo novo ou modificado foi encontrado, notifica
                dce = new DirectoryChangeEvent(
                        curr[i], type);
                fireNotify(dce);
            }
        }
    }

    /**
     * Find the files that have been removed since the last
     * time the directory was checked.
     * @param prev list of files.
     * @param curr map of files.
     */
    private void checkRemovals(File[] prev, HashMap curr) {
        int len = prev != null ? prev.length : 0;
        DirectoryChangeEvent dce;
        int type = DirectoryChangeEvent.FILE_REMOVED;
        for (int i = 0; i < len; i++) {
            // Same key rule as checkAdditions. A file present in the old listing but missing from
            // the map is reported.
            if (curr.get(prev[i].getAbsolutePath()) == null) {
                // Arquivo foi removido
                dce = new DirectoryChangeEvent(
                        prev[i], type);
                fireNotify(dce);
            }
        }
    }

    /**
     * Compares dates only for paths that exist in both maps.
     */
    private void checkModified(HashMap prev, HashMap curr) {
        DirectoryChangeEvent dce;
        // Formatting to whole seconds means changes within the same second are not seen. For
        // example, 10:00:00.100 and 10:00:00.900 are equal.
        DateFormat formatData = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        int type = DirectoryChangeEvent.FILE_MODIFIED;

        if (!prev.isEmpty() && !curr.isEmpty()) {
            Iterator i = prev.values().iterator();
            // Loop para percorrer inclusive o segundo resulset.
            while (i.hasNext()) {
                Arquivo arqPrev = (Arquivo) i.next();
                Iterator j = curr.values().iterator();
                while (j.hasNext()) {
                    Arquivo arqCurr = (Arquivo) j.next();
                    // Acha os nomes mais verifica tambem o diretorio.
                    if (StringUtils.equals(arqPrev.getArquivo().getAbsolutePath(), arqCurr.getArquivo().getAbsolutePath())) {
                        // Preciso formatar as datas para comparar.
                        String dataArq1 = formatData.format(arqPrev.getDataArquivo());
                        String dataArq2 = formatData.format(arqCurr.getDataArquivo());
                        if (!dataArq1.equalsIgnoreCase(dataArq2)) {
                            // Arquivo foi modificado.
                            dce = new DirectoryChangeEvent(arqPrev.getArquivo(), type);
                            fireNotify(dce);
                            // Reports at most one change per prev file on each pass.
                            break;
                        }
                    }
                }
            }
        }
    }

    private void fireNotify(DirectoryChangeEvent dce) {
        // Working on a copy lets listeners add or remove listeners while being notified, without
        // affecting this loop.
        Vector list = (Vector) _listeners.clone();
        int len = list.size();
        DirectoryChangeListener dcl;
        // isola em loop, assim caso ocorra problemas com algum
        // o outro ainda fica em funcionamento.
        for (int i = 0; i < len; i++) {
            try {
                // Baxa os observadores da lista.
                dcl = (DirectoryChangeListener) list.get(i);
                dcl.directoryChange(dce);
            } catch (Exception ex) {
            	// The exception is logged and swallowed so the remaining listeners still get the
            	// event.
            	Logger.logStackTrace(ex);
            }
        }
    }
}
