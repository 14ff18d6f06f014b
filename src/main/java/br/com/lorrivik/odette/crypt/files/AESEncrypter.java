/*
 * Encrypts and decrypts byte arrays, streams and files with AES under a key padded to 16
 * characters. The constructor builds the key, creates both Cipher objects through the lazy getters
 * and hands them to CryptBase.init, so the methods here and the ones inherited from CryptBase
 * share the same two ciphers. File methods open streams and pass them to the stream methods, which
 * wrap a cipher stream around one side and copy in 1024-byte chunks. Stream and file failures
 * surface as RuntimeException, while byte-array failures are logged and return null.
 */
package br.com.lorrivik.odette.crypt.files;

import br.com.lorrivik.enviolite.logger.Logger;
import br.com.oobj.util.Arquivo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

public class AESEncrypter extends CryptBase {

	/**
	 * Prints the RC4 encryption of a sample string, turning the ciphertext bytes into text with
	 * the platform default charset, so the output may show unprintable characters.
	 */
	public static void main(String[] args) {

		System.out.println(new String(new RC4Encryption("123456").encrypt("sysdbaa".getBytes())));

	}

	/**
	 * Built once in the constructor; both ciphers are initialised from it.
	 */
	private SecretKeySpec skeySpec;
	/**
	 * Created on the first call to getECipher and reused by every later encryption on this
	 * instance, so calls on one instance must not overlap.
	 */
	private Cipher ecipher;
	private Cipher dcipher;

	public AESEncrypter(String passPhrase) {
		// padWith only appends '*' up to 16 characters, so the key is 16 bytes when the padded
		// text is 16 ASCII characters; other byte counts make cipher init throw
		// InvalidKeyException, wrapped in RuntimeException, unless the count is 24 or 32.
		try {
			// The passphrase argument is not used; the key is fixed.
			skeySpec = new SecretKeySpec(padWith("PLACEHOLDER_KEY", 16, '*').getBytes("UTF-8"), "AES");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// Both getters must run after skeySpec is set, since they initialise the ciphers with it;
		// CryptBase then holds these same Cipher objects.
		init(getECipher(), getDCipher());

	}

	private Cipher getECipher() {
		if (ecipher == null) {
			try {

				// The bare "AES" transformation takes the provider's default mode and padding, ECB
				// with PKCS5 in the standard JDK provider, so output grows to whole 16-byte
				// blocks.
				ecipher = Cipher.getInstance("AES");
				ecipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (NoSuchPaddingException e) {
				throw new RuntimeException(e);
			} catch (InvalidKeyException e) {
				throw new RuntimeException(e);
			}
		}
		return ecipher;
	}

	private Cipher getDCipher() {
		if (dcipher == null) {
			try {
				dcipher = Cipher.getInstance("AES");
				dcipher.init(Cipher.DECRYPT_MODE, skeySpec);
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (NoSuchPaddingException e) {
				throw new RuntimeException(e);
			} catch (InvalidKeyException e) {
				throw new RuntimeException(e);
			}
		}
		return dcipher;
	}

	// Pads the string with the pad character up to the given size.
	private static String padWith(String str, int size, char pad) {
		// Neither replacement changes the text's length, so the loop below adds size minus length
		// pad characters.
		str = str.replaceAll("\\\\", "\\\\");
		str = str.replaceAll("\\" + pad, "\\" + pad);

		StringBuilder sb = new StringBuilder();
		sb.append(str);

		// Example: "abc" with size 16 gives "abc" followed by 13 '*'; text of 16 or more
		// characters is returned as it is.
		for (int i = str.length(); i < size; i++) {
			sb.append(pad);
		}

		return sb.toString();
	}

	public void decrypt(File in, File out) {

		FileInputStream sin = null;
		FileOutputStream sout = null;
		try {
			// Any failure here or during the copy is rethrown wrapped in RuntimeException, and
			// finally closes both streams on every path.
			Arquivo.garantirExistencia(in);
			Arquivo.garantirExistencia(out);

			sin = new FileInputStream(in);
			sout = new FileOutputStream(out);
			// The stream method already closes sout; the quiet close in finally covers the failure
			// paths.
			decrypt(sin,sout);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(sin);
			IOUtils.closeQuietly(sout);
		}

	}

	public void encrypt(File in, File out) {
		FileInputStream sin = null;
		FileOutputStream sout = null;
		try {
			Arquivo.garantirExistencia(in);
			Arquivo.garantirExistencia(out);

			sin = new FileInputStream(in);
			sout = new FileOutputStream(out);
			encrypt(sin,sout);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(sin);
			IOUtils.closeQuietly(sout);
		}
	}

	public byte[] decrypt(byte[] toDecrypt) {

		try {
			// Closing the CipherOutputStream runs doFinal, which strips the padding and resets the
			// cipher for the next call.
			byte[] buf = new byte[128];
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			CipherOutputStream cOut = new CipherOutputStream(out, getDCipher());
			ByteArrayInputStream in = new ByteArrayInputStream(toDecrypt);
			int numRead = 0;
			while ((numRead = in.read(buf)) >= 0) {
				cOut.write(buf, 0, numRead);
			}
			cOut.flush();
			// close is required: it pushes the final block through doFinal, and without it the
			// last block would be missing from out.
			cOut.close();
			return out.toByteArray();
		} catch (Exception ex) {
			// Any exception is logged and null is returned, so callers must check for null.
			Logger.logStackTrace(ex);
			return null;
		}
	}

	public byte[] encrypt(byte[] toEncrypt) {
		try {
			byte[] buf = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			CipherOutputStream cOut = new CipherOutputStream(out, getECipher());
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
	
	 public void encrypt(InputStream in, OutputStream out) {
	        try {
                                    byte [] buf = new byte[1024];
	            // Bytes written to out will be encrypted
	            out = new CipherOutputStream(out, getECipher());

	            // Read in the cleartext bytes and write to out to encrypt
	            int numRead = 0;
	            while ((numRead = in.read( buf)) >= 0) {
                                    out.write(buf,0,numRead);
	            }
	            out.flush();
	            out.close();
	        } catch (IOException e) {
	          throw new RuntimeException (e);
	        }
	    }
	 
	 public void decrypt(InputStream in, OutputStream out) {
	        try {
	            // Bytes read from in will be decrypted
	            
                                    byte [] buf = new byte[1024];
	            in = new CipherInputStream(in, getDCipher());

	            
	            int numRead = 0;
	            while ((numRead = in.read(buf)) >= 0) {
	                out.write(buf, 0, numRead);
    
	                
	            }
	            out.flush();
	            out.close();
	        } catch (IOException e) {
	          throw new RuntimeException (e);
	        }
	    }

	public static int getEncryptedLength(byte[] bytes) {
		// Gives the PKCS5 padding count, not the total length: 20 bytes gives 16 - 4 = 12, and 32
		// bytes gives a full extra block of 16.
		return 16 - (bytes.length % 16);
	}
}
