/*
 * Computes file checksums as strings through Jacksum, with the algorithm picked from the ALGORITMO
 * enum. Each constant's name, lowercased, is its Jacksum algorithm id. The exceptions are TAMANHO,
 * which returns the file size without reading the file, and the two tree-hash constants, which are
 * mapped to Jacksum's "tree:" ids. Files above 1,000,000 bytes go through a class-locked method,
 * so only one large checksum runs at a time; smaller files are hashed without the lock. The public
 * busy flag is set while a checksum runs and cleared when it ends.
 */
package br.com.lorrivik.enviolite.exec;

import java.io.File;

import jonelo.jacksum.JacksumAPI;
import jonelo.jacksum.algorithm.AbstractChecksum;

public final class Integridade {

    public static final String DISABLED = "Desabilitado";
    /**
     * Set to true at the start of every checksum(ALGORITMO, File) call and back to false in that
     * method's finally block.
     */
    public static boolean busy = false;

    /**
     * The constant names matter here. checksum lowercases name() to ask Jacksum for the algorithm,
     * so renaming a constant changes or breaks the lookup; for example, CRC32_BZIP2 becomes
     * crc32_bzip2. toString only supplies the label shown to users.
     */
    public enum ALGORITMO {

        /**
         * Handled in checksum without Jacksum: the result is the file length in bytes.
         */
        TAMANHO() {

            public String toString() {
                return "Somente tamanho do arquivo";
            }
        },
        ADLER32() {

            public String toString() {
                return "Adler 32";
            }
        },
        CKSUM() {

            public String toString() {
                return "cksum (Unix)";
            }
        },
        CRC16() {

            public String toString() {
                return "CRC-16 (LHA/ARC)";
            }
        },
        CRC24() {

            public String toString() {
                return "CRC-24 (Open PGP)";
            }
        },
        CRC32() {

            public String toString() {
                return "CRC-32 (FCS-32)";
            }
        },
        CRC32_BZIP2() {

            public String toString() {
                return "CRC-32 (BZIP2)";
            }
        },
        CRC32_MPEG2() {

            public String toString() {
                return "CRC-32 (MPEG-2)";
            }
        },
        CRC64() {

            public String toString() {
                return "CRC-64 (ISO 3309)";
            }
        },
        CRC8() {

            public String toString() {
                return "CRC-8 (FLAC)";
            }
        },
        ED2K() {

            public String toString() {
                return "ed2k";
            }
        },
        ELF() {

            public String toString() {
                return "Elf";
            }
        },
        FCS16() {

            public String toString() {
                return "FCS-16";
            }
        },
        GOST() {

            public String toString() {
                return "GOST (R 34.11-94)";
            }
        },
        HAS160() {

            public String toString() {
                return "HAS-160";
            }
        },
        HAVAL_128_3() {

            public String toString() {
                return "HAVAL 128 (3 rounds)";
            }
        },
        HAVAL_128_4() {

            public String toString() {
                return "HAVAL 128 (4 rounds)";
            }
        },
        HAVAL_128_5() {

            public String toString() {
                return "HAVAL 128 (5 rounds)";
            }
        },
        HAVAL_160_3() {

            public String toString() {
                return "HAVAL 160 (3 rounds)";
            }
        },
        HAVAL_160_4() {

            public String toString() {
                return "HAVAL 160 (4 rounds)";
            }
        },
        HAVAL_160_5() {

            public String toString() {
                return "HAVAL 160 (5 rounds)";
            }
        },
        HAVAL_192_3() {

            public String toString() {
                return "HAVAL 192 (3 rounds)";
            }
        },
        HAVAL_192_4() {

            public String toString() {
                return "HAVAL 192 (4 rounds)";
            }
        },
        HAVAL_192_5() {

            public String toString() {
                return "HAVAL 192 (5 rounds)";
            }
        },
        HAVAL_224_3() {

            public String toString() {
                return "HAVAL 224 (3 rounds)";
            }
        },
        HAVAL_224_4() {

            public String toString() {
                return "HAVAL 224 (4 rounds)";
            }
        },
        HAVAL_224_5() {

            public String toString() {
                return "HAVAL 224 (5 rounds)";
            }
        },
        HAVAL_256_3() {

            public String toString() {
                return "HAVAL 256 (3 rounds)";
            }
        },
        HAVAL_256_4() {

            public String toString() {
                return "HAVAL 256 (4 rounds)";
            }
        },
        HAVAL_256_5() {

            public String toString() {
                return "HAVAL 256 (5 rounds)";
            }
        },
        MD2() {

            public String toString() {
                return "MD2";
            }
        },
        MD4() {

            public String toString() {
                return "MD4";
            }
        },
        MD5() {

            public String toString() {
                return "MD5";
            }
        },
        RIPEMD128() {

            public String toString() {
                return "RIPEMD-128";
            }
        },
        RIPEMD160() {

            public String toString() {
                return "RIPEMD-160";
            }
        },
        RIPEMD256() {

            public String toString() {
                return "RIPEMD-256";
            }
        },
        RIPEMD320() {

            public String toString() {
                return "RIPEMD-320";
            }
        },
        SHA0() {

            public String toString() {
                return "SHA-0";
            }
        },
        SHA1() {

            public String toString() {
                return "SHA-1 (SHA-160)";
            }
        },
        SHA224() {

            public String toString() {
                return "SHA-2 (SHA-224)";
            }
        },
        SHA256() {

            public String toString() {
                return "SHA-2 (SHA-256)";
            }
        },
        SHA384() {

            public String toString() {
                return "SHA-2 (SHA-384)";
            }
        },
        SHA512() {

            public String toString() {
                return "SHA-2 (SHA-512)";
            }
        },
        SUM16() {

            public String toString() {
                return "sum 16";
            }
        },
        SUM24() {

            public String toString() {
                return "sum 24";
            }
        },
        SUM32() {

            public String toString() {
                return "sum 32";
            }
        },
        SUM8() {

            public String toString() {
                return "sum 8";
            }
        },
        SUMBSD() {

            public String toString() {
                return "sum (BSD Unix)";
            }
        },
        SUMSYSV() {

            public String toString() {
                return "sum (System V Unix)";
            }
        },
        TIGER() {

            public String toString() {
                return "Tiger (Tiger/192)";
            }
        },
        TIGER128() {

            public String toString() {
                return "Tiger/128";
            }
        },
        TIGER160() {

            public String toString() {
                return "Tiger/160";
            }
        },
        TIGER2() {

            public String toString() {
                return "Tiger2";
            }
        },
        /**
         * Its name() is not a Jacksum id, so checksum replaces it with tree:tiger.
         */
        TREE_TIGER() {

            public String toString() {
                return "Tiger Tree Hash";
            }
        },
        /**
         * Its name() is not a Jacksum id, so checksum replaces it with tree:tiger2.
         */
        TREE_TIGER2() {

            public String toString() {
                return "Tiger2 Tree Hash";
            }
        },
        WHIRLPOOL0() {

            public String toString() {
                return "Whirlpool-0";
            }
        },
        WHIRLPOOL1() {

            public String toString() {
                return "Whirlpool-1";
            }
        },
        WHIRLPOOL2() {

            public String toString() {
                return "Whirlpool";
            }
        },
        XOR8() {

            public String toString() {
                return "XOR 8";
            }
        }
    }

    /**
     * Timing run that computes every algorithm over one fixed local file and prints each result
     * and the milliseconds it took.
     */
    public static void main(String[] args) throws Exception {
        File file = new File("c:\\downloads\\pjpridepetdetectivedownload.exe");
        for (ALGORITMO algo : ALGORITMO.values()) {
            long start = System.currentTimeMillis();
            System.out.println(checksum(algo, file.getAbsolutePath()));
            long end = System.currentTimeMillis();
            System.out.println(algo + " = " + (end - start));
        }
    }

    /**
     * Uses ADLER32 when no algorithm is given.
     */
    public static String checksum(String s) throws Exception {
        return checksum(ALGORITMO.ADLER32, s);
    }

    /**
     * Picks the locked path for files over 1,000,000 bytes. A 2,000,000-byte file waits for the
     * class lock, while a 500,000-byte file runs at once. A missing file has length 0 and takes
     * the unlocked path.
     */
    public static String checksum(ALGORITMO algoritmo, String s) throws Exception {
        File file = new File(s);
        if (file.length() > 1000000) {
            return checksumSynchronized(algoritmo, file);
        } else {
            return checksum(algoritmo, file);
        }
    }

    /**
     * A static synchronized method locks on the Integridade class, so calls through here run one
     * after another.
     */
    public static synchronized String checksumSynchronized(ALGORITMO algoritmo, File file) throws Exception {
        return checksum(algoritmo, file);
    }

    /**
     * A null algorithm falls back to ADLER32. reset is called before reading so the engine starts
     * from its initial state, and called again after the value is taken.
     */
    public static String checksum(ALGORITMO algoritmo, File file) throws Exception {
        busy = true;
        try {
            if (algoritmo == null) {
                algoritmo = ALGORITMO.ADLER32;
            }
            if (algoritmo.equals(ALGORITMO.TAMANHO)) {
                return String.valueOf(file.length());
            }
            String name = algoritmo.name();
            // The two tree-hash constants need Jacksum ids with a colon, which an enum name cannot
            // contain.
            if (algoritmo.equals(ALGORITMO.TREE_TIGER)) {
                name = "TREE:TIGER";
            } else if (algoritmo.equals(ALGORITMO.TREE_TIGER2)) {
                name = "TREE:TIGER2";
            }
            AbstractChecksum checksum = JacksumAPI.getChecksumInstance(name.toLowerCase());
            checksum.reset();
            checksum.readFile(file.getAbsolutePath());
            // The result of getValue is turned into text with String.valueOf.
            String value = String.valueOf(checksum.getValue());
            checksum.reset();
            checksum = null;
            return value;
        } finally {
            // busy is cleared even when reading the file throws.
            busy = false;
        }
    }

    /**
     * Always computes CRC-32 over the given bytes, whatever algorithm is chosen elsewhere, and
     * does not touch busy.
     */
    public static String getChecksumBytes(byte[] bytes) throws Exception {
        AbstractChecksum checksum = JacksumAPI.getChecksumInstance("crc-32");
        checksum.reset();
        // provide the buffer to the engine
        checksum.update(bytes);
        return String.valueOf(checksum.getValue());
    }
}
