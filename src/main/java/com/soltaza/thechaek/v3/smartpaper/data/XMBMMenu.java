package com.soltaza.thechaek.v3.smartpaper.data;

/**
 * 객체 팝업 메뉴 항목 : 제목과 아이콘(drawable) 리소스 ID.
 */
public class XMBMMenu {
	public String m_strTitle;
	public Integer m_nResourcesID;

	public XMBMMenu(String strTitle, int nResourcesID) {
		m_strTitle = strTitle;
		m_nResourcesID = nResourcesID;
	}
}
