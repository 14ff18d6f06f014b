/*
 * Uploads one local file to a server over TCP, connecting directly or through a SOCKS proxy
 * configured in PropertyLoader. getInstance fills in the target and the EnvioRetorno, which
 * sendFile then reads and updates. sendFile checksums the file, opens a socket through
 * getSocketInstance and writes an encrypted header of "@SEP@"-separated fields ending in "|@%|".
 * It then reads back the offset to resume from and streams the rest of the file through RC4
 * encryption and optional GZIP. Finally it waits for an acknowledgement and optionally a protocol,
 * and close() releases the socket field on every exit path.
 */
package br.com.lorrivik.enviolite.exec;

import br.com.lorrivik.enviolite.PropertyLoader;
import br.com.lorrivik.enviolite.logger.Logger;
import br.com.lorrivik.odette.crypt.CryptFactory;
import br.com.lorrivik.odette.crypt.PasswordUtil;
import br.com.lorrivik.odette.crypt.files.CryptBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.CipherOutputStream;
import javax.net.SocketFactory;

import org.apache.commons.lang.StringUtils;

public final class FileSendingLite {

	private final static String empty = "";
	private final static String sep = "@SEP@";
	private final static String end = "|@%|";
	
	/**
	 * Shared by all instances and keyed by "host:port"; each address is resolved once when the
	 * InetSocketAddress is built and reused afterwards.
	 */
	private static HashMap<String, InetSocketAddress> cache = new HashMap<>();
	
	private String host;
	private String port;
	private String username;
	private Integer maximoBanda;
	
	private SocketPool socket = null;
	
	/**
	 * Used both as the socket send buffer size and as the largest chunk read from the file.
	 */
	private final static Integer PACKAGE_SIZE_FIX = 65536;
	
	private boolean ssl = false;
	private String sslCertificado;
	private String sslSenha;
	
	private EnvioRetorno retorno;
	
	/**
	 * For example, 200000 gives 65536, 5000 gives 5000 and 0 gives 1024, so the read buffer is
	 * never empty.
	 */
	public static Long getPackageSize(long length) {

		Integer buffer = PACKAGE_SIZE_FIX;
		
		if (length > buffer.intValue())
			return buffer.longValue();
		
		if (length==0)
			return 1024L;
		
		return length;
	}

	public static SocketPool getSocketInstance(String host, String port, Integer timeout) throws Exception {
		
		return getSocketInstance(host, port, timeout, false);
	}

	public static SocketPool getSocketInstance(String host, String port, Integer timeout, boolean retry) throws Exception {
		
		InetSocketAddress address = cache.get(host + ":" + port);
		if (address==null) {
			address = new InetSocketAddress(host, Integer.parseInt(port));
			cache.put(host + ":" + port, address);	
		}
		
		Socket socket = null;
		
		Proxy.Type proxyType = Proxy.Type.HTTP;
		
		// A null or unknown PROXYTYPE makes valueOf throw, and the HTTP default is kept, which
		// leads to a direct connection below.
		try {
			proxyType = Proxy.Type.valueOf( PropertyLoader.PROXYTYPE); // enum
		} catch (Exception e) { }
		
		// Only SOCKS with both host and port set goes through a proxy; every other type, HTTP
		// included, connects directly.
		if (proxyType==Proxy.Type.SOCKS &&
				StringUtils.isNotBlank(PropertyLoader.PROXYHOST) &&
				StringUtils.isNotBlank(PropertyLoader.PROXYPORT)) {
			
			// These are JVM-wide system properties, so they also affect other connections made
			// later in the process.
			System.setProperty("http.proxyHost", PropertyLoader.PROXYHOST);
			System.setProperty("http.proxyPort", PropertyLoader.PROXYPORT);
			
			System.setProperty("socks.proxyHost", PropertyLoader.PROXYHOST);
			System.setProperty("socks.proxyPort", PropertyLoader.PROXYPORT);
			
	        System.setProperty("socksProxyHost", PropertyLoader.PROXYHOST);
	        System.setProperty("socksProxyPort", PropertyLoader.PROXYPORT);
	        
	        if (StringUtils.isNotBlank(PropertyLoader.PROXYUSER) && StringUtils.isNotBlank(PropertyLoader.PROXYPASS)) {
	        	System.setProperty("java.net.socks.username", PropertyLoader.PROXYUSER);
	        	System.setProperty("java.net.socks.password", PropertyLoader.PROXYPASS);
	        	
	            // Authenticator.setDefault is process-wide as well.
	            Authenticator.setDefault(new ProxyAuth(PropertyLoader.PROXYUSER, PropertyLoader.PROXYPASS));
	        }
			
			Logger.log("Tentando Proxy "+PropertyLoader.PROXYHOST+" - "+PropertyLoader.PROXYPORT+" - "+PropertyLoader.PROXYTYPE+" - "+PropertyLoader.PROXYUSER);
			Proxy proxy_net = new Proxy(proxyType, new InetSocketAddress(PropertyLoader.PROXYHOST, Integer.parseInt(PropertyLoader.PROXYPORT)));
			socket = new Socket(proxy_net);
		} else {		
			socket = SocketFactory.getDefault().createSocket();
		}

		socket.setSendBufferSize(PACKAGE_SIZE_FIX);

		// The timeout is in seconds; 0 means no read or connect timeout, which sendFile passes for
		// very large files.
		socket.setSoTimeout(timeout*1000);

		socket.setTcpNoDelay(true);
		socket.setKeepAlive(true);
		
		// The connection is made only after the socket options above have been set.
		socket.connect(address, timeout*1000);
		
		SocketPool socks = new SocketPool();
		socks.setSocket(socket);
		
		return socks;
	}
	
	public static class ProxyAuth extends Authenticator	{
		private PasswordAuthentication auth;
		private ProxyAuth(String user, String password)	{
			// A null password becomes an empty char array instead of reaching toCharArray.
			auth = new PasswordAuthentication(user, password == null ? new char[]{} : password.toCharArray());
		}
		protected PasswordAuthentication getPasswordAuthentication() {
			return auth;
		}
	}
	
	public static FileSendingLite getInstance(String host, String port, String username, EnvioRetorno retorno) {

		FileSendingLite sending = new FileSendingLite();

		sending.host = host;
		sending.port = port;
		sending.username = username;
		sending.retorno = retorno;
		
		return sending;
	}

    /**
     * contadorTentativas needs at least two elements, because element 0 is overwritten with
     * element 1 once the socket connects.
     */
    public void sendFile(String password, String destName, String fileName, String dirServidor, String payload, String originalName, int[] contadorTentativas, String renomeio) throws Exception {

    	File arquivo = new File(fileName);

		BufferedInputStream in = null;
		BufferedOutputStream os = null;
		GZIPOutputStream zip = null;
		CipherOutputStream cipher = null;
    	
    	try {

			long length = arquivo.length();

			String timeout = "90";
			// Files over 1,000,000,000 bytes get "0", so their socket has no timeout.
			if (length > 1000000000)
				timeout = "0";

			// The checksum covers the whole file and uses the algorithm named in
			// PropertyLoader.CRC; an unknown name makes valueOf throw before any connection is
			// made.
			String crc = Integridade.checksum(Integridade.ALGORITMO.valueOf( PropertyLoader.CRC), arquivo.getAbsolutePath());

			InetAddress addr = IpUtil.getInetAddress();
			if (addr==null)
				addr = InetAddress.getLocalHost();
			
			// The protocol is sent before the upload socket is opened.
			ProtocolSender.sendProtocolTSE(arquivo, addr.getHostAddress(), crc, retorno.getDataenvio(), retorno.getFolder());

        	Integer PACKAGE_SIZE = getPackageSize(arquivo.length()).intValue();
        	
			socket = getSocketInstance(host, port, Integer.parseInt(timeout));

			contadorTentativas[0] = contadorTentativas[1];

			os = new BufferedOutputStream(socket.getSocket().getOutputStream());
			in = new BufferedInputStream(socket.getSocket().getInputStream());

			socket.setOut(os);
			socket.setIn(in);

			// The fields are positional and fixed in number; adding or removing one, including the
			// empty placeholders, shifts every field after it.
			StringBuilder pack = new StringBuilder();
			pack.append(destName);
			pack.append(sep);
			pack.append(username);
			pack.append(sep);
			pack.append(PasswordUtil.encrypt(password));
			pack.append(sep);
			pack.append(addr.getHostAddress());
			pack.append(sep);
			// The size in KB uses integer division, so 5000 bytes gives "4".
			if (length > 0)
				pack.append(String.valueOf(length / 1024));
			else
				pack.append("0");
			pack.append(sep);
			pack.append(String.valueOf(length));
			pack.append(sep);
			pack.append(crc);
			pack.append(sep);
			if (StringUtils.isNotBlank(dirServidor))
				pack.append(dirServidor);
			else
				pack.append(empty);
			pack.append(sep);
			pack.append(payload);
			pack.append(sep);
			pack.append(empty);
			pack.append(sep);
			pack.append(empty);
			pack.append(sep);
			pack.append(empty);
			pack.append(sep);
			pack.append(empty);
			pack.append(sep);
			pack.append("true");
			pack.append(sep);
			pack.append("false");
			pack.append(sep);
			pack.append(empty);
			pack.append(sep);
			pack.append(PropertyLoader.OS);
			pack.append(sep);
			pack.append("true");

			// Each optional field still writes its separator when it is empty, which keeps the
			// field count constant.
			if (StringUtils.isNotBlank(retorno.getVersao())) {
				pack.append(sep);
				pack.append(retorno.getVersao());
			} else {
				pack.append(sep);
				pack.append(empty);
			}

			if (StringUtils.isNotBlank(retorno.getOrigem())) {
				pack.append(sep);
				pack.append(retorno.getOrigem());
			} else {
				pack.append(sep);
				pack.append(empty);
			}

			if (StringUtils.isNotBlank(retorno.getTituloEleitor())) {
				pack.append(sep);
				pack.append(retorno.getTituloEleitor());
			} else {
				pack.append(sep);
				pack.append(empty);
			}
			
			if (retorno.getDataConfirmacao() != null) {
				pack.append(sep);
				pack.append(retorno.getDataConfirmacao().getTime());
			} else {
				pack.append(sep);
				pack.append(empty);
			}
			
			if (retorno.getCancelada() != null) {
				pack.append(sep);
				pack.append(retorno.getCancelada());
			} else {
				pack.append(sep);
				pack.append(empty);
			}
			
			if (StringUtils.isNotBlank(retorno.getNrRecibo())) {
				pack.append(sep);
				pack.append(retorno.getNrRecibo());
			} else {
				pack.append(sep);
				pack.append(empty);
			}
			
			if (retorno.getDataenvio() != null) {
				pack.append(sep);
				pack.append(retorno.getDataenvio().getTime());
			} else {
				pack.append(sep);
				pack.append(empty);
			}

			// Only the header text is encrypted; the "|@%|" terminator is appended in clear after
			// it.
			StringBuilder encripted = new StringBuilder(PasswordUtil.encrypt(pack.toString()));
			encripted.append(end);

			pack = null;

			os.write(encripted.toString().getBytes());
			os.flush();

			encripted = null;

			byte[] offset = new byte[1024];

			try {
				// A single read of up to 1024 bytes takes the server's reply; after an exception
				// it waits 300 ms and retries once, and a second failure propagates.
				in.read(offset);
			}
			catch (Exception e) {
				
				Thread.sleep(300);

				Logger.log("Erro na busca de offset de " + destName);
				Logger.logStackTrace(e);

				in.read(offset);
			}

			// The string covers the whole 1024-byte array, so unused trailing zero bytes remain
			// until trimmed; StringUtils.trim removes them, so "4096" followed by zeros becomes
			// "4096".
			String off = new String(offset);
			offset = null;

			// A reply that starts with "java.lang" is treated as server-side exception text.
			if (off != null && off.startsWith("java.lang")) {

				in.close();
				os.close();

				os = null;
				in = null;

				throw new Exception(off);
			}

			if (StringUtils.isBlank(off))
				off = "0";

			String retornotxt = StringUtils.trim(off);

			// A reply that is not numeric is stored on retorno as a TSEException before it is
			// thrown.
			if (StringUtils.isNotBlank(retornotxt) && !StringUtils.isNumeric(retornotxt)) {
				retorno.setException(new TSEException(retornotxt));
				throw retorno.getException();
			}

			// The offset is the number of bytes the server already holds; the upload resumes from
			// there.
			long restartOffset = Long.parseLong(StringUtils.trim(off));

			byte[] mybytearray = new byte[PACKAGE_SIZE];

			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(arquivo), PACKAGE_SIZE);

			boolean compress = PropertyLoader.COMPACT;
			boolean crypt = true;

			if (length > 0) {

				try {

					if (restartOffset > 0) {
						bis.skip(restartOffset);
					}

					int leitura = readBuffer(mybytearray, bis);

					if (compress) {
						zip = new GZIPOutputStream(os, PACKAGE_SIZE);
					}

					if (crypt) {
						// The cipher writes into the GZIP stream when compression is on, so data
						// is encrypted first and compressed afterwards.
						CryptBase base = CryptFactory.getCryptInstance(CryptFactory.ALGORITMO.RC4, "<RC4_KEY>");
						cipher = new CipherOutputStream((compress ? zip : os), base.getEncryptCipher());
					}

					// Progress starts at the resume offset so the listener sees absolute totals;
					// for example, offset 100000 plus a 65536 chunk reports 165536.
					long sum = restartOffset;

					while (leitura != -1) {

						if (leitura != -2) {

							byte[] buff = mybytearray;

							// A short read is copied into an exact-length array, so tam equals the
							// number of bytes actually read.
							if (leitura < mybytearray.length) {

								byte[] array = new byte[leitura];

								System.arraycopy(mybytearray, 0, array, 0, leitura);

								buff = array;
								array = null;
								mybytearray = null;
							}

							int tam = buff.length;
							if (crypt) {
								cipher.write(buff, 0, tam);
								cipher.flush();
							} else if (compress) {
								zip.write(buff, 0, tam);
								zip.flush();
							} else {
								os.write(buff, 0, tam);
								os.flush();
							}

							if (retorno.getListener() != null) {
								sum += tam;
								retorno.getListener().listen(arquivo, tam, length, sum);
							}

							buff = null;
						}

						// A fresh buffer is allocated on each pass because the previous one may
						// have been set to null above.
						mybytearray = new byte[PACKAGE_SIZE];
						leitura = readBuffer(mybytearray, bis);
					}

					if (crypt) {
						// finish writes the GZIP trailer without closing the socket stream
						// underneath, which is still needed for the acknowledgement.
						if (compress)
							zip.finish();
						cipher.flush();
					} else if (compress) {
						zip.finish();
						zip.flush();
					} else {
						os.flush();
					}
				}
				finally {
					bis.close();
				}

				boolean exigeProtocolo = PropertyLoader.EXIGE_PROTOCOLO;
				boolean excluiOrigem = PropertyLoader.EXCLUI_ORIGEM;

				if (!ssl && StringUtils.isBlank(sslCertificado))
				{
					boolean wait = true;
					int tries = 0;

					// Bytes are read one at a time until the text equals "fim" or "clr" or the
					// stream ends; any other text is thrown as an error.
					while (wait) {

						tries += 1;

						byte[] buf = new byte[1];
						int j = 0;

						StringBuilder strinbuf = new StringBuilder();

						try {
							while ((j = in.read(buf)) > -1) {
								strinbuf.append(new String(buf), 0, j);

								if ("fim".equals(strinbuf.toString()) || "clr".equals(strinbuf.toString()))
									break;
							}
						}
						catch (Exception e) {
							Logger.logStackTrace(e);
							throw e;
						}

						buf = null;

						String message = strinbuf.toString();

						if (StringUtils.isBlank(message)) {
							// An empty reply is tolerated once: the first gives tries 1 and keeps
							// waiting, and the second gives tries 2 and stops.
							wait = tries != 2;
						} else if ("fim".equals(message.trim()) || "clr".equals(message.trim())) {
							// "clr" keeps the loop waiting for another reply, while "fim" ends it.
							wait = "clr".equals(message.trim());
						} else {
							throw new Exception(message);
						}

						message = null;
						strinbuf = null;
					}
				}

				if (exigeProtocolo) {

					ProtocolSender.receiveProtocol(in, arquivo.getAbsolutePath(), retorno);
				}				

			} else {
				bis.close();
			}

			// Closing the outermost stream also closes the streams it wraps, down to the socket
			// output.
			if (crypt && cipher != null)
				cipher.close();
			else if (compress && zip != null)
				zip.close();
			else if (os != null)
				os.close();

			if ( in!=null )
				in.close();
			
			if (socket != null)
				socket.close();
			
			// Success clears any exception left on retorno by an earlier attempt.
			retorno.setException(null);

    	} catch (Exception e) {

			Logger.logStackTrace(e);
			
			// Whatever the server still sends is read until end of stream and stored on retorno as
			// a TSEException; errors in this step are only logged, so the original exception is
			// rethrown.
			try {
				if (in!=null) {
					Reader reader = new InputStreamReader(in);

					StringBuilder strinbuf = new StringBuilder();

					char[] buf = new char[1024];
					int j = 0;

					while ((j = reader.read(buf)) > -1) {
						strinbuf.append(buf, 0, j);
					}

					reader.close();

					final String message = strinbuf.toString();
					
					Logger.log(message);
					
					in.close();
					
					retorno.setException(new TSEException(message));
				}
			} catch (Exception ex2) {
				Logger.logStackTrace(ex2);
			}

			throw e;
        } finally {
			
			// This runs on every exit path; close() sets the field to null, so later calls do
			// nothing.
			close();
			
			arquivo = null;
			in = null;
			os = null;
			zip = null;
			cipher = null;
        }

	}

	public void close() {
		
		if ( socket!=null ) {
			socket.close();
			socket = null;
		}
		
	}
	
    /**
     * Returns the number of bytes read, or -1 at end of file, which ends the send loop.
     */
    public static int readBuffer(byte[] buffer, BufferedInputStream bis) throws Exception {
    	return bis.read(buffer);
    }
}
