/*
 * Maps full-width characters to half-width ones in a char copy of the string.
 */
package com.lanravio.utils;

public class StringUtils {
	/**
	 * Turns full-width characters into their half-width forms (the ideographic space into a
	 * space), which keeps TextView from breaking lines early. Null stays null.
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
