package com.soltaza.thechaek.v3.smartpaper.data;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 이미지 표시를 위한 데이터 클래스
 */
public class DrawItem {
	/** 이미지 */
	public Bitmap m_bitmap;
	/** 화면에 출력될 이미지 영역의 크기 */
	public Rect   m_rtDraw;
}
