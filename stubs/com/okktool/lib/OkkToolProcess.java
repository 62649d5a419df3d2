// Stand-in for the page detector com.okktool.lib.OkkToolProcess (a closed library; not served), with
// the static members CaptureScreenActivity_1 and CaptureScreenActivity call. Own code written from the
// callers. rotateImage90 really rotates. Page finding and pattern reading are a plain, deterministic
// rule (no perspective correction), so that a test can draw an image that carries a given pattern:
//
//  - Brightness of a pixel: Y = (299 R + 587 G + 114 B) / 1000, 0..255.
//  - Paper: the pixels with Y >= 128. The page is the bounding box of all paper pixels (left, top,
//    right, bottom inclusive; W, H its width and height). A page is found when W is at least a quarter
//    of the image width and H at least a quarter of the image height.
//  - Crop: the page box is scaled (nearest pixel) to fill the destination bitmap. With no page found,
//    the whole image is scaled into it and false is returned.
//  - Pattern: 50 cells in one row. The page height is split into 20 equal bands; the cells fill the
//    19th band from the top (rows top + 18*H/20 up to, not including, top + 19*H/20), split evenly
//    across the page width (cell i covers columns left + i*W/50 up to left + (i+1)*W/50). A cell reads
//    '1' when the mean Y of its pixels is below 128 (ink), else '0'; cell 0 is the leftmost character.
//    There is no pattern ("") when no page was found, when W < 50, or when all 50 cells read the same.
//    Keep a light margin below the band, so that the paper still reaches the bottom of the page.
package com.okktool.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public final class OkkToolProcess {

	private static final int PAPER_MIN_Y = 128;
	private static final int INK_MAX_Y = 128;
	private static final int PATTERN_CELLS = 50;
	private static final int PATTERN_BANDS = 20;
	private static final int PATTERN_BAND = 18; // 0-based: the 19th band

	/** Pattern of the page found by the last getAutoCropImage ("" when none). */
	private static volatile String s_strPagePattern = "";

	private OkkToolProcess() {
	}

	/** Returns a new bitmap turned clockwise by deg (a multiple of 90); src is left as it is. */
	public static Bitmap rotateImage90(Bitmap src, int deg) {
		int nTurns = ((deg / 90) % 4 + 4) % 4;
		int nW = src.getWidth();
		int nH = src.getHeight();
		int[] pixels = new int[nW * nH];
		src.getPixels(pixels, 0, nW, 0, 0, nW, nH);
		for (int t = 0; t < nTurns; t++) {
			int[] turned = new int[nW * nH];
			// (x, y) of a nW x nH image goes to (nH - 1 - y, x) of the nH x nW image.
			for (int y = 0; y < nH; y++)
				for (int x = 0; x < nW; x++)
					turned[x * nH + (nH - 1 - y)] = pixels[y * nW + x];
			pixels = turned;
			int nTmp = nW;
			nW = nH;
			nH = nTmp;
		}
		Bitmap dst = Bitmap.createBitmap(nW, nH, configOf(src));
		dst.setPixels(pixels, 0, nW, 0, 0, nW, nH);
		return dst;
	}

	/** Rotates the JPEG file in place. Returns false when the file cannot be read or written. */
	public static boolean rotateImage90(String jpegPath, int deg) {
		Bitmap bm = BitmapFactory.decodeFile(jpegPath);
		if (bm == null)
			return false;
		return writeJpeg(rotateImage90(bm, deg), jpegPath);
	}

	/**
	 * Finds the page in src and scales it into dst (see the rule at the top). Returns true when a page
	 * was found; getPagePattern then gives its pattern.
	 */
	public static boolean getAutoCropImage(Bitmap src, Bitmap dst) {
		Page page = findPage(src);
		s_strPagePattern = page.m_bFound ? page.m_strPattern : "";
		int nL = page.m_bFound ? page.m_nLeft : 0;
		int nT = page.m_bFound ? page.m_nTop : 0;
		int nPW = page.m_bFound ? page.width() : page.m_nImgW;
		int nPH = page.m_bFound ? page.height() : page.m_nImgH;
		int nDW = dst.getWidth();
		int nDH = dst.getHeight();
		int[] out = new int[nDW * nDH];
		for (int dy = 0; dy < nDH; dy++) {
			int sy = nT + (int) ((long) dy * nPH / nDH);
			for (int dx = 0; dx < nDW; dx++) {
				int sx = nL + (int) ((long) dx * nPW / nDW);
				out[dy * nDW + dx] = page.m_pixels[sy * page.m_nImgW + sx];
			}
		}
		dst.setPixels(out, 0, nDW, 0, 0, nDW, nDH);
		return page.m_bFound;
	}

	/**
	 * Crops the JPEG file in place to the page box (unscaled). With no page found the file stays as it
	 * is and false is returned. getPagePattern then gives the page's pattern.
	 */
	public static boolean getAutoCropImage(String jpegPath) {
		s_strPagePattern = "";
		Bitmap bm = BitmapFactory.decodeFile(jpegPath);
		if (bm == null)
			return false;
		Page page = findPage(bm);
		if (!page.m_bFound)
			return false;
		s_strPagePattern = page.m_strPattern;
		Bitmap crop = Bitmap.createBitmap(page.width(), page.height(), configOf(bm));
		crop.setPixels(page.m_pixels, page.m_nTop * page.m_nImgW + page.m_nLeft, page.m_nImgW,
				0, 0, page.width(), page.height());
		return writeJpeg(crop, jpegPath);
	}

	/** The pattern of the page found by the last getAutoCropImage call, "" when there is none. */
	public static String getPagePattern() {
		return s_strPagePattern;
	}

	/** The pattern of the page in the JPEG file, "" when there is none. */
	public static String getPattern(String jpegPath) {
		Bitmap bm = BitmapFactory.decodeFile(jpegPath);
		if (bm == null)
			return "";
		Page page = findPage(bm);
		return page.m_bFound ? page.m_strPattern : "";
	}

	// ---------------------------------------------------------------------------------------------

	private static final class Page {
		int[] m_pixels;
		int m_nImgW, m_nImgH;
		boolean m_bFound = false;
		int m_nLeft, m_nTop, m_nRight, m_nBottom; // inclusive
		String m_strPattern = "";

		int width() {
			return m_nRight - m_nLeft + 1;
		}

		int height() {
			return m_nBottom - m_nTop + 1;
		}
	}

	private static int luma(int argb) {
		return (299 * ((argb >> 16) & 0xff) + 587 * ((argb >> 8) & 0xff) + 114 * (argb & 0xff)) / 1000;
	}

	private static Page findPage(Bitmap src) {
		Page page = new Page();
		int nW = page.m_nImgW = src.getWidth();
		int nH = page.m_nImgH = src.getHeight();
		int[] px = page.m_pixels = new int[nW * nH];
		src.getPixels(px, 0, nW, 0, 0, nW, nH);

		int nL = nW, nT = nH, nR = -1, nB = -1;
		for (int y = 0; y < nH; y++) {
			for (int x = 0; x < nW; x++) {
				if (luma(px[y * nW + x]) >= PAPER_MIN_Y) {
					if (x < nL) nL = x;
					if (x > nR) nR = x;
					if (y < nT) nT = y;
					if (y > nB) nB = y;
				}
			}
		}
		if (nR < 0)
			return page;
		page.m_nLeft = nL;
		page.m_nTop = nT;
		page.m_nRight = nR;
		page.m_nBottom = nB;
		page.m_bFound = page.width() * 4 >= nW && page.height() * 4 >= nH;
		if (page.m_bFound)
			page.m_strPattern = readPattern(page);
		return page;
	}

	private static String readPattern(Page page) {
		int nPW = page.width();
		int nPH = page.height();
		int y0 = page.m_nTop + nPH * PATTERN_BAND / PATTERN_BANDS;
		int y1 = page.m_nTop + nPH * (PATTERN_BAND + 1) / PATTERN_BANDS;
		if (nPW < PATTERN_CELLS || y1 <= y0)
			return "";
		StringBuilder sb = new StringBuilder(PATTERN_CELLS);
		for (int i = 0; i < PATTERN_CELLS; i++) {
			int x0 = page.m_nLeft + nPW * i / PATTERN_CELLS;
			int x1 = page.m_nLeft + nPW * (i + 1) / PATTERN_CELLS;
			long lSum = 0;
			for (int y = y0; y < y1; y++)
				for (int x = x0; x < x1; x++)
					lSum += luma(page.m_pixels[y * page.m_nImgW + x]);
			long lCount = (long) (y1 - y0) * (x1 - x0);
			sb.append(lSum < (long) INK_MAX_Y * lCount ? '1' : '0');
		}
		String strPattern = sb.toString();
		if (strPattern.indexOf('0') < 0 || strPattern.indexOf('1') < 0)
			return "";
		return strPattern;
	}

	private static Bitmap.Config configOf(Bitmap bm) {
		return bm.getConfig() != null ? bm.getConfig() : Bitmap.Config.ARGB_8888;
	}

	private static boolean writeJpeg(Bitmap bm, String path) {
		try (FileOutputStream fos = new FileOutputStream(path)) {
			return bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (IOException ex) {
			return false;
		}
	}
}
