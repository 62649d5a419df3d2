/*
 * Checks DHStringMatcher.match: in these cases, a bare initial consonant in the pattern matches a
 * syllable that begins with it, a full syllable matches only itself, Latin letters match
 * regardless of case, and other characters match only themselves. It also checks the isKorean and
 * isNumber character classes.
 */
package com.soltaza.thechaek.v3.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DHStringMatcherTest {

	@Test
	public void syllableMatchesItsOwnInitialConsonantOnly() {
		assertTrue(DHStringMatcher.match("가", "ㄱ"));
		assertTrue(DHStringMatcher.match("힣", "ㅎ"));
		assertTrue(DHStringMatcher.match("까", "ㄲ"));
		// A tense consonant is an initial of its own, so ㄱ does not match 까.
		assertFalse(DHStringMatcher.match("까", "ㄱ"));
		assertTrue(DHStringMatcher.match("김", "김"));
		assertFalse(DHStringMatcher.match("김", "가"));
	}

	@Test
	public void latinLettersIgnoreCaseOtherCharactersMatchThemselves() {
		assertTrue(DHStringMatcher.match("a", "A"));
		assertFalse(DHStringMatcher.match("b", "A"));
		assertTrue(DHStringMatcher.match("#", "#"));
		assertFalse(DHStringMatcher.match("#", "ㄱ"));
	}

	@Test
	public void patternIsFoundAnywhereInTheText() {
		// Pattern characters match in order: ㄱ matches 길 and ㄷ matches 동, so the reversed pattern
		// fails.
		assertTrue(DHStringMatcher.match("홍길동", "ㄱㄷ"));
		assertFalse(DHStringMatcher.match("홍길동", "ㄷㄱ"));
		// An empty pattern matches, a pattern longer than the text fails, and null on either side
		// gives false.
		assertTrue(DHStringMatcher.match("abc", ""));
		assertFalse(DHStringMatcher.match("ab", "abc"));
		assertFalse(DHStringMatcher.match(null, "ㄱ"));
		assertFalse(DHStringMatcher.match("김", null));
	}

	@Test
	public void koreanAndNumberClasses() {
		// isKorean accepts the syllables 가 and 힣 and the bare consonant ㄱ, but rejects a Latin
		// letter and a Chinese character.
		assertTrue(DHStringMatcher.isKorean('가'));
		assertTrue(DHStringMatcher.isKorean('힣'));
		assertTrue(DHStringMatcher.isKorean('ㄱ'));
		assertFalse(DHStringMatcher.isKorean('A'));
		assertFalse(DHStringMatcher.isKorean('漢'));
		assertTrue(DHStringMatcher.isNumber('0'));
		assertTrue(DHStringMatcher.isNumber('9'));
		assertFalse(DHStringMatcher.isNumber('a'));
	}
}
