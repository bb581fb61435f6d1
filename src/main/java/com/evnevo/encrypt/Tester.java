/*
 * Two JUnit tests without assertions: dd copies elements 1 to 5 of a six-item array, and tt prints
 * a 32-byte array decoded with the default charset.
 */
package com.evnevo.encrypt;

import java.util.Arrays;

import org.junit.Test;

public class Tester {
    @Test
    public void dd() {
        String[] strs = {"a", "b", "c", "d", "e", "f"};
        int length = strs.length;
        String[] copiedStrs = Arrays.copyOfRange(strs, 1, 6);
    }

    @Test
    public void tt() {
        // placeholder: supply the real 32-byte AES key
        byte[] bytes = new byte[32];
        System.out.println(new String(bytes).toString());
    }
}
