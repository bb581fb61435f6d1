/*
 * Classifies names by their first character and orders brand entries by that class. getNameType
 * tests the first character with specialSymbols, isNumeric and isChineseChar in turn and returns
 * codes 1 to 4. brandSort puts entries in that order by their letterType, then by name within each
 * class. getSpelling returns a lowercase spelling from the supplied parser, and only for names
 * that start with a Chinese character.
 */
package com.dordetia.myflight.Utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrandsCompareHelper {

    /**
     * Exchange sort in O(n²): for each slot i, every later entry is compared with whatever is in
     * slot i and swapped in when it belongs earlier. The order is letterType 1, then 2, then 3,
     * then all other values; types 1, 2 and 4 compare names ignoring case, and type 3 compares
     * them case-sensitively. The input list is cleared and a new list is returned, so callers must
     * use the result, and the input must support clear.
     */
    public static ArrayList<BrandsObject.Brands> brandSort(List<BrandsObject.Brands> list) {

        int n = list.size();

        BrandsObject.Brands[] _cList = new BrandsObject.Brands[n];


        for (int i = 0; i < n; i++) {
            _cList[i] = list.get(i);
        }

        BrandsObject.Brands c1 = null;
        BrandsObject.Brands c2 = null;
        BrandsObject.Brands swap = null;
        // Example with names "b" (4), "1a" (2) and "#x" (1). At i=0, "1a" displaces "b", then "#x"
        // displaces "1a", giving "#x","b","1a". At i=1, "1a" displaces "b", ending with
        // "#x","1a","b".
        for (int i = 0; i < n - 1; i++) {
            c1 = _cList[i];
            for (int j = i + 1; j < n; j++) {
                c2 = _cList[j];
                if (c1.letterType == 1) {
                    if (c2.letterType == 1 && c1.name.compareToIgnoreCase(c2.name) >= 1) {
                        swap = c1;
                        _cList[i] = c2;
                        _cList[j] = swap;
                        // c1 is reset after each swap so that later values of j are compared with
                        // the new entry in slot i.
                        c1 = c2;
                    }
                } else if (c1.letterType == 2) {
                    if (c2.letterType == 2) {
                        // For digit names the first characters decide the order, and the full
                        // case-insensitive comparison runs only on a tie. charAt(0) needs these
                        // names to be non-empty.
                        char sourceItem = c1.name.charAt(0);
                        char targetItem = c2.name.charAt(0);
                        if (sourceItem - targetItem > 0) {
                            swap = c1;
                            _cList[i] = c2;
                            _cList[j] = swap;
                            c1 = c2;
                        } else if (sourceItem == targetItem) {
                            if (c1.name.compareToIgnoreCase(c2.name) >= 1) {
                                swap = c1;
                                _cList[i] = c2;
                                _cList[j] = swap;
                                c1 = c2;
                            }
                        }
                    } else if (c2.letterType == 1) {
                        swap = c1;
                        _cList[i] = c2;
                        _cList[j] = swap;
                        c1 = c2;
                    }
                } else if (c1.letterType == 3) {
                    if (c2.letterType == 3) {
                        if (c1.name.compareTo(c2.name) >= 1) {
                            swap = c1;
                            _cList[i] = c2;
                            _cList[j] = swap;
                            c1 = c2;
                        }
                    } else if (c2.letterType == 1 || c2.letterType == 2) {
                        swap = c1;
                        _cList[i] = c2;
                        _cList[j] = swap;
                        c1 = c2;
                    }
                } else {
                    if (c2.letterType == 4) {
                        if (c1.name.compareToIgnoreCase(c2.name) >= 1) {
                            swap = c1;
                            _cList[i] = c2;
                            _cList[j] = swap;
                            c1 = c2;
                        }
                    } else {
                        swap = c1;
                        _cList[i] = c2;
                        _cList[j] = swap;
                        c1 = c2;
                    }
                }

            }
        }

        list.clear();
        ArrayList<BrandsObject.Brands> _tList = new ArrayList<>();
        for (int a = 0; a < n; a++) {
            _tList.add(_cList[a]);
        }

        return _tList;
    }

    /**
     * 中文简字集
     * 一中国人：0x4E00-0x9FBB
     *
     * @param string
     * @return
     */
    public static boolean isChineseChar(String string) {
        // TextUtils.isEmpty is true for null as well as for "", so both return false.
        if (TextUtils.isEmpty(string)) return false;
        char value = string.charAt(0);
        if ((value >= 0x4E00 && value <= 0x9FBB)) {//中文字
            return true;
        } else {
            return false;
        }
    }

    /**
     * 第一个字符是否是特殊字符包括 [`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、「」？]若包含返回 true
     *
     * @param string 字符串
     * @return
     */
    public static boolean specialSymbols(String string) {
        if (TextUtils.isEmpty(string)) return false;
        String _char = String.valueOf(string.charAt(0));
        // The pattern is a single character class and is compiled on every call. matches() on the
        // one-character string tests only whether the first character belongs to the class.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\" + "\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、「」？]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(_char);
        return matcher.matches();
    }

    public static String getSpelling(String target, @NonNull SCCharacterParser sCParser) {
        String value = "";
        // 字符串为空
        if (TextUtils.isEmpty(target)) {
            return value;
        }

        // 根据字母进行转换
        if (isChineseChar(target)) {// 中国字
            // A null parser yields "" despite the @NonNull annotation, and the parser's result is
            // lower-cased. A first character that is not Chinese gives "".
            value = sCParser == null ? "" : sCParser.getSelling(target).toLowerCase();
        } else {
            value = "";
        }

        return value;
    }

    /**
     * 名称类型
     *
     * @param string
     * @return
     * 1.标记1级主题为特殊字符；
     * 2.标记2级主题为数字；Unicode编码位于48～57之间；
     * 3.标记3级主题为中国简字集，一中国人：0x4E00-0x9FBB；
     * 4.标记4级主题为其他语言字符；
     */
    public static int getNameType(String string) {
        // Null or empty returns -1, which is outside the 1 to 4 range. Only the first character
        // counts, so "7-Eleven" fails the symbol test, passes isNumeric and returns 2.
        if (TextUtils.isEmpty(string)) return -1;

        // 特殊字符
        if (specialSymbols(string)) {
            return 1;
        }
        // 数字
        if (isNumeric(string)) {
            return 2;
        }

        // 中国字
        if (isChineseChar(string)) {
            return 3;
        }

        return 4;
    }

    public static boolean isNumeric(String string) {

        if (TextUtils.isEmpty(string)) return false;
        char value = string.charAt(0);
        // 48 to 57 are the character codes of '0' to '9', so only ASCII digits count and
        // full-width digits do not.
        if ((value >= 48 && value <= 57)) {//数字
            return true;
        } else {
            return false;
        }
    }

}
