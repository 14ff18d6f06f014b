/*
 * Callback that DirectoryMonitor invokes for each added, removed or modified entry.
 */
package br.com.lorrivik.api.dirlistener;

public interface DirectoryChangeListener {

    public void directoryChange(DirectoryChangeEvent directoryChangeEvent);
}
