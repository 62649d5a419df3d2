/*
 * Setup hook that each palette control implements and that init invokes, including on layouts.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls;

public interface IEPaletteControlInterface
{
    boolean ab_init();
}
