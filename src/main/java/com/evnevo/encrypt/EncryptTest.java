/*
 * Round-trips a small JSON string through Encrypt and checks that the decrypted text matches the
 * source.
 */
package com.evnevo.encrypt;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class EncryptTest {
    @Test
    public void encryptAndDecrypt() {
        String sourceText = "{ \"lang\": \"en_US\"}";
        // Random salts change the ciphertext on every run, so only the round trip is compared.
        assertEquals(sourceText, doEncryptAndDecrypt(sourceText));
    }

    private String doEncryptAndDecrypt(String sourceText) {
        try {
            long currentTime = System.nanoTime();
            Encrypt encObj = new Encrypt();
            String encrypted = encObj.exeEncrypt(sourceText);
            currentTime = System.nanoTime();

            String decrypted = encObj.exeDecrypt(encrypted);
            currentTime = System.nanoTime();

            System.out.println("encrypted:" + encrypted + " decrypted: " + decrypted);

            return decrypted;
        } catch (Exception e) {
            e.printStackTrace();
            // fail throws AssertionError, so the null return below is never reached after an
            // exception.
            fail("Encryption or decryption threw: " + e);
        }

        return null;
    }

}
