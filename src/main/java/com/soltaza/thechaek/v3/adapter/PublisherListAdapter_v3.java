package com.soltaza.thechaek.v3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.util.DHStringMatcher;
import com.talviza.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Publisher list of the category screen, sorted by name (Korean names first, then other names,
 * then names that start with a digit) and indexed by first letter. A row shows the name in
 * m_txtTitle and keeps the publisher id in tv_cpId, which CateViewActivity_v3 reads on item click.
 */
public class PublisherListAdapter_v3 extends BaseAdapter implements SectionIndexer {
	private static final String DEF_SECTION_STRARRAY	= "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789~!@#$%^&*()_+-=?/<>,.";

	private Context m_context							= null;
	private List<Map<String, Object>> m_listItems		= new ArrayList<Map<String, Object>>();
	private String[] m_arrSections						= new String[0];

	/**
	 * The list is copied before sorting, so the caller's (cached) list keeps its order. A null
	 * list shows as empty.
	 */
	public PublisherListAdapter_v3(Context context, List<Map<String, Object>> lstItem) {
		m_context = context;
		if (lstItem != null) {
			m_listItems = new ArrayList<Map<String, Object>>(lstItem);
		}

		// The list is sorted before the sections are built, because findFirst scans m_listItems in
		// its final order. Sorting also makes the names of one section one run, so the first match
		// is the start of that run.
		Collections.sort(m_listItems, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> object1, Map<String, Object> object2) {
				String s1 = getName(object1);
				String s2 = getName(object2);
				int n1 = getGroup(s1);
				int n2 = getGroup(s2);
				if (n1 != n2) {
					// Groups are 0 to 2, so the difference cannot overflow. Korean names come
					// before other names, and other names before digits.
					return n1 - n2;
				}
				// Within a group the order is by UTF-16 code unit, not by locale collation.
				return s1.compareTo(s2);
			}
		});

		List<String> lstSections = new ArrayList<String>();
		// Only letters that start at least one name become sections. They keep the order of
		// DEF_SECTION_STRARRAY, so the index bar lists only letters in use.
		for (int i = 0; i < DEF_SECTION_STRARRAY.length(); i++) {
			String strSection = String.valueOf(DEF_SECTION_STRARRAY.charAt(i));
			if (findFirst(strSection) >= 0) {
				lstSections.add(strSection);
			}
		}
		m_arrSections = lstSections.toArray(new String[lstSections.size()]);
	}

	private static String getName(Map<String, Object> item) {
		return CommonUtil.getString(item, "cpName");
	}

	/** 0: Korean first letter, 1: other, 2: digit (empty names go with the others). */
	private static int getGroup(String strName) {
		// An empty name has no first letter. findFirst skips it, so it never starts a section.
		if (strName.length() == 0) {
			return 1;
		}
		char c = strName.charAt(0);
		if (DHStringMatcher.isKorean(c)) {
			return 0;
		}
		return DHStringMatcher.isNumber(c) ? 2 : 1;
	}

	/** The first position whose name starts with a letter of the section, or -1. */
	private int findFirst(String strSection) {
		for (int i = 0; i < m_listItems.size(); i++) {
			String strName = getName(m_listItems.get(i));
			if (strName.length() != 0 && DHStringMatcher.match(String.valueOf(strName.charAt(0)), strSection)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the sorted copy, not in the caller's list. The publisher id is
		// in the row's tv_cpId.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.v3_item_publisher, parent, false);
		}
		Map<String, Object> item = m_listItems.get(position);

		// Both texts are set on every call, so a reused row never keeps the previous publisher's
		// id.
		TextView tvName = (TextView) convertView.findViewById(R.id.m_txtTitle);
		tvName.setText(getName(item));
		TextView tvCpId = (TextView) convertView.findViewById(R.id.tv_cpId);
		tvCpId.setText(CommonUtil.getString(item, "cpId"));

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return m_arrSections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// An index outside the sections jumps to the top of the list.
		if (sectionIndex < 0 || sectionIndex >= m_arrSections.length) {
			return 0;
		}
		// This is a linear scan over all rows on each call.
		int nPos = findFirst(m_arrSections[sectionIndex]);
		return nPos < 0 ? 0 : nPos;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= m_listItems.size()) {
			return 0;
		}
		String strName = getName(m_listItems.get(position));
		if (strName.length() != 0) {
			String strFirst = String.valueOf(strName.charAt(0));
			for (int i = 0; i < m_arrSections.length; i++) {
				if (DHStringMatcher.match(strFirst, m_arrSections[i])) {
					return i;
				}
			}
		}
		// Empty names and names without a matching section report section 0.
		return 0;
	}
}
