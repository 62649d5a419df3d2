/*
 * Callback carrying a clicked row's position and its data object.
 */
package com.soltaza.thechaek.v3.adapter;

public interface AdapterItemClickListener_v3 {
	public void onItemClick(int position, Object m_Data);
}
