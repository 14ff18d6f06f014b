/*
 * Sets up one named scenario per test: a clean folder tree under target/cenario, a Properties
 * object holding the sending settings, and a ServidorRecepcao receiver that writes into recebidos.
 * Tests may change config before calling inicia, which binds the receiver, adds its host and port,
 * loads everything through PropertyLoader and starts the receiver on a new thread. para closes the
 * listening socket afterwards, and copia and protocolo give the paths where the configured copy
 * and protocol folders hold a file.
 */
package br.com.lorrivik.enviolite.exec;

import br.com.lorrivik.enviolite.PropertyLoader;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

import servidor.ServidorRecepcao;

/**
 * Folders under target/ and the receiver stand-in inside the test JVM. Each receiver listens on a
 * loopback address of its own.
 */
class Cenario {

	private static int receptores;

	final File raiz;
	final File envio;
	final File recebidos;
	final File monitor;
	final Properties config = new Properties();
	private ServerSocket servidor;

	Cenario(String nome) throws IOException {
		raiz = new File("target/cenario/" + nome);
		// Deleting the tree first removes what an earlier run left, such as files in recebidos or
		// protocol files.
		FileUtils.deleteDirectory(raiz);
		envio = new File(raiz, "envio");
		recebidos = new File(raiz, "recebidos");
		monitor = new File(raiz, "monitor");
		envio.mkdirs();
		// recebidos is not created here; tests that seed it with files call mkdirs themselves.
		monitor.mkdirs();
		config.setProperty("LOGGER_DIR", "target/cenario/log");
		config.setProperty("SERVERUSER", "edi");
		config.setProperty("SERVERPASSWORD", "senha");
		config.setProperty("CRC", "CRC32");
		config.setProperty("EXIGE_PROTOCOLO", "true");
		// Zero retries and a 100 ms interval keep failing sends short; ExecutaTest removes
		// TENTATIVAS for folder mode.
		config.setProperty("TENTATIVAS", "0");
		config.setProperty("INTERVALO_TENTATIVAS", "100");
		config.setProperty("MONITOR", monitor.getPath());
		config.setProperty("COPIADIR", raiz.getPath() + "/copia");
		config.setProperty("PROTOCOLODIR", raiz.getPath() + "/protocolo");
	}

	/**
	 * Loads the settings and starts the receiver with them.
	 */
	void inicia() throws IOException {
		// Port 0 lets the system pick a free port, and the pre-increment gives the first scenario
		// 127.0.0.1.
		servidor = new ServerSocket(0, 50, InetAddress.getByName("127.0.0." + ++receptores));
		// Host and port are known only after binding, so they are written here, before
		// PropertyLoader.load reads the settings.
		config.setProperty("SERVERHOST", servidor.getInetAddress().getHostAddress());
		config.setProperty("SERVERPORT", String.valueOf(servidor.getLocalPort()));
		PropertyLoader.load(config);
		new Thread(new ServidorRecepcao(servidor, recebidos)).start();
	}

	void para() throws IOException {
		// servidor is still null when a test failed before calling inicia.
		if (servidor != null) {
			servidor.close();
		}
	}

	File arquivo(File pasta, String nome, byte[] conteudo) throws IOException {
		File arquivo = new File(pasta, nome);
		Files.write(arquivo.toPath(), conteudo);
		return arquivo;
	}

	File copia(String nome) {
		return new File(raiz, "copia/" + nome);
	}

	File protocolo(String nome) {
		return new File(raiz, "protocolo/" + nome);
	}
}
