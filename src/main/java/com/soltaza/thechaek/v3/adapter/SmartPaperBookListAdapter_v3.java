/*
 * Backs a list of books that is drawn either as a one-column list or as a two-column icon grid.
 * Changing the layout type or the edit mode rebinds every visible row. Binding decides which
 * per-row controls appear: in edit mode a share button appears for books that have a DB index, and
 * outside edit mode an edit button and a modified marker can appear. Clicks go to
 * AdapterItemClickListener_v3 as a message constant plus the BookItem. Cover thumbnails are taken
 * from the BookItem's cached bitmap, or are decoded in the background from the book folder's
 * book.png and stored back on the item for later binds.
 */
package com.soltaza.thechaek.v3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.data.BookItem;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig.LayoutType;
import com.soltaza.thechaek.v3.smartpaper.libs.XMBitmap;

import java.io.File;
import java.util.ArrayList;

import net.londatiga.android.QuickAction;
import net.londatiga.android.QuickAction.OnActionItemClickListener;

public class SmartPaperBookListAdapter_v3 extends BaseAdapter implements OnClickListener, OnActionItemClickListener 
{
	public static final String TAG = SmartPaperBookListAdapter_v3.class.getSimpleName();
	
	/**
	 * Chooses both the cell layout that is inflated and which placeholder drawable is used when a
	 * book has no cover.
	 */
	private LayoutType 	m_LayoutType = LayoutType.LIST_VIEW;
	private Context 		m_context = null;
	
	private ArrayList<BookItem> m_listBook = null;
	private boolean 			m_bEditMode = false;
	private boolean 			m_bChecked = false;
	
	/**
	 * May be null; every click path checks it before calling.
	 */
	private	AdapterItemClickListener_v3 	m_itemClickListener = null;

	public SmartPaperBookListAdapter_v3(final Context context, final ArrayList<BookItem> listBook, LayoutType layoutType, AdapterItemClickListener_v3 itemClickListener)
	{
		m_context	= context;
		m_listBook 	= listBook;
		m_LayoutType = layoutType;

		m_itemClickListener = itemClickListener;
	}
	
	public void	setLayoutType(LayoutType layoutType)
	{
		m_LayoutType = layoutType;
		// notifyDataSetChanged makes the list call getView again; the root tag check there then
		// swaps every recycled cell to the new layout.
		notifyDataSetChanged();
	}
	
	public void	setEditMode(boolean bEditMode)
	{
		m_bEditMode = bEditMode;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		return m_listBook.size();
	}

	@Override
	public Object getItem(int nPosition) 
	{
		return m_listBook.get(nPosition);
	}

	@Override
	public long getItemId(int nPosition) 
	{
		return nPosition;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int nPosition, View v, ViewGroup vg)
	{
		// The root view is tagged with the layout type it was inflated for. A recycled view of the
		// other type is thrown away, because its cell lacks or places the views differently, for
		// example the author text exists only in list cells.
		if(v == null || ((LayoutType)v.getTag()) != m_LayoutType)
		{
			LayoutInflater inflate = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if(m_LayoutType == LayoutType.LIST_VIEW)
			{
				v = inflate.inflate(R.layout.v3_item_smartpaper_1col_cell, null);
				v.setTag(LayoutType.LIST_VIEW);
			}
			else
			{
				v = inflate.inflate(R.layout.v3_item_smartpaper_2col_cell, null);
				v.setTag(LayoutType.ICON_VIEW);
			}
		}
		
		// Looked up outside the try, so the catch can still hide the row's content.
		RelativeLayout lPdf = (RelativeLayout)v.findViewById(R.id.bookItem1);
		
		try
		{
			ProgressBar bar 		= (ProgressBar)v.findViewById(R.id.m_proBar);
			BookItem bi = (BookItem)m_listBook.get(nPosition);

			TextView tv = (TextView)v.findViewById(R.id.m_txtBookTitle1);
			tv.setText(bi.get_Title());

			if(m_LayoutType == LayoutType.LIST_VIEW)
			{
				TextView tv1 = (TextView)v.findViewById(R.id.m_txtBookAuthor);
				tv1.setText(bi.get_Desc());
			}

			ImageView iv 			= (ImageView)v.findViewById(R.id.m_ivBook1);
			ImageView imgChk 		= (ImageView) v.findViewById(R.id.m_imgChk);
			ImageView imgChkBack	= (ImageView) v.findViewById(R.id.m_imgChkBack);
			ImageView m_ivModified	= (ImageView) v.findViewById(R.id.m_ivModified);
			
			Button	btnShareBook	= (Button)v.findViewById(R.id.m_btnBookShare);
			ImageButton btnViewBook	= (ImageButton)v.findViewById(R.id.m_btnBookEdit);
			
		    // Every optional control is hidden first, because a recycled row keeps whatever the
		    // previous item showed; the branches below re-show only what applies.
		    lPdf.setOnClickListener(this);
		    lPdf.setVisibility(View.VISIBLE);
		    btnViewBook.setVisibility(View.GONE);
		    btnShareBook.setVisibility(View.GONE);
			m_ivModified.setVisibility(View.GONE);

		    imgChk.setVisibility(View.GONE);
		    imgChkBack.setVisibility(View.GONE);

		    // Edit-mode controls only apply to books with a DB index above -1. lPdf's tag is not
		    // updated in this branch, but onClick ignores row taps in edit mode.
		    if(bi.get_DBIndex() > -1 && m_bEditMode)
		    {
			    if(!m_bChecked)
					imgChk.setVisibility(View.GONE);

			    // The item travels as the button's tag, so the click handler reports the book
			    // bound at tap time rather than at creation.
			    btnShareBook.setTag(bi);
			    btnShareBook.setVisibility(View.VISIBLE);
			    btnViewBook.setVisibility(View.GONE);
			    
			    btnShareBook.setOnClickListener(new OnClickListener() 
			    {
					@Override
					public void onClick(View v) 
					{
						if(m_itemClickListener != null)
							m_itemClickListener.onItemClick(XMBMConfig.MSG_SHARE_BOOK_PDF, v.getTag());
					}
				});
		    }
		    else 
		    {
				lPdf.setTag(bi);
				imgChk.setVisibility(View.GONE);
				imgChkBack.setVisibility(View.GONE);
				m_ivModified.setVisibility(View.GONE);
				
				// The marker appears for a stored book outside edit mode when its book.pdf is
				// missing or its modified flag is non-zero. For example, with the file present and
				// a flag of 0, it stays hidden.
				String strPath = bi.get_BookPath() + File.separator + "book.pdf";
				File f = new File(strPath);
		    	if(bi.get_DBIndex() > -1 && m_bEditMode == false && ((!f.exists()) || (bi.get_Modified() != 0)))
				{
					m_ivModified.setVisibility(View.VISIBLE);
				}
		    	
		    	// The edit button is offered only for books with a DB index, and only outside edit
		    	// mode.
		    	if(m_bEditMode == false && bi.get_DBIndex() > -1)
		    	{
		    	    btnViewBook.setTag(bi);
		    	    btnViewBook.setVisibility(View.VISIBLE);
		    	    btnShareBook.setVisibility(View.GONE);
		    	    
				    btnViewBook.setOnClickListener(new OnClickListener() 
				    {
						@Override
						public void onClick(View v) 
						{
							if(m_itemClickListener != null)
								m_itemClickListener.onItemClick(XMBMConfig.MSG_EDIT_BOOK, v.getTag());
						}
					});
		    	}
		    }
			
			// The cover is taken from, in order, the cached bitmap, a background decode of
			// book.png, or a placeholder that matches the layout. The ImageView is tagged with the
			// item so the task can detect reuse.
			File f = new File(bi.get_BookPath() + File.separatorChar + "book.png");
			iv.setTag(bi);
			if(bi.get_ThumbImage() != null)
			{
				iv.setImageBitmap(bi.get_ThumbImage());
				bar.setVisibility(View.GONE);				
			}
			else if(f.exists())
			{
				// The task holds this row's views; if the view is recycled before it finishes, the
				// image is only cached on the item and not drawn into the row.
				new ImageLodingTask(iv, bi, bar).execute(bi.get_BookPath());
			}
			else
			{
				bar.setVisibility(View.GONE);	
				if(m_LayoutType == LayoutType.LIST_VIEW)
					iv.setImageResource(R.drawable.no_img_list);
				else
					iv.setImageResource(R.drawable.no_img);
			}
		} 
		catch (Exception e1) 
		{
			// Any failure while binding hides the content area but still returns the view. The
			// next bind of this view sets lPdf visible again.
			if(lPdf != null) {
				lPdf.setVisibility(View.INVISIBLE);
			}
		}
		
		return v;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Row taps are reported only outside edit mode, with lPdf's tag as the book.
		if(!m_bEditMode)
		{
			if(m_itemClickListener != null)
				m_itemClickListener.onItemClick(XMBMConfig.MSG_MAKE_BOOK_MADE, v.getTag());
		}
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId)
	{
		if(actionId == XMBMConfig.ID_SHARE_PDF)
		{
		}
		else if(actionId == XMBMConfig.ID_SHARE_NOTE)
		{
		}
		else if(actionId == XMBMConfig.ID_EXPORT_PDF)
		{
		}
	}

	private class ImageLodingTask extends AsyncTask<String, Void, Bitmap>
	{
		ImageView	bmImage;
		ProgressBar	proBar;
		
		BookItem	bi;

		public ImageLodingTask(ImageView bmImage) 
		{
			this.bmImage = bmImage;
		}

		public ImageLodingTask(ImageView bmImage, ProgressBar proBar) 
		{
			this.bmImage = bmImage;
			this.proBar = proBar;
		}

		public ImageLodingTask(ImageView bmImage, BookItem bi, ProgressBar proBar) 
		{
			this.bmImage = bmImage;
			this.proBar = proBar;
			this.bi = bi;
		}

		@Override
		protected Bitmap doInBackground(String... args) 
		{
			// The argument is the book's folder; book.png is appended to it here.
			String filename = args[0];
			Bitmap mIcon11 = null;
			try 
			{
	            Rect rct = new Rect();
	            // The ImageView's current drawing bounds become the target width and height handed
	            // to XMBitmap.getBitmap.
	            bmImage.getDrawingRect(rct);
				File f = new File(filename + File.separatorChar + "book.png");
				if(f.exists())
				{
					mIcon11 = XMBitmap.getBitmap(filename + File.separatorChar + "book.png", rct.width(), rct.height());
					Log.d(TAG, String.format("BL  WH: %d, %d", rct.width(), rct.height()));
				}
			} 
			catch (Exception e) 
			{
				// Any failure yields null, which onPostExecute treats as no cover.
				e.printStackTrace();
			}

			return mIcon11;
		}

		@Override
		protected void onPostExecute(Bitmap result) 
		{
			if(bmImage.getTag() != bi)
			{
				if(result != null)
					bi.set_ThumbImage(result);
				// The progress bar is left alone too, since it now belongs to whichever item the
				// row was rebound to.
				return;
			}
			proBar.setVisibility(View.GONE);
			if(result != null)
			{
				bi.set_ThumbImage(result);
				bmImage.setImageBitmap(result);
			}
			else
			{
				// Clearing the cache means a later bind tries the decode again if book.png still
				// exists.
				bi.set_ThumbImage(null);
				if(m_LayoutType == LayoutType.LIST_VIEW)
					bmImage.setImageResource(R.drawable.no_img_list);
				else
					bmImage.setImageResource(R.drawable.no_img);
			}
		}
	}
}
