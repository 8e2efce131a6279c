// Stand-in for the Easemob chat SDK's HanziToPinyin: splits a text into tokens, with the pinyin
// of each Chinese character as its target (pinyin4j does the conversion).
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

	private static final HanziToPinyin instance = new HanziToPinyin();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		/** LATIN, PINYIN or UNKNOWN. */
		public int type;

		/** The original text. */
		public String source;

		/** The pinyin for a PINYIN token, else the source. */
		public String target;

		Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	/**
	 * One PINYIN token per Chinese character; a run of other non-blank characters makes one LATIN
	 * token (letters and digits) or UNKNOWN token (anything else). Blanks separate tokens.
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		int runType = Token.LATIN;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String[] pinyin = toPinyin(c);
			if (pinyin != null && pinyin.length > 0) {
				addRun(tokens, run, runType);
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin[0]));
			} else if (Character.isWhitespace(c)) {
				addRun(tokens, run, runType);
			} else {
				int type = Character.isLetterOrDigit(c) && c < 128 ? Token.LATIN : Token.UNKNOWN;
				if (run.length() > 0 && type != runType) {
					addRun(tokens, run, runType);
				}
				runType = type;
				run.append(c);
			}
		}
		addRun(tokens, run, runType);
		return tokens;
	}

	private String[] toPinyin(char c) {
		try {
			return PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
		if (run.length() > 0) {
			tokens.add(new Token(type, run.toString(), run.toString()));
			run.setLength(0);
		}
	}
}
