/*
 * Callbacks a palette control fires when a setting changes. The color pickers send OnChangeColor,
 * or OnChangeAlphaColor when their alpha flag is set, and always pass true.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls;

public interface IEPaletteEventHandler
{
	//src: source, byFromSource: true: from source, false from palette
	public void IEPalette_OnSelectedChanged(Object src, int nSelected, int nStatus);

	public void IEPalette_OnChangeColor(Object src, boolean byFromSource, int nColor); 
	public void IEPalette_OnChangeAlpha(Object src, boolean byFromSource, int nAlpha); 
	public void IEPalette_OnChangeLineWidth(Object src, boolean byFromSource, float nColor); 
	
	public void IEPalette_OnChangeAlphaColor(Object src, boolean byFromSource, int nAlpha); 
}
