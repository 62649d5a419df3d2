/*
 * Holds one slide-menu entry: an icon resource id, a name, a logon flag and an optional list of
 * sub-menu names, each read and written through plain accessors.
 */
package com.soltaza.thechaek.v3.data;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuItem_v3 {

	private boolean			m_bLogon	= true;
	private int				m_lMenuIcon = -1;
	private String			m_strMenuName = "";
	/**
	 * This flag is set separately and is not derived from the contents of the list below.
	 */
	private boolean			m_bSubMenuName = false;
	
	private List<String>	m_strSubMenuNames = new ArrayList<String>();
	
	public int getMenuIcon() {
		return m_lMenuIcon;
	}
	public void setMenuIcon(int ResourceID) {
		this.m_lMenuIcon = ResourceID;
	}
	
	public String getMenuName() {
		return m_strMenuName;
	}
	public void setMenuName(String MenuName) {
		this.m_strMenuName = MenuName;
	}
	
	public boolean getSubMenuExist() {
		return m_bSubMenuName;
	}
	public void setbSubMenuExist(boolean bSubMenuName) {
		this.m_bSubMenuName = bSubMenuName;
	}
	
	public boolean getbLogoned() {
		return m_bLogon;
	}
	public void setbLogoned(boolean bLogoned) {
		this.m_bLogon = bLogoned;
	}
	
	public List<String> getSubMenuNames() {
		return m_strSubMenuNames;
	}
	public void addSubMenuName(String strSubName) {
		this.m_strSubMenuNames.add(strSubName);
	}
	/**
	 * Replaces the list reference, and getSubMenuNames returns that same list, so later changes
	 * made through either side are shared.
	 */
	public void setSubMenuNames(List<String> strSubNames) {
		m_strSubMenuNames = strSubNames;
	}
}
