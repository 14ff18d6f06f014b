/*
 * Stand-in for the receiving server, which is not part of this project: a small working
 * replacement written from what FileSendingLite and ProtocolSender send and expect.
 *
 *     java -cp target/security-1.0-SNAPSHOT.jar servidor.ServidorRecepcao config.properties recebidos
 *
 * Reads SERVERPORT, SERVERUSER, SERVERPASSWORD, COMPACT and CRC once when it starts, serves one
 * connection after another and prints a line per transfer. For each one: the header up to "|@%|",
 * decoded with PasswordUtil and split on "@SEP@"; an error text for a wrong user or password, or
 * for a file that already exists when the payload lacks S=1; else the offset to resume from (the
 * length of "<name>.part"), the remaining bytes undone (gunzip when COMPACT, RC4 decrypt) and
 * appended to "<name>.part", which becomes "<name>" when complete; the checksum checked; "fim" and
 * a receipt starting with "10".
 */
package servidor;

import br.com.lorrivik.enviolite.PropertyLoader;
import br.com.lorrivik.enviolite.exec.Integridade;
import br.com.lorrivik.enviolite.exec.PayloadUtil;
import br.com.lorrivik.enviolite.exec.StringExporter;
import br.com.lorrivik.odette.crypt.CryptFactory;
import br.com.lorrivik.odette.crypt.PasswordUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.GZIPInputStream;

import javax.crypto.CipherInputStream;

import org.apache.commons.lang.StringUtils;

public class ServidorRecepcao implements Runnable {

	private static final String FIM_CABECALHO = "|@%|";

	private final ServerSocket servidor;
	private final File pasta;
	private final String usuario = PropertyLoader.SERVERUSER;
	private final String senha = PropertyLoader.SERVERPASSWORD;
	private final boolean compacta = PropertyLoader.COMPACT;
	private final Integridade.ALGORITMO crc = Integridade.ALGORITMO.valueOf(PropertyLoader.CRC);

	/**
	 * Takes its settings from PropertyLoader as they are now.
	 */
	public ServidorRecepcao(ServerSocket servidor, File pasta) {
		this.servidor = servidor;
		this.pasta = pasta;
		pasta.mkdirs();
	}

	public static void main(String[] args) throws Exception {
		PropertyLoader.load(args[0]);
		ServerSocket servidor = new ServerSocket(Integer.parseInt(PropertyLoader.SERVERPORT));
		ServidorRecepcao recepcao = new ServidorRecepcao(servidor, new File(args[1]));
		System.out.println("Recebendo na porta " + servidor.getLocalPort() + " em " + recepcao.pasta.getAbsolutePath());
		recepcao.run();
	}

	public void run() {
		while (!servidor.isClosed()) {
			try (Socket socket = servidor.accept()) {
				socket.setSoTimeout(120000);
				System.out.println(recebe(socket));
			} catch (Exception e) {
				if (!servidor.isClosed()) {
					e.printStackTrace(System.out);
				}
			}
		}
	}

	private String recebe(Socket socket) throws Exception {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		String[] campos = StringUtils.splitByWholeSeparatorPreserveAllTokens(PasswordUtil.decrypt(leCabecalho(in)), "@SEP@");
		String nome = campos[0];
		File destino = new File(pasta, nome);
		File parte = new File(pasta, nome + ".part");
		if (!StringUtils.equals(usuario, campos[1]) || !StringUtils.equals(senha, PasswordUtil.decrypt(campos[2]))) {
			return responde(socket, in, "Usuario ou senha invalidos", "Recusado " + nome + ": usuario ou senha invalidos");
		}
		if (destino.exists() && !"1".equals(PayloadUtil.decode(campos[8]).get("S"))) {
			return responde(socket, in, "Arquivo " + nome + " ja existe no destino", "Recusado " + nome + ": ja existe");
		}
		long offset = parte.length();
		OutputStream out = socket.getOutputStream();
		out.write(String.valueOf(offset).getBytes());
		out.flush();

		long restante = Long.parseLong(campos[5]) - offset;
		InputStream dados = new CipherInputStream(compacta ? new GZIPInputStream(in) : in,
				CryptFactory.getCryptInstance(CryptFactory.ALGORITMO.RC4, "<RC4_KEY>").getDecryptCipher());
		byte[] buffer = new byte[65536];
		try (FileOutputStream gravacao = new FileOutputStream(parte, true)) {
			while (restante > 0) {
				int lidos = dados.read(buffer, 0, (int) Math.min(buffer.length, restante));
				if (lidos < 0) {
					throw new EOFException("Conexao encerrada com " + restante + " bytes por receber de " + nome);
				}
				gravacao.write(buffer, 0, lidos);
				restante -= lidos;
			}
		}
		destino.delete();
		parte.renameTo(destino);

		String checksum = Integridade.checksum(crc, destino);
		if (!checksum.equals(campos[6])) {
			destino.delete();
			return responde(socket, in, StringExporter.CHECKSUM_NAO_CONFERE, "Recusado " + nome + ": checksum " + checksum + " difere de " + campos[6]);
		}
		return responde(socket, in, StringExporter.FIM + "10" + nome + ";" + destino.length() + ";" + checksum,
				"Recebido " + nome + " (" + destino.length() + " bytes, checksum " + checksum + ") a partir do byte " + offset);
	}

	private static String leCabecalho(InputStream in) throws Exception {
		ByteArrayOutputStream cabecalho = new ByteArrayOutputStream();
		while (!cabecalho.toString().endsWith(FIM_CABECALHO)) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException("Conexao encerrada antes do fim do cabecalho");
			}
			cabecalho.write(b);
		}
		String texto = cabecalho.toString();
		return texto.substring(0, texto.length() - FIM_CABECALHO.length());
	}

	/**
	 * Sends the reply and ends the output, then reads what the client still sends until it
	 * closes, so that unread bytes never reset the connection before the reply is read.
	 */
	private static String responde(Socket socket, InputStream in, String resposta, String linha) throws Exception {
		socket.getOutputStream().write(resposta.getBytes());
		socket.getOutputStream().flush();
		socket.shutdownOutput();
		while (in.read() > -1) {
		}
		return linha;
	}
}
