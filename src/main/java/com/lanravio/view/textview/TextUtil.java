/*
 * Sorts a character into a CharType by Unicode range. CJK ideographs are CHINESE, ASCII and
 * fullwidth forms split into NUM, LETTER and DELIMITER, and Latin-1 from U+00C0 counts as LETTER.
 */
package com.lanravio.view.textview;

public class TextUtil {
	

	public static CharType checkType(char c)
	{
		CharType ct = null;
		if(c>='\u4e00'&&c<='\u9fbb')
		{
			ct = CharType.CHINESE;
		}else if(c>='\uff00'&&c<='\uffef')
		{
			if((c>='\uff21'&&c<='\uff3a')||(c>='\uff41'&&c<='\uff5a'))
			{
				ct = CharType.LETTER;
			}else if(c>='\uff10'&&c<='\uff19')
			{
				ct = CharType.NUM;
			}else
			{
				ct = CharType.DELIMITER;
			}
		}else if(c>='\u0021'&&c<='\u007e')
		{
			if(c>='\u0030'&&c<='\u0039')
			{
				ct = CharType.NUM;
			}else if((c>='\u0041'&&c<='\u005a')||(c>='\u0061'&&c<='\u007a'))
			{
				ct = CharType.LETTER;
			}else
			{
				ct = CharType.DELIMITER;
			}
		}else if(c>='\u00a1'&&c<='\u00ff')
		{
			if(c>='\u00c0'&&c<='\u00ff')
			{
				ct = CharType.LETTER;
			}else
			{
				ct = CharType.DELIMITER;
			}
		}else
		{
			// Space, control characters and every other range land here; OTHER is never returned.
			ct = CharType.DELIMITER;
		}
		
		
		
		return ct;
	}
	
	enum CharType
	{
		DELIMITER,
		NUM,
		LETTER,
		OTHER,
		CHINESE,
		
	}
}
