/*
 * Tells whether a string contains any Chinese, Japanese kana or Korean Hangul character, using
 * Java's Unicode script property for each code point. isLastNameAtFront scans the string, and the
 * three public script tests each check one code point.
 */
package com.talvono.shared.utils;

public class CharacterUtils {
    private CharacterUtils() {}

    public static boolean isLastNameAtFront(String text) {
        int i = 0;
        // Steps by code point, not by char, so a supplementary character stored as a surrogate
        // pair is tested once. charCount advances by 1 or 2. An empty string returns false and
        // null throws NullPointerException.
        int j = text.length();
        while (i < j) {
            int codepoint = Character.codePointAt(text, i);
            if (isHanCJK(codepoint) || isJapaneseKana(codepoint) || isKoreanHangul(codepoint)) {
                return true;
            }

            i += Character.charCount(codepoint);
        }
        return false;
    }

    public static boolean isHanCJK(int codepoint) {
        return Character.UnicodeScript.of(codepoint) == Character.UnicodeScript.HAN;
    }

    public static boolean isJapaneseKana(int codepoint) {
        return Character.UnicodeScript.of(codepoint) == Character.UnicodeScript.HIRAGANA ||
                Character.UnicodeScript.of(codepoint) == Character.UnicodeScript.KATAKANA;
    }

    public static boolean isKoreanHangul(int codepoint) {
        return Character.UnicodeScript.of(codepoint) == Character.UnicodeScript.HANGUL;
    }
}
