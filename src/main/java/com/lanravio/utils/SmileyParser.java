/*
 * Loads the smiley texts and drawable names once into a singleton, maps each text to a drawable id
 * and compiles one regex of all texts. addSmileySpans then finds every text in a string and lays
 * an ImageSpan over it. getInstance returns null until init has run.
 */
package com.lanravio.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.lanravio.R;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns smiley texts into images. Texts and drawable names come from the arrays
 * default_smiley_texts and default_smiley_res_id, which line up index by index.
 */
public class SmileyParser {
	private static SmileyParser sInstance;

	private final Context mContext;
	private final String[] mSmileyTexts;
	private final String[] mSmileyIds;
	/**
	 * Maps each text to its drawable id; a repeated text keeps the id of its last entry.
	 */
	private final HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();
	/**
	 * Built from the same texts that key mSmileyToRes, so every match has a map entry.
	 */
	private final Pattern mPattern;

	/**
	 * Builds the parser once; later calls do nothing. Only the application context is kept.
	 */
	public static synchronized void init(Context context) {
		if (sInstance == null) {
			sInstance = new SmileyParser(context.getApplicationContext());
		}
	}

	public static SmileyParser getInstance() {
		return sInstance;
	}

	private SmileyParser(Context context) {
		mContext = context;
		mSmileyTexts = context.getResources().getStringArray(R.array.default_smiley_texts);
		mSmileyIds = context.getResources().getStringArray(R.array.default_smiley_res_id);
		for (int i = 0; i < mSmileyTexts.length; i++) {
			// The ids array must be at least as long as the texts array. getIdentifier returns 0
			// when no drawable has that name.
			int resId = context.getResources().getIdentifier(mSmileyIds[i], "drawable", context.getPackageName());
			mSmileyToRes.put(mSmileyTexts[i], resId);
		}
		mPattern = buildPattern();
	}

	/**
	 * One alternation of all texts, longest first, so a text that starts with a shorter one
	 * still matches whole.
	 */
	private Pattern buildPattern() {
		// Sorts a copy so mSmileyTexts keeps the order that lines it up with getSmileyIds.
		String[] texts = mSmileyTexts.clone();
		Arrays.sort(texts, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Alternation tries its options left to right, so ":)" and ":))" become ":))|:)"
				// and the text ":))" matches once, whole.
				return b.length() - a.length();
			}
		});
		StringBuilder patternString = new StringBuilder();
		for (String text : texts) {
			if (patternString.length() > 0) {
				patternString.append('|');
			}
			// Quoting makes regex characters inside a smiley match literally.
			patternString.append(Pattern.quote(text));
		}
		return Pattern.compile(patternString.toString());
	}

	public String[] getSmileyTexts() {
		// Returns the parser's own array, so a caller's changes to it change the parser's list
		// too.
		return mSmileyTexts;
	}

	/** The drawable names, in the same order as getSmileyTexts. */
	public String[] getSmileyIds() {
		return mSmileyIds;
	}

	/**
	 * Returns a SpannableStringBuilder with the same characters as the text: each smiley text is
	 * covered by an image, not replaced, so the length stays the same. A null text gives an empty
	 * builder.
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		// An empty list would compile to an empty pattern, which matches at every position.
		if (mSmileyTexts.length == 0) {
			return builder;
		}
		Matcher matcher = mPattern.matcher(builder);
		// find resumes after each match, so spans never overlap.
		while (matcher.find()) {
			int resId = mSmileyToRes.get(matcher.group());
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
