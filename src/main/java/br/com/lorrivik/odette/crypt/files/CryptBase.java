/*
 * Holds an encryption and a decryption Cipher set through init, and uses them on byte arrays,
 * streams and files. File methods create missing files, turn a directory output into a file named
 * after the input, open streams and hand them to the stream methods, which copy through
 * CipherOutputStream or CipherInputStream. Subclasses must call init before any other method,
 * since every operation reads the two fields directly. Failures are logged or printed and not
 * thrown, so file and stream callers get no exception, and byte-array callers get null.
 */
package br.com.lorrivik.odette.crypt.files;

import br.com.lorrivik.enviolite.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.apache.commons.io.IOUtils;

public class CryptBase {

	private Cipher ecipher = null;
	private Cipher dcipher = null;

	/**
	 * Subclasses pass the same instances they keep themselves, so every method on an object shares
	 * one cipher state.
	 */
	public void init(Cipher ecipher, Cipher dcipher) {
		this.ecipher = ecipher;
		this.dcipher = dcipher;
	}

	public Cipher getEncryptCipher() {
		return ecipher;
	}

	public Cipher getDecryptCipher() {
		return dcipher;
	}

	/**
	 * Descriptgraphar o conteudo do entry
	 */
	public void decrypt(File in, File out) {
		FileInputStream sin = null;
		FileOutputStream sout = null;

		try {

			// A missing input is created empty and processed as zero bytes.
			if (!in.exists()) {
				in.createNewFile();
			}

			// Example: in /data/a.txt with out /tmp, an existing directory, writes to /tmp/a.txt;
			// a missing out is created as a plain file, which needs its parent directory to exist.
			if (!out.exists() || out.isDirectory()) {
				if (out.isDirectory()) {
					out.mkdirs();
					out = new File(out.getAbsolutePath() + File.separator + in.getName());
					if (!out.exists()) {
						out.createNewFile();
					}
				} else {
					out.createNewFile();
				}

			}

			sin = new FileInputStream(in);
			sout = new FileOutputStream(out);

			decrypt(sin,sout);
			// sin is closed here and again quietly in finally; sout was already closed by the
			// stream method.
			sin.close();
			
		} catch (Exception e) {
			// Errors are logged and not rethrown, so the caller gets no exception.
			Logger.logStackTrace(e);
		} finally {
			IOUtils.closeQuietly(sin);
			IOUtils.closeQuietly(sout);
		}

	}

	/**
	 * Cryptografar o conteudo do entry
	 */
	public void encrypt(File in, File out) {
		FileInputStream sin = null;
		FileOutputStream sout = null;

		try {
			if (!in.exists()) {
				in.createNewFile();
			}

			if (!out.exists() || out.isDirectory()) {
				if (out.isDirectory()) {
					out.mkdirs();
					out = new File(out.getAbsolutePath() + File.separator + in.getName());
					if (!out.exists()) {
						out.createNewFile();
					}
				} else {
					out.createNewFile();
				}

			}

			sin = new FileInputStream(in);
			sout = new FileOutputStream(out);

			// Passing the file length lets the stream method size its buffer to a small file.
			encrypt(sin,sout,in.length());
			sin.close();
		} catch (Exception e) {
			Logger.logStackTrace(e);
		} finally {
			IOUtils.closeQuietly(sin);
			IOUtils.closeQuietly(sout);
		}
	}

	public byte[] decrypt(byte[] toDecrypt) {

		try {
			byte[] buf = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			CipherOutputStream cOut = new CipherOutputStream(out, dcipher);
			ByteArrayInputStream in = new ByteArrayInputStream(toDecrypt);
			int numRead = 0;
			while ((numRead = in.read(buf)) >= 0) {
				cOut.write(buf, 0, numRead);
			}
			cOut.flush();
			// Closing runs doFinal, which emits the last block and resets the cipher so the next
			// call starts clean; any exception makes the method log and return null.
			cOut.close();
			return out.toByteArray();
		} catch (Exception ex) {
			Logger.logStackTrace(ex);
			return null;
		}
	}

	public byte[] encrypt(byte[] toEncrypt) {
		try {
			byte[] buf = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			CipherOutputStream cOut = new CipherOutputStream(out, ecipher);
			ByteArrayInputStream in = new ByteArrayInputStream(toEncrypt);
			int numRead = 0;
			while ((numRead = in.read(buf)) >= 0) {
				cOut.write(buf, 0, numRead);
			}
			cOut.flush();
			cOut.close();
			return out.toByteArray();
		} catch (Exception ex) {
			Logger.logStackTrace(ex);
			return null;
		}
	}

	public void encrypt(InputStream in, OutputStream out, long length) {

		CipherOutputStream ciph= null;
		try {
			int numRead = 0;

			// The length > 0 test matters: a zero-length buffer makes read return 0 forever, so
			// the loop would never end; 300 gives a 300-byte buffer, while 0 or 5000 gives 1024.
			byte[] buf = null;

			// Buffer sized to the input when it is smaller than 1024 bytes
			if (length > 0 && length < 1024) {
				buf = new byte[(int) length];
			} else {
				buf = new byte[1024];
			}

			// Bytes written to ciph will be encrypted
			ciph = new CipherOutputStream(out, ecipher);

			while ((numRead = in.read(buf)) >= 0) {
				ciph.write(buf, 0, numRead);
			}

			ciph.flush();
			ciph.close();

		} catch (IOException e) {
			// On IOException the trace goes to standard output, and finally still closes ciph,
			// which also closes out.
			e.printStackTrace(System.out);
		}finally{
			IOUtils.closeQuietly(ciph);
		}

	}
	
	public void decrypt(InputStream in, OutputStream out) {
        try {
            // Bytes read from in will be decrypted
            
                                    byte [] buf = new byte[1024];
	            in = new CipherInputStream(in, dcipher);

	            
	            int numRead = 0;
	            while ((numRead = in.read(buf)) >= 0) {
	                out.write(buf, 0, numRead);
    
	                
	            }
	            out.flush();
	            out.close();
        } catch (IOException e) {
           e.printStackTrace(System.out);
        }
    }
}
