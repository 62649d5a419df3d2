package com.soltaza.thechaek.v3.smartpaper.editor.common;

import android.graphics.BitmapFactory;

public class XMBitmapProc {

	/** opts.outWidth/outHeight (inJustDecodeBounds 결과)로 inSampleSize를 구한다 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int nReqWidth, int nReqHeight) {
		return calculateInSampleSize(options.outWidth, options.outHeight, nReqWidth, nReqHeight);
	}

	/**
	 * 두 변이 모두 요청 크기 이상으로 남는 가장 큰 2의 거듭제곱 (최소 1).
	 * 예) 4000x3000, 요청 1000x700 -> 4 (1000x750).
	 */
	public static int calculateInSampleSize(int nWidth, int nHeight, int nReqWidth, int nReqHeight) {
		int nInSampleSize = 1;

		// A zero or negative requested size gives 1, meaning no downscaling.
		if (nReqWidth > 0 && nReqHeight > 0) {
			// Integer division rounds down, so a width of 1999 halved to 999 fails a request of
			// 1000.
			while ((nWidth / (nInSampleSize * 2)) >= nReqWidth && (nHeight / (nInSampleSize * 2)) >= nReqHeight)
				nInSampleSize *= 2;
		}
		return nInSampleSize;
	}
}
