package com.soltaza.thechaek.v3.smartpaper.data;

/**
 * 객체 팝업 메뉴 항목 : 아이콘(drawable) 리소스 ID. IEActivity1 은 팝업에 아이콘만 넣으므로
 * 제목은 받기만 한다.
 */
public class XMBMMenu {
	public Integer m_nResourcesID;

	public XMBMMenu(String strTitle, int nResourcesID) {
		// The title is dropped; only the icon resource ID is kept.
		m_nResourcesID = nResourcesID;
	}
}
