package com.soltaza.thechaek.v3.util;

/**
 * Character rules for Korean-aware searching and index sections.
 *
 * A Hangul syllable matches the initial consonant (초성) it starts with, so "김" is found by "ㄱ"
 * and by "김", and "까" by "ㄲ" only. Latin letters match without regard to case; every other
 * character matches only itself.
 */
public class DHStringMatcher {

	private static final char HANGUL_BEGIN = '\uAC00';	// 가
	private static final char HANGUL_END = '\uD7A3';	// 힣
	private static final char JAMO_BEGIN = '\u3131';	// ㄱ
	/**
	 * This is the end of the Hangul Compatibility Jamo block, so vowels count as Korean too.
	 */
	private static final char JAMO_END = '\u318E';
	/** Syllables per initial consonant: 21 vowels x 28 finals. */
	private static final int SYLLABLES_PER_INITIAL = 21 * 28;

	/** The 19 initial consonants in syllable order. */
	private static final char[] INITIALS = {
		'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
		'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
	};

	/** True for a Hangul syllable or a Hangul compatibility letter (ㄱ, ㅏ, ...). */
	public static boolean isKorean(char c) {
		return (c >= HANGUL_BEGIN && c <= HANGUL_END) || (c >= JAMO_BEGIN && c <= JAMO_END);
	}

	/** True for the digits 0 to 9. */
	public static boolean isNumber(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * The initial consonant of a Hangul syllable; any other character is returned unchanged.
	 */
	private static char getInitial(char c) {
		if (c >= HANGUL_BEGIN && c <= HANGUL_END) {
			// '김' is U+AE40: 0x240 = 576, and 576 / 588 = 0 gives ㄱ. '까' is U+AE4C: 588 / 588 = 1
			// gives ㄲ.
			return INITIALS[(c - HANGUL_BEGIN) / SYLLABLES_PER_INITIAL];
		}
		return c;
	}

	private static boolean isInitial(char c) {
		for (char i : INITIALS) {
			if (i == c) {
				return true;
			}
		}
		return false;
	}

	/** Whether the text character c is matched by the pattern character p. */
	private static boolean matchChar(char c, char p) {
		// Checked first, so a full-syllable pattern or a lone jamo matches itself.
		if (c == p) {
			return true;
		}
		// An initial-consonant pattern matches only syllables starting with it. Text holding the
		// letter ㄲ does not match a pattern of ㄱ.
		if (isInitial(p)) {
			return getInitial(c) == p;
		}
		// A Hangul syllable pattern reaches this line and matches only the identical syllable.
		return Character.toUpperCase(c) == Character.toUpperCase(p);
	}

	/**
	 * True when strPattern occurs in strText, each pattern character matched by the rules above.
	 * With one character each this tells whether a name's first letter belongs to an index
	 * section. An empty pattern matches; null never does.
	 */
	public static boolean match(String strText, String strPattern) {
		if (strText == null || strPattern == null) {
			return false;
		}
		// An empty pattern returns true at i = 0, even for empty text.
		int nLen = strPattern.length();
		// The window stops before running past the text, so a pattern longer than the text returns
		// false.
		for (int i = 0; i + nLen <= strText.length(); i++) {
			int j = 0;
			while (j < nLen && matchChar(strText.charAt(i + j), strPattern.charAt(j))) {
				j++;
			}
			if (j == nLen) {
				return true;
			}
		}
		return false;
	}
}
