/*
 * Image object that loads a bitmap from a file, downsampled toward 500 by 500, and draws it fitted
 * into its view rect at the current scale. A rotation angle is tracked: postRotateDegree rotates
 * the bitmap at once, while setRotateDegree, used on load, has the next draw rotate it a single
 * time. toXML stores just the image's file name, which fromElement resolves against the tool's
 * content path, and dispose recycles the bitmap and deletes the image file.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.soltaza.thechaek.v3.smartpaper.libs.XMFileUtil;
import com.soltaza.thechaek.v3.smartpaper.editor.IEPaintViewInterface;
import com.soltaza.thechaek.v3.smartpaper.editor.common.CalculatorUtils;
import com.soltaza.thechaek.v3.smartpaper.editor.common.XMBitmapProc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class IEObject_Image extends IEObject
{
	public static final String	TAG				= IEObject_Image.class.getSimpleName();

	private String       m_strImagePath = "";
	private String       m_strImageName = "";

	private Paint       m_painter      = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private Bitmap      m_bmImage      = null;
	/**
	 * Full size of the source file as read from its header, before sampling.
	 */
	private Rect        m_rtImage      = new Rect();
	/**
	 * Size of the bitmap actually held; used as the source rect when drawing.
	 */
	private Rect        m_rtLoadedImage = new Rect();

	/**
	 * m_nRotate is the total angle in degrees; m_bRotate asks draw to rotate the bitmap by it
	 * once.
	 */
	private int 		m_nRotate = 0;
	private boolean		m_bRotate = false;




	//
	///////////////////////////// constructor /////////////////////////////
	public IEObject_Image(IEPaintViewInterface viewParentInterface)
	{
		super(viewParentInterface);
		m_painter.setStyle(Paint.Style.FILL_AND_STROKE);
		m_bResizable = true;
	}

	/**
	 * Adds nDegree to the angle, folding negatives by adding 360: from 0, -90 gives 270, then +90
	 * gives 360, which wraps to 0. With no extra argument the bitmap is rotated now by nDegree;
	 * passing any argument, whatever its value, updates only the angle.
	 */
	public void postRotateDegree(int nDegree, Boolean... bInvalidate)
	{
		if(nDegree < 0)
			m_nRotate += nDegree + 360;
		else
			m_nRotate += nDegree;

		if(m_nRotate >= 360)
			m_nRotate = m_nRotate - 360;
		Log.d(TAG, "ROTATE: " + m_nRotate);

		if(bInvalidate.length <= 0)
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(nDegree);
			Bitmap bmRotatedImage = Bitmap.createBitmap(m_bmImage, 0, 0, m_bmImage.getWidth(), m_bmImage.getHeight(), matrix, true);
			setBitmap(bmRotatedImage);
			invalidate();
		}
	}

	public int getRotateDegree()
	{
		return m_nRotate;
	}

	/**
	 * The flag makes the next draw rotate the bitmap by nRotate, so it works even when called
	 * before setImageName loads the image.
	 */
	public void setRotateDegree(int nRotate)
	{
		m_bRotate = true;
		m_nRotate = nRotate;
	}

	public String getImageName()
	{
		return m_strImageName;
	}

	/**
	 * The name is kept even when the file is rejected; the bitmap is loaded only for a path inside
	 * the content directory.
	 */
	public void setImageName(String strImageName)
	{

		m_strImageName = strImageName;
		if(m_viewParentInterface != null)
		{
			File fImage = new File(m_viewParentInterface.GetTool().getContentPath(), strImageName);
			if(!isInsideContentPath(fImage))
				return;
			String strPath = fImage.getAbsolutePath();
			setImagePath(strPath);
		}
	}

	/**
	 * Compares canonical paths, so dot segments and symbolic links are resolved first. The added
	 * separator keeps out a sibling with the same prefix, e.g. base /a/b/ rejects /a/bc/x.png. An
	 * IOException counts as outside.
	 */
	private boolean isInsideContentPath(File fImage)
	{
		try
		{
			String strBase = new File(m_viewParentInterface.GetTool().getContentPath(), "").getCanonicalPath();
			if(!strBase.endsWith(File.separator))
				strBase += File.separator;
			return fImage.getCanonicalPath().startsWith(strBase);
		}
		catch(IOException ex)
		{
			return false;
		}
	}

	/**
	 * Decodes twice: first only the header, to put the full size into m_rtImage, then the pixels
	 * with the sample size XMBitmapProc.calculateInSampleSize gives for 500 by 500. If the decode
	 * returns null, m_rtLoadedImage keeps its previous value.
	 */
	public void setImagePath(String strPath)
	{
		m_strImagePath = strPath;
		File f = new File(m_strImagePath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
		int nWidth = opts.outWidth;
		int nHeight = opts.outHeight;
		Log.d(TAG, "IMG SIZE: " + nWidth + " - " + nHeight);
		m_rtImage = new Rect(0,0,nWidth,nHeight);

		int nReqWidth = 500;
		int nReqHeight = 500;
		Log.d(TAG, "REQ SIZE: " + nReqWidth + " - " + nReqHeight);

		int nSampleSize = XMBitmapProc.calculateInSampleSize(opts, nReqWidth, nReqHeight);
		Log.d(TAG, "SampleSize: "+nSampleSize);

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = nSampleSize;

		m_bmImage = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);

		if (m_bmImage != null)
			m_rtLoadedImage = new Rect(0, 0, m_bmImage.getWidth(), m_bmImage.getHeight());
	}

	/**
	 * Stores a bitmap made from the argument by Bitmap.createBitmap and resizes m_rtLoadedImage to
	 * it; m_rtImage is left as it is.
	 */
	public void setBitmap(Bitmap bitmap)
	{
		m_bmImage = Bitmap.createBitmap(bitmap);
		if ((m_bmImage != null))
			m_rtLoadedImage = new Rect(0, 0, m_bmImage.getWidth(), m_bmImage.getHeight());
	}

	public Bitmap getBitmap()
	{
		return Bitmap.createBitmap(m_bmImage);
	}

	@Override
	public void setPointFirstEnd(PointF ptS, PointF ptE)
	{
		super.setPointFirstEnd(ptS, ptE);
	}




	@Override
	public void draw(Canvas canvas, float fScale, boolean bApply)
	{
		// An absent or recycled bitmap is skipped, but the base draw still runs.
		if ((m_bmImage != null) && !m_bmImage.isRecycled())
		{
			if(m_bRotate)
			{
				m_bRotate = false;
				Matrix matrix = new Matrix();
				matrix.postRotate(m_nRotate);
				Bitmap bmRotatedImage = Bitmap.createBitmap(m_bmImage, 0, 0, m_bmImage.getWidth(), m_bmImage.getHeight(), matrix, true);
				m_bmImage = bmRotatedImage;
				m_rtLoadedImage = new Rect(0, 0, m_bmImage.getWidth(), m_bmImage.getHeight());
			}

			// Target is the rect CalculatorUtils.getZoomRect gives for the loaded size and
			// m_rtView, with each edge multiplied by fScale.
			RectF rtScale = CalculatorUtils.getZoomRect(new RectF(m_rtLoadedImage), m_rtView);
			rtScale.left *= fScale;
			rtScale.top *= fScale;
			rtScale.right *= fScale;
			rtScale.bottom *= fScale;
			canvas.drawBitmap(m_bmImage, m_rtLoadedImage, rtScale, m_painter);
		}
		super.draw(canvas, fScale, bApply);
	}

	//
	//////////////////// context menu ////////////////////
	//
	private static final int MENUIDX_ROTATE_ANTICLOCKWISE = 0;
	private static final int MENUIDX_ROTATE_CLOCKWISE = 1;
	@Override
	public String[] getPopupMenuStrings()
	{
		String[] strArray = {};
		return  strArray;
	}

	@Override
	public ArrayList<Object> getPopupMenuArray()
	{
		ArrayList<Object> val = new ArrayList<Object>();
		return val;
	}

	@Override
	public void procPopupMenu(int nIndex)
	{
		// Index 0 rotates by -90 degrees and 1 by 90; any other index goes to the base class
		// shifted down by one.
		if(nIndex == MENUIDX_ROTATE_ANTICLOCKWISE)
		{
			postRotateDegree(-90);
			invalidate();
		}
		else if(nIndex == MENUIDX_ROTATE_CLOCKWISE)
		{
			postRotateDegree(90);
			invalidate();
		}
		else
			super.procPopupMenu(nIndex - 1);
	}


	//
	///////////////////////////////////////////////////////////////////////////
	//

	@Override
	public void dispose()
	{
		// Recycles the bitmap and deletes the image file, falling back to deleteOnExit; any
		// exception is ignored so super.dispose always runs.
		try
		{
			if(m_bmImage != null)
				m_bmImage.recycle();
			File f = new File(m_strImagePath);
			if(f.exists())
			{
				if(!f.delete())
					f.deleteOnExit();
			}
		}
		catch(Exception ex)
		{};
		super.dispose();
	}

	@Override
	public String toXML()
	{
		// Colours are written as eight hex digits, alpha first.
		String strLineColor = String.format("#%08X", m_colLine & 0xffffffff);
		String strFillColor = String.format("#%08X", m_colFill & 0xffffffff);
		String s;
		// loc holds left, top, width and height, and fromElement reads it back in that order. "%f"
		// uses Locale.US, so the decimal separator is always a dot.
		s = String.format(Locale.US, "\"%f, %f, %f, %f\" ", m_rtView.left, m_rtView.top, m_rtView.width(), m_rtView.height());
		s += String.format(Locale.US, "width=\"%f\" linecolor=\"%s\" fillcolor=\"%s\" rotateangle=\"%f\" ", m_fLineWidth, strLineColor, strFillColor, (float)m_nRotate);
		// Only the file name is saved, Base64-encoded; setImageName rebuilds the full path from
		// the content directory on load.
		String strTmp = XMFileUtil.getFileName(m_strImagePath);
		s +=  String.format("imgpath=\"%s\"></ie>", StringToBase64(strTmp));
		return "<ie ietype=\"23\" loc=" + s;
	}

	/**
	 * Builds an object from an ie element. loc and width are multiplied by scale; the line
	 * colour's alpha goes to m_nAlpha while the fill colour's alpha is dropped. A missing
	 * attribute or parse error is logged and the partly filled object is still returned.
	 */
	public static IEObject fromElement(Element entry, IEPaintViewInterface viewParentInterface, float scale)
	{
		float fScale = scale;
		IEObject_Image ieObj = new IEObject_Image(viewParentInterface);
		try
		{
			ieObj.m_bCreating = false;
			NamedNodeMap nodeMap = entry.getAttributes();
			RectF rtView = ieObj.toRectF(nodeMap.getNamedItem("loc").getNodeValue());
			rtView.left *= fScale;
			rtView.right *= fScale;
			rtView.top *= fScale;
			rtView.bottom *= fScale;
			ieObj.setViewRect(rtView);

			ieObj.m_fLineWidth = Float.parseFloat(nodeMap.getNamedItem("width").getNodeValue());
			ieObj.m_fLineWidth *= fScale;

			// The angle is saved as a float and truncated to int here.
			ieObj.setRotateDegree((int)Float.parseFloat(nodeMap.getNamedItem("rotateangle").getNodeValue()));

			ieObj.setImageName(ieObj.Base64ToString(nodeMap.getNamedItem("imgpath").getNodeValue()));

			int nColor = Color.parseColor(nodeMap.getNamedItem("linecolor").getNodeValue());

			ieObj.m_colLine = Color.rgb(Color.red(nColor), Color.green(nColor), Color.blue(nColor));
			ieObj.m_nAlpha = Color.alpha(nColor);

			nColor = Color.parseColor(nodeMap.getNamedItem("fillcolor").getNodeValue());
			ieObj.m_colFill = Color.rgb(Color.red(nColor), Color.green(nColor), Color.blue(nColor));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ieObj;
	}

}
