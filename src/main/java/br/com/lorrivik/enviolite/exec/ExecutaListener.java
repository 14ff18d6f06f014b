/*
 * Callback that receives transfer progress for each file being sent.
 */
package br.com.lorrivik.enviolite.exec;

import java.io.File;

public interface ExecutaListener {

    public void listen(File file, int bytesSend, long bytesTotal, long sum) throws Exception;

}
