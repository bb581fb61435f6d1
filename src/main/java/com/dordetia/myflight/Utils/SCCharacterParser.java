package com.dordetia.myflight.Utils;

import java.text.Collator;
import java.util.Locale;

/**
 * The pinyin initial of Chinese text, so Chinese brand names sort among the Latin ones: "星巴克"
 * spells as "X". Latin letters and digits stay as they are.
 */
public class SCCharacterParser {

    private static SCCharacterParser instance;

    // The first character of each initial's range in pinyin (collation) order, and the initial.
    private static final String BOUNDS = "阿八嚓咑妸发旮哈讥咔垃妈拏噢妑七呥仨他屲夕丫帀";
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private final Collator collator = Collator.getInstance(Locale.CHINA);

    public static synchronized SCCharacterParser getInstance() {
        if (instance == null) {
            instance = new SCCharacterParser();
        }
        return instance;
    }

    /**
     * Each Chinese character becomes its pinyin initial; other characters are kept.
     */
    public String getSelling(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(isChinese(c) ? initialOf(c) : c);
        }
        return out.toString();
    }

    private boolean isChinese(char c) {
        return c >= '\u4E00' && c <= '\u9FA5';
    }

    private char initialOf(char c) {
        String s = String.valueOf(c);
        char initial = INITIALS.charAt(0);
        for (int i = 0; i < BOUNDS.length(); i++) {
            if (collator.compare(s, String.valueOf(BOUNDS.charAt(i))) >= 0) {
                initial = INITIALS.charAt(i);
            } else {
                break;
            }
        }
        return initial;
    }
}
