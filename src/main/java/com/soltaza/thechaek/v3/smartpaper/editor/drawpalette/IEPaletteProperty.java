/*
 * Holds the palette's current drawing settings as plain fields with defaults: line width 30, font
 * width 50, opaque red lines, opaque black text, alpha 255 and no text alignment. Each setter
 * stores its value as given, with no range check.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.drawpalette;

import android.graphics.Color;

public class IEPaletteProperty
{
	public static String TAG = IEPaletteProperty.class.getSimpleName(); 
    protected float m_fLineWidth = 30.0f;
    protected float m_fFontWidth = 50.0f;
    protected int m_colLine = Color.argb(0xff, 0xff, 0, 0);
    protected int m_colFont = Color.argb(0xff, 0, 0, 0);
    /**
     * Alpha is kept apart from the line color. 0xff is fully opaque, but the 0 to 255 range is not
     * enforced.
     */
    protected int m_colAlpha = 0xff;
    protected int m_alignText = 0; // note font text align
    
    /**
     * The alignment values are bit flags, horizontal in the low nibble and vertical in the next,
     * so one of each can be OR'd together; LEFT | TOP gives 0x0011.
     */
    public static final int TEXTALIGN_NONE = 0;
    public static final int TEXTALIGN_LEFT = 0x0001; //  text align left
    public static final int TEXTALIGN_CENTER = 0x0002; // text align center
    public static final int TEXTALIGN_RIGHT = 0x0004; // text align right
    public static final int TEXTALIGN_TOP = 0x0010; //  text align top
    public static final int TEXTALIGN_VCENTER = 0x0020; //  text align vcenter
    public static final int TEXTALIGN_BOTTOM= 0x0040; //  text align bottom

	public IEPaletteProperty()
	{
		
	}

	// line width
	public float getLineWith() { return m_fLineWidth; }

	public void setLineWidth(float fLineWidth) { this.m_fLineWidth = fLineWidth; };

    // font width
    public float getFontWidth() { return m_fFontWidth; }

    public void setFontWidth(float fFntWidth) { this.m_fFontWidth = fFntWidth; }

	// color
	public int getColor_Line() { return m_colLine; }

	public void setColor_Line(int nCol) { this.m_colLine = nCol; }

	// alpha
	public int getColor_Alpha() {return m_colAlpha; }
	
	public void setColor_Alpha(int nAlpha) { this.m_colAlpha = nAlpha; }

    //TextColor
    public int getColor_Font() { return  m_colFont; }

    public void setColor_Font(int nColor) { this.m_colFont = nColor; }

	// align
    public int getAlign_Text(){return  m_alignText;}

    public void setAlign_Text(int alignValue) { m_alignText = alignValue; }

}
