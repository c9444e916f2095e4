/*
 * Sorts stars by a string key made of the header letter and then the nickname pinyin. The key is
 * built fresh for each comparison, from the stored values or, when those are missing, through
 * PinyinUtils.
 */
package com.lanravio.utils;

import com.lanravio.models.StarMeta;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

/**
 * Orders stars by the letter StarListActivity shows as their section header (the stored first
 * char, else the pinyin initial of the nickname), then by the pinyin of the nickname.
 */
public class NicknameComparator implements Comparator<StarMeta> {

	@Override
	public int compare(StarMeta lhs, StarMeta rhs) {
		return sortKey(lhs).compareTo(sortKey(rhs));
	}

	private static String sortKey(StarMeta star) {
		try {
			char firstChar = star.getFirstChar();
			// A zero char means no letter is stored. getFirstHanyuPinyin never returns an empty
			// string, so charAt(0) always has a char to read; a null nickname gives '#'.
			if (firstChar == '\0') {
				firstChar = PinyinUtils.getFirstHanyuPinyin(star.getNickname()).toUpperCase().charAt(0);
			}
			String pinyin = star.getNicknamePinyin();
			if (pinyin == null || "".equals(pinyin)) {
				pinyin = PinyinUtils.getHanyuPinyin(star.getNickname());
			}
			// E.g. 'L' and "LIUDEHUA" give "LLIUDEHUA". Keys compare by char code, so '#' sorts
			// ahead of the letters.
			return firstChar + pinyin;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// A failed conversion gives the empty key, which sorts before every other star.
			return "";
		}
	}
}
