package com.galrero.uimanager.data.tools;

import java.nio.charset.Charset;

/**
 * First letter of the pinyin of a Chinese character, for the search's initials (jianpin).
 * Level-1 characters of GB2312 are ordered by pinyin, so the letter follows from the character's
 * GB2312 code and the code where each letter's characters start.
 */
public class PbPinYin
{
    private static final Charset GB2312 = Charset.forName("GB2312");

    /** GB2312 area-position codes where the characters of each first letter start. */
    private static final int[] LETTER_START = {
            1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * One entry fewer than LETTER_START, whose last entry only closes the z range. There is no i,
     * u or v because no pinyin syllable starts with them.
     */
    private static final char[] LETTERS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    /** First code after the last level-1 character. */
    private static final int LEVEL1_END = 5590;

    /**
     * @return the lowercase first letter of c's pinyin; c itself when it is ASCII or not a
     * level-1 Chinese character
     */
    public static int pinyinFirstLetter(char c)
    {
        if (c < 128)
        {
            return c;
        }
        if (c == '行') return 'h'; // 行 is sorted under xíng; instrument names read it háng (银行)
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        // Characters that GB2312 cannot encode do not give two bytes, so they are returned
        // unchanged.
        if (bytes.length != 2)
        {
            return c;
        }
        // GB2312 stores 0xA0 + area and 0xA0 + position. area × 100 + pos is the four-digit code
        // used in LETTER_START.
        int area = (bytes[0] & 0xff) - 0xa0;
        int pos = (bytes[1] & 0xff) - 0xa0;
        int code = area * 100 + pos;
        // Codes below 1601 are symbols. From 5590 on are level-2 characters, which are not in
        // pinyin order.
        if (code < LETTER_START[0] || code >= LEVEL1_END)
        {
            return c;
        }
        for (int i = 0; i < LETTERS.length; i++)
        {
            // i + 1 is always a valid index because LETTER_START has one more entry than LETTERS.
            if (code >= LETTER_START[i] && code < LETTER_START[i + 1])
            {
                return LETTERS[i];
            }
        }
        return c;
    }
}
