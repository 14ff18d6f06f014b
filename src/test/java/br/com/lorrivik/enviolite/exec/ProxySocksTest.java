/*
 * Sends a file with PROXYTYPE SOCKS pointed at a minimal SOCKS5 relay running in the test, then
 * checks that the file arrived and that exactly one connection went through the relay. The relay
 * thread accepts connections until its ServerSocket is closed. @After closes it and the receiver,
 * and clears the proxy system properties and PROXYTYPE so later tests connect directly.
 */
package br.com.lorrivik.enviolite.exec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import br.com.lorrivik.enviolite.PropertyLoader;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class ProxySocksTest {

	private Cenario cenario;
	private ServerSocket relay;

	@After
	public void limpa() throws Exception {
		cenario.para();
		relay.close();
		for (String chave : new String[] { "http.proxyHost", "http.proxyPort", "socks.proxyHost", "socks.proxyPort", "socksProxyHost", "socksProxyPort" }) {
			System.clearProperty(chave);
		}
		PropertyLoader.PROXYTYPE = null;
	}

	@Test
	public void enviaPeloProxy() throws Exception {
		relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		AtomicInteger conexoes = new AtomicInteger();
		new Thread(() -> relay(conexoes)).start();
		cenario = new Cenario("proxy");
		cenario.config.setProperty("PROXYTYPE", "SOCKS");
		cenario.config.setProperty("PROXYHOST", "127.0.0.1");
		cenario.config.setProperty("PROXYPORT", String.valueOf(relay.getLocalPort()));
		cenario.inicia();
		File arquivo = cenario.arquivo(cenario.envio, "p.txt", "pelo proxy".getBytes());

		Executa.enviaArquivo(arquivo.getPath(), null, null);

		assertArrayEquals("pelo proxy".getBytes(), Files.readAllBytes(new File(cenario.recebidos, "p.txt").toPath()));
		// A count of exactly one shows the send passed through the relay once.
		assertEquals(1, conexoes.get());
	}

	/**
	 * Minimal SOCKS5 relay: no authentication, CONNECT, then bytes copied both ways.
	 */
	private void relay(AtomicInteger conexoes) {
		try {
			// accept throws once @After closes the ServerSocket, which ends this loop through the
			// catch below.
			while (true) {
				Socket cliente = relay.accept();
				conexoes.incrementAndGet();
				DataInputStream in = new DataInputStream(cliente.getInputStream());
				OutputStream out = cliente.getOutputStream();
				// Greeting: version byte, then a method count and that many methods, all read and
				// ignored; the reply 5,0 selects no authentication.
				in.readUnsignedByte();
				in.readFully(new byte[in.readUnsignedByte()]);
				out.write(new byte[] { 5, 0 });
				// Request header: version, command, reserved byte and address type; the command is
				// not checked.
				byte[] pedido = new byte[4];
				in.readFully(pedido);
				// Address type 3 is a domain name prefixed by its length, 1 an IPv4 address of 4
				// bytes, and any other type is read as a 16-byte IPv6 address.
				byte[] endereco = new byte[pedido[3] == 3 ? in.readUnsignedByte() : pedido[3] == 1 ? 4 : 16];
				in.readFully(endereco);
				InetAddress destino = pedido[3] == 3 ? InetAddress.getByName(new String(endereco)) : InetAddress.getByAddress(endereco);
				// NO_PROXY keeps the relay's own outgoing socket from following the SOCKS proxy
				// settings the sender put in place.
				Socket servidor = new Socket(Proxy.NO_PROXY);
				// The two-byte port follows the address.
				servidor.connect(new InetSocketAddress(destino, in.readUnsignedShort()));
				// Success reply: version 5, status 0, reserved byte, IPv4 type and an all-zero
				// bound address and port.
				out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
				// One thread per direction copies bytes until end of stream.
				copia(in, servidor);
				copia(servidor.getInputStream(), cliente);
			}
		} catch (IOException fim) {
		}
	}

	private static void copia(InputStream de, Socket para) {
		new Thread(() -> {
			try {
				de.transferTo(para.getOutputStream());
				// shutdownOutput passes the end of stream on to the other side while leaving the
				// socket's input open for the reverse direction.
				para.shutdownOutput();
			} catch (IOException fim) {
			}
		}).start();
	}
}
