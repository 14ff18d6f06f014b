/*
 * Stand-in for the checksum type of the Jacksum library, which no registry serves. Only the
 * members this project calls; JacksumAPI hands out the instances.
 */
package jonelo.jacksum.algorithm;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractChecksum {

	public abstract void reset();

	public abstract void update(byte[] bytes, int offset, int length);

	/**
	 * The number for a checksum, lowercase hex for a message digest.
	 */
	public abstract Object getValue();

	public void update(byte[] bytes) {
		update(bytes, 0, bytes.length);
	}

	/**
	 * Feeds every byte of the file to the checksum and returns how many were read.
	 */
	public long readFile(String arquivo) throws IOException {
		long total = 0;
		byte[] buffer = new byte[65536];
		try (InputStream in = new FileInputStream(arquivo)) {
			int lidos;
			while ((lidos = in.read(buffer)) > -1) {
				update(buffer, 0, lidos);
				total += lidos;
			}
		}
		return total;
	}
}
