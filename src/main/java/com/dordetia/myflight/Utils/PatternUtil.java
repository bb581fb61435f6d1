/*
 * Checks that a password is 8 to 36 characters long and mixes character classes. It must contain
 * uppercase letters, lowercase letters and digits, or two of those plus ASCII punctuation.
 * isPassword counts the classes with four private scanners, and each scanner returns false at once
 * on any character above 128.
 */
package com.dordetia.myflight.Utils;

/**
 * 密码格式校验工具类
 */

public class PatternUtil {
    public static boolean isPassword(String str) {
        // Both bounds are inclusive, so lengths of 8 and 36 pass.
        if(str.length()<8||str.length()>36){
            return false;
        }
        int i = 0;
            // Each helper rejects characters above 128. For example, "Pässword1" scores 0 here and
            // then fails the special-character check as well.
            if (isContainUpperLeter(str)) {
                i++;
            }
            if (isContainLowerLeter(str)) {
                i++;
            }
            if (isContaintNumber(str)) {
                i++;
            }
            // With uppercase, lowercase and digits all present, no special character is needed.
            // Otherwise a special character adds one, so only two classes plus a special reach 3:
            // "abcdefg1!" gives 2+1, which passes, while "abcdefgh!" gives 1+1, which fails.
            if (i != 3) {
                if (containSpecial(str)) {
                    i++;
                } else
                    return false;
            }
        if (i >= 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否包含特殊字符
     * @param str 要判断的字符串
     * @return
     */
    private static boolean containSpecial(String str){
        char[] chars = str.toCharArray();
        boolean hasSpecial = false;
        for(char c : chars){
            if(c < 0||c > 128){
                return false;
            }
            //特殊字符的符号
            String specialCharString = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
            int index = specialCharString.indexOf(String.valueOf(c));
            if(index != -1){
                hasSpecial = true;
            }
        }
       return hasSpecial;
    }



    /**
     * 判断是否包含小写
     *
     * @param str
     * @return
     */
    private static boolean isContainLowerLeter(String str) {
        boolean isUeOk = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < 0||c > 128) {
                return false;
            } else {
               if(Character.isLowerCase(c)){
                   isUeOk = true;
               }
            }
        }
        return isUeOk;
    }

    /**
     * 判断是否包含大写
     *
     * @param str
     * @return
     */
    private static boolean isContainUpperLeter(String str) {

        boolean isueOk = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < 0 ||c > 128) {
                return false;
            } else {
                if(Character.isUpperCase(c)){
                    isueOk = true;
                }
            }
        }
        return isueOk;
    }


    //判断是否含有数字
    private static boolean isContaintNumber(String str) {
        boolean isDigitOk = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < 0||c > 128) {
                return false;
            } else {
                if(c >='0' && c <= '9'){
                    isDigitOk = true;
                }

            }
        }
        return isDigitOk;
    }
}
