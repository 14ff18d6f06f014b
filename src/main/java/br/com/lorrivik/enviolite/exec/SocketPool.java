package br.com.lorrivik.enviolite.exec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;

import org.apache.commons.io.IOUtils;

/**
 * Guarda o socket conectado de um envio e os seus streams.
 */
public class SocketPool {

	private Socket socket;
	private BufferedOutputStream out;
	private BufferedInputStream in;

	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public void setOut(BufferedOutputStream out) {
		this.out = out;
	}

	public void setIn(BufferedInputStream in) {
		this.in = in;
	}

	/**
	 * Fecha os streams e o socket; erros ao fechar são ignorados.
	 */
	public void close() {
		IOUtils.closeQuietly(out);
		IOUtils.closeQuietly(in);
		IOUtils.closeQuietly(socket);
	}
}
