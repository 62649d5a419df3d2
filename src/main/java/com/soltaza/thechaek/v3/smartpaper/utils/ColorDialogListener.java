/*
 * Callback interface that receives a chosen colour as a string.
 */
package com.soltaza.thechaek.v3.smartpaper.utils;

public interface ColorDialogListener
{
	public void SelectedColor(String selectedColor);
}
