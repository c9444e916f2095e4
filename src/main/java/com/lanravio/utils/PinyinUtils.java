/*
 * Converts names to upper-case toneless pinyin with pinyin4j, one character at a time. One method
 * gives the initial letters and the other the full syllables; both copy non-Chinese characters
 * upper-cased and share one format setup.
 */
package com.lanravio.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Hanyu pinyin of names, upper-case and without tones. Characters without a pinyin reading
 * (Latin letters, digits) are kept, upper-cased.
 */
public class PinyinUtils {

	/**
	 * A new format is built on each call; WITH_V writes ü as V in the output.
	 */
	private static HanyuPinyinOutputFormat getFormat() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		return format;
	}

	/**
	 * The initial letter of each character, e.g. "LDH". Never empty: an empty or null text gives
	 * "#".
	 */
	public static String getFirstHanyuPinyin(String text) throws BadHanyuPinyinOutputFormatCombination {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			HanyuPinyinOutputFormat format = getFormat();
			for (char c : text.toCharArray()) {
				// pinyin4j gives null for characters it has no reading for, such as Latin letters,
				// digits and punctuation, and those take the else branch.
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyin != null && pinyin.length > 0) {
					// A character with several readings takes only its first one. E.g. "Andy刘"
					// gives "ANDYL".
					sb.append(pinyin[0].charAt(0));
				} else {
					sb.append(Character.toUpperCase(c));
				}
			}
		}
		return sb.length() > 0 ? sb.toString() : "#";
	}

	/**
	 * The full pinyin of each character joined together, e.g. "LIUDEHUA". A null text gives "".
	 */
	public static String getHanyuPinyin(String text) throws BadHanyuPinyinOutputFormatCombination {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			HanyuPinyinOutputFormat format = getFormat();
			for (char c : text.toCharArray()) {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyin != null && pinyin.length > 0) {
					// Same walk as getFirstHanyuPinyin but with whole syllables: "Andy刘" gives
					// "ANDYLIU". An empty text gives "", since there is no "#" fallback here.
					sb.append(pinyin[0]);
				} else {
					sb.append(Character.toUpperCase(c));
				}
			}
		}
		return sb.toString();
	}
}
