/*
 * Encrypts text in two layers and reverses them. exeEncrypt takes the UTF-8 bytes, wraps every
 * 10-byte chunk in 3-byte random salts via encryptLevel2, runs AES/CBC/PKCS5Padding from
 * getSecretKey and Base64-encodes the result. exeDecrypt Base64-decodes, decrypts with the same
 * key and IV, then strips the salts with removeLvl2Salt. The chunk size of 10 and the salt length
 * of 3 must match in both directions, or the plaintext comes back scrambled.
 */
package com.evnevo.encrypt;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jodd.util.Base64;

public class Encrypt {
    /**
     * Builds a new Cipher on every call with the same key and a fixed 16-byte IV, which is what
     * lets exeDecrypt undo exeEncrypt.
     */
    private Cipher getSecretKey(int mode) throws Exception {
        // placeholder: supply the real 32-byte AES key
        byte[] bytes = new byte[32];
        SecretKeySpec skeySpec = new SecretKeySpec(bytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(new byte[16]);
        cipher.init(mode, skeySpec, ivSpec);
        return cipher;
    }

    public String exeEncrypt(String data) throws Exception {
        Cipher cipher = this.getSecretKey(Cipher.ENCRYPT_MODE);

        byte[] encrypted = cipher.doFinal(this.encryptLevel2(data.getBytes(Charset.forName("UTF-8"))));
        return Base64.encode(encrypted);
    }

    /**
     * Lays out the bytes as salt, chunk, salt, chunk, ..., salt. For 25 bytes, dev10Int is 2 and
     * mod10Int is 5, so arrayCap is 7 and the output is 3+10+3+10+3+5+3 = 37 bytes. Input under 10
     * bytes, including empty input, becomes salt+data+salt.
     */
    private byte[] encryptLevel2(byte[] data) {
        int sepLength = 10;
        int mod10Int = data.length % sepLength;
        int dev10Int = data.length / sepLength;
        int arrayCap = dev10Int * 2 + 1;
        arrayCap += (mod10Int > 0 ? 2 : 0);

        byte[][] arr = new byte[arrayCap][];

        if (dev10Int > 0) {
            int arrayIndex = 0;
            int startPos = 0;
            arr[arrayIndex++] = this.generateRandomBytes(3); // prefix

            for (int count = 0; count < dev10Int; count++) {
                int endPos = startPos + sepLength;

                arr[arrayIndex++] = Arrays.copyOfRange(data, startPos, endPos);
                arr[arrayIndex++] = this.generateRandomBytes(3);

                startPos = endPos;
            }

            if (mod10Int != 0) {
                arr[arrayIndex++] = Arrays.copyOfRange(data, startPos, data.length);
                arr[arrayIndex++] = this.generateRandomBytes(3);
            }
        } else {
            return this.consolidateByteArray(this.generateRandomBytes(3), data, this.generateRandomBytes(3));
        }

        return this.consolidateByteArray(arr);
    }

    /**
     * Concatenates the arrays in argument order; with no arguments it returns null, and
     * zero-length arrays add nothing.
     */
    private byte[] consolidateByteArray(byte[]... bytes) {
        byte[] result = null;

        if (bytes.length > 0) {
            int totalSize = 0;

            for (byte[] b : bytes) {
                totalSize += b.length;
            }

            result = new byte[totalSize];

            int dstPos = 0;
            for (byte[] b : bytes) {
                if (b.length > 0) {
                    System.arraycopy(b, 0, result, dstPos, b.length);
                    dstPos += b.length;
                }
            }
        }

        return result;
    }

    public String exeDecrypt(String data) throws Exception {
        Cipher cipher = this.getSecretKey(Cipher.DECRYPT_MODE);

        byte[] decrypted = cipher.doFinal(Base64.decode(data));
        decrypted = this.removeLvl2Salt(decrypted);
        return new String(decrypted, Charset.forName("UTF-8"));
    }

    /**
     * Drops the trailing salt, then repeatedly skips 3 salt bytes and keeps up to 10. Tracing 37
     * bytes: 34 remain, keep [3,13) leaving 21, keep [3,13) leaving 8, then keep [3,8), which
     * gives 25 bytes.
     */
    private byte[] removeLvl2Salt(byte[] data) {
        int length = 3;
        int chunkSize = 10;

        byte[] decData = Arrays.copyOfRange(data, 0, data.length - length);
        byte[] chunk;
        byte[] result = null;
        int dataLength = 0;
        if (decData.length > 0) {
            result = new byte[0];
            dataLength = decData.length;

            do {
                // get leading 3 and tails 3 bytes away from extracted chunk
                chunk = Arrays.copyOfRange(decData, length, (chunkSize + length) < dataLength ? (chunkSize + length) : dataLength);

                result = this.consolidateByteArray(result, chunk);

                if ((chunkSize + length) < dataLength) {
                    decData = Arrays.copyOfRange(decData, chunkSize + length, dataLength);
                } else {
                    decData = new byte[0];
                }

                dataLength = decData.length;
            } while (dataLength > 0);

            return result;
        }
        return null;
    }

    /**
     * Each call makes a new SecureRandom, so the salts differ between runs and equal plaintexts
     * give different ciphertexts.
     */
    private byte[] generateRandomBytes(int length) {
        byte[] b = new byte[length];
        Random random = new SecureRandom();
        random.nextBytes(b);
        return b;
    }
}
