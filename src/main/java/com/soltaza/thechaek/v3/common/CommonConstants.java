package com.soltaza.thechaek.v3.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants shared by the shell and the catalogue screens.
 */
public class CommonConstants {

	/**
	 * The slide menu entries a screen can mark as its own. menuText() is the label of the entry in
	 * DefaultActivity_v3.munItems; SlideMenuListAdapter_v3 highlights the row whose name equals it.
	 */
	public enum SLIDEMENU {
		/**
		 * Each text must equal its munItems label exactly, or no slide menu row is highlighted for
		 * that screen.
		 */
		HOME("홈"),
		BOOK("내 서재"),
		NOTE("내 노트"),
		CATE("카테고리"),
		NOTICE("공지사항"),
		EVENT("이벤트"),
		SETTING("설정"),
		HELP("고객센터");

		private final String m_strMenuText;

		SLIDEMENU(String strMenuText) {
			m_strMenuText = strMenuText;
		}

		public String menuText() {
			return m_strMenuText;
		}
	}

	/**
	 * Keys of the version check reply (data[0] of versionchk2.jsp) that CommonUtil.putEnv stores,
	 * each in its own preference. MainViewActivity_v3.showNotice reads the notice keys back.
	 */
	public static final String[] CONFIG_CONST = {
		"verRecent",
		"updateType",
		"updateMsg",
		"noticeSeq",
		"noticeType",
		"noticeMsg",
		"noticeUrl",
		"noticeTitle",
	};

	/**
	 * Book language code (the "language" field of a book) to its display name.
	 */
	public static final Map<String, Object> language;

	/**
	 * Book age code (the "age" field of a book, the same codes the age tab sends: 10 to 70) to its
	 * display name.
	 */
	public static final Map<String, Object> age;

	static {
		// Codes not listed here give null from get.
		Map<String, Object> mapLanguage = new HashMap<String, Object>();
		mapLanguage.put("ko", "한국어");
		mapLanguage.put("en", "영어");
		mapLanguage.put("zh", "중국어");
		mapLanguage.put("ja", "일본어");
		// The map is unmodifiable; put throws UnsupportedOperationException.
		language = Collections.unmodifiableMap(mapLanguage);

		// Keys are Strings. A numeric age from parsed JSON (an Integer 10) does not match "10", so
		// look up with the String value.
		Map<String, Object> mapAge = new HashMap<String, Object>();
		mapAge.put("10", "영아");
		mapAge.put("20", "유아");
		mapAge.put("30", "초등 저학년");
		mapAge.put("40", "초등 고학년");
		mapAge.put("50", "중학생");
		mapAge.put("60", "고등학생");
		mapAge.put("70", "일반");
		age = Collections.unmodifiableMap(mapAge);
	}
}
