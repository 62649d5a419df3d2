/*
 * Callback that adapters use to report a click with a code and its payload.
 */
package com.soltaza.thechaek.v3.smartpaper.adapters;

public interface AdapterItemClickListener_ {
    public void AdapterItemClickListener_onItemClick(int xIndex, Object data);
}
