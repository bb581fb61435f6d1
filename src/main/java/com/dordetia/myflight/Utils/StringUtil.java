/*
 * Declares StringUtil as a class with no members.
 */
package com.dordetia.myflight.Utils;

public class StringUtil {
}
