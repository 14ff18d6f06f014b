/*
 * Maps each ALGORITMO constant to the matching CryptBase implementation, built from the given key,
 * and falls back to RC4 when no algorithm is given. The main method is a manual round trip: it
 * encrypts one fixed zip with each implementation and then decrypts the result, writing every
 * output beside the source.
 */
package br.com.lorrivik.odette.crypt;

import br.com.lorrivik.odette.crypt.files.AESEncrypter;
import br.com.lorrivik.odette.crypt.files.BlowfishCrypt;
import br.com.lorrivik.odette.crypt.files.CryptBase;
import br.com.lorrivik.odette.crypt.files.DESCrypt;
import br.com.lorrivik.odette.crypt.files.DESEde;
import br.com.lorrivik.odette.crypt.files.RC4Encryption;

import java.io.File;

public class CryptFactory {

    /**
     * Algoritmos suportados de criptografia de arquivos.
     */
    public static enum ALGORITMO {RC4, AES, DES, DES3, BLOWFISH};

    /**
     * Cria uma inst\u00e2ncia de criptografia de acordo com o algoritmo escolhido.
     * 
     * @param algoritmo
     * @param chave
     * @return
     * @throws Exception
     */
    public static CryptBase getCryptInstance(ALGORITMO algoritmo, String chave) throws Exception {

        // A null algorithm is treated as RC4 rather than rejected.
        if (algoritmo == null) {
            algoritmo = ALGORITMO.RC4;
        }

        if (algoritmo.equals(ALGORITMO.RC4)) {

            return new RC4Encryption(chave);

        } else if (algoritmo.equals(ALGORITMO.AES)) {

            return new AESEncrypter(chave);

        } else if (algoritmo.equals(ALGORITMO.DES)) {

            return new DESCrypt(chave);

        } else if (algoritmo.equals(ALGORITMO.BLOWFISH)) {

            return new BlowfishCrypt(chave);

        } else if (algoritmo.equals(ALGORITMO.DES3)) {

            return new DESEde(chave);

        }

        // All five enum constants have a branch above, so null comes back only if a constant is
        // added without one.
        return null;

    }

    public static void main(String[] args) throws Exception {

        final File file = new File("C:\\teste\\CRYPT\\teste.zip");
        // Outputs are formed by appending a suffix to this path without a separator, for example
        // teste + "rc4" gives testerc4, and its decryption testerc4.zip.
        final File out = new File("C:\\teste\\CRYPT\\teste");

        // RC4 //
        RC4Encryption rc4 = new RC4Encryption("chave");

        System.out.println("---RC4---");
        rc4.encrypt(file, new File(out.getAbsolutePath()+"rc4"));
        rc4.decrypt(new File(out.getAbsolutePath()+"rc4"), 
                new File(out.getAbsolutePath()+"rc4.zip"));

        // AES //
        System.out.println("---AES---");
        AESEncrypter aes = new AESEncrypter("1234567890123456");
        aes.encrypt(file, new File(out.getAbsolutePath()+"aes"));
        aes.decrypt(new File(out.getAbsolutePath()+"aes"), 
                new File(out.getAbsolutePath()+"aes.zip"));

        // PBEWithMD5AndDES //
        System.out.println("---PBEWithMD5AndDES---");
        DESCrypt des = new DESCrypt("chave");
        des.encrypt(file, new File(out.getAbsolutePath()+"pbewithmd5des"));
        des.decrypt(new File(out.getAbsolutePath()+"pbewithmd5des"), 
                new File(out.getAbsolutePath()+"pbewithmd5des.zip"));

        // Blowfish //
        System.out.println("--- Blowfish ---");
        BlowfishCrypt blow = new BlowfishCrypt("chave");        
        blow.encrypt(file, new File(out.getAbsolutePath()+"blowfish"));
        blow.decrypt(new File(out.getAbsolutePath()+"blowfish"), 
                new File(out.getAbsolutePath()+"blowfish.zip"));

        // DESEde //
        System.out.println("--- 3DES ---");
        DESEde ede = new DESEde("chave");        
        ede.encrypt(file, new File(out.getAbsolutePath()+"3des"));
        ede.decrypt(new File(out.getAbsolutePath()+"3des"), 
                new File(out.getAbsolutePath()+"3des.zip"));

    }

}
