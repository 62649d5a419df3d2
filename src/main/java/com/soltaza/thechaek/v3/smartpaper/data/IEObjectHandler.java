package com.soltaza.thechaek.v3.smartpaper.data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Hashtable;

/**
 * IEObject 하나의 XML (&lt;ie ...&gt; ... &lt;/ie&gt;)을 읽는 SAX 핸들러.
 * 첫 &lt;ie&gt; 요소의 속성(ietype, recttype, loc, pts, pte, width, linecolor, fillcolor, align, text, uri,
 * rotateangle, imgpath)을 이름 그대로 담는다. 자유선(ietype 21)의 &lt;point loc="x, y"/&gt; 들은
 * "point" 키에 ';' 로 이어 담는다 (예: "1.0, 2.0;3.0, 4.0"). 문서 하나에 하나씩 만들어 쓴다.
 */
public class IEObjectHandler extends DefaultHandler {
	private final Hashtable<String, String> m_data = new Hashtable<String, String>();
	private StringBuilder m_sbPoints = null;
	private int m_nDepth = 0;		// 0: 밖, 1: 첫 <ie> 안
	private boolean m_bDone = false;

	public Hashtable<String, String> getData() {
		return m_data;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// SAX gives an empty localName when the parser is not namespace-aware, so the qualified
		// name is used instead.
		String strName = (localName != null && localName.length() > 0) ? localName : qName;

		// Only the first <ie> is read. m_bDone stops a later <ie> in the same document from
		// overwriting its attributes.
		if (m_nDepth == 0 && !m_bDone && "ie".equals(strName)) {
			m_nDepth = 1;
			for (int i = 0; i < attributes.getLength(); i++) {
				String strKey = attributes.getLocalName(i);
				if (strKey == null || strKey.length() == 0)
					strKey = attributes.getQName(i);
				m_data.put(strKey, attributes.getValue(i));
			}
		} else if (m_nDepth == 1 && "point".equals(strName)) {
			// A <point> outside the first <ie>, or one without loc, is ignored.
			String strLoc = attributes.getValue("loc");
			if (strLoc != null) {
				if (m_sbPoints == null)
					m_sbPoints = new StringBuilder(strLoc);
				else
					m_sbPoints.append(';').append(strLoc);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String strName = (localName != null && localName.length() > 0) ? localName : qName;

		// Points are stored only when </ie> closes. An <ie> that never closes leaves no "point"
		// key, and one with no points leaves none either.
		if (m_nDepth == 1 && "ie".equals(strName)) {
			m_nDepth = 0;
			m_bDone = true;
			if (m_sbPoints != null)
				m_data.put("point", m_sbPoints.toString());
		}
	}
}
