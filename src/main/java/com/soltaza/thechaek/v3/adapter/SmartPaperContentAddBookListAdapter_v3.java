/*
 * Backs the book grid used to pick a book to add content to. It always uses the two-column cell
 * and hides books whose DB index is -1 or less. A tapped book is sent as a Message to the
 * activity's handler instead of through a listener interface. Covers come from the item's cached
 * bitmap, else from book.png decoded at half resolution in the background, else from a
 * placeholder.
 */
package com.soltaza.thechaek.v3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;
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
import com.soltaza.thechaek.v3.SmartPaperContentAddBookListActivity_v3;
import com.soltaza.thechaek.v3.smartpaper.data.BookItem;

import java.io.File;
import java.util.ArrayList;

public class SmartPaperContentAddBookListAdapter_v3 extends BaseAdapter implements OnClickListener 
{
	public static final String TAG = SmartPaperContentAddBookListAdapter_v3.class.getSimpleName();
	
	private Context 						m_context = null;
	private ArrayList<BookItem> 			m_listBook = null;
	/**
	 * Must be non-null before any row is tapped, because onClick sends to it without checking.
	 */
	private SmartPaperContentAddBookListActivity_v3.SmartPaperContentAddBookListActivityMsgHandler_v3	m_handler = null;
	
	public SmartPaperContentAddBookListAdapter_v3(final Context context, final ArrayList<BookItem> listBook, SmartPaperContentAddBookListActivity_v3.SmartPaperContentAddBookListActivityMsgHandler_v3 handler)
	{
		m_context	= context;
		m_listBook 	= listBook;
		m_handler = handler;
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
		// Only one cell layout exists here, so any recycled view can be reused as it is.
		if(v == null)
		{
			LayoutInflater inflate = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			v = inflate.inflate(R.layout.v3_item_smartpaper_2col_cell, null);
		}

		RelativeLayout lPdf = (RelativeLayout)v.findViewById(R.id.bookItem1);
		
		try
		{
			ProgressBar bar 		= (ProgressBar)v.findViewById(R.id.m_proBar);
			BookItem bi = (BookItem)m_listBook.get(nPosition);

			TextView tv = (TextView)v.findViewById(R.id.m_txtBookTitle1);
			tv.setText(bi.get_Title());
			
			ImageView iv 			= (ImageView)v.findViewById(R.id.m_ivBook1);
			ImageView imgChk 		= (ImageView) v.findViewById(R.id.m_imgChk);
			ImageView imgChkBack	= (ImageView) v.findViewById(R.id.m_imgChkBack);
			ImageView ivModified	= (ImageView) v.findViewById(R.id.m_ivModified);
			
			Button	btnShareBook	= (Button)v.findViewById(R.id.m_btnBookShare);
			ImageButton btnViewBook	= (ImageButton)v.findViewById(R.id.m_btnBookEdit);
			
			// All optional controls, including the progress bar, are hidden on every bind, and
			// this adapter never shows them again, so covers load without an indicator.
			bar.setVisibility(View.GONE);
		    imgChk.setVisibility(View.GONE);
		    imgChkBack.setVisibility(View.GONE);
			ivModified.setVisibility(View.GONE);
		    btnViewBook.setVisibility(View.GONE);
		    btnShareBook.setVisibility(View.GONE);
		    
		    // Items with a DB index of -1 or less are hidden. A recycled view is made visible
		    // again first, so it shows when reused for a valid book.
		    v.setVisibility(View.VISIBLE);
		    // The item is tagged before any load starts, so ImageLodingTask can tell whether the
		    // view was rebound by the time it finishes.
		    iv.setTag(bi);
		    if(bi.get_DBIndex() <= -1) 
		    {
		    	v.setVisibility(View.GONE);				
		    }
		    else 
		    {		    	
				File f = new File(bi.get_BookPath() + File.separatorChar + "book.png");
				if(bi.get_ThumbImage() != null)			// Check Memory Cache
				{
					iv.setImageBitmap(bi.get_ThumbImage());
				}
				else if(f.exists())
				{
					new ImageLodingTask(iv, bi).execute(bi.get_BookPath());
				}
				else
				{
					iv.setImageResource(R.drawable.no_img);
				}
		    }
				    
			// The tag and listener are also set on hidden rows; the tag is what onClick reads as
			// the tapped book.
			lPdf.setTag(bi);
			lPdf.setOnClickListener(this);
		} 
		catch (Exception e) 
		{
			if(lPdf != null) {
				lPdf.setVisibility(View.INVISIBLE);
			}
		}
		
		return v;
	}
	
	@Override
	public void onClick(View v) 
	{
		// The tag is the BookItem stored by getView.
		BookItem bi = (BookItem)v.getTag();
		
		Message msg = new Message();
		msg.what = 1975;
		msg.arg1 = 1;
		msg.obj = (Object)bi;
		// sendMessage only queues the message, so the handler sees the book after this click
		// returns, on the handler's own looper thread.
		m_handler.sendMessage(msg);
	}
	
	// ASyncTask using Book Cover Image Loading
	private class ImageLodingTask extends AsyncTask<String, Void, Bitmap>
	{
		ImageView	bmImage;
		ProgressBar	proBar;
		
   		BookItem	bi;
		
		public ImageLodingTask(ImageView bmImage, BookItem bi) 
		{
			this.bmImage = bmImage;
			this.bi = bi;
			
			// Clearing the image right away keeps the row from showing the previous item's cover
			// while the decode runs.
			this.bmImage.setImageBitmap(null);
		}

		@Override
		protected Bitmap doInBackground(String... args) 
		{
			String filename = args[0];
			Bitmap mIcon11 = null;
			try 
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 2 halves both dimensions, so an 800x1200 book.png decodes to
				// 400x600, a quarter of the pixels.
				opts.inSampleSize = 2;
				opts.inDither = true;
				opts.inPreferQualityOverSpeed = true;
				
				File f = new File(filename + File.separatorChar + "book.png");
				if(f.exists())
				{
					mIcon11 = BitmapFactory.decodeFile(filename + File.separatorChar + "book.png", opts);
					Log.d(TAG, String.format("WH: %d, %d", mIcon11.getWidth(), mIcon11.getHeight()));
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			return mIcon11;
		}

		@Override
		protected void onPostExecute(Bitmap result) 
		{
			if(bmImage.getTag() != bi)
			{
				// Unlike a match, a stale result is dropped without caching, so the next bind of
				// that book decodes it again.
				return;
			}
			if(result != null)
			{
				bmImage.setImageBitmap(result);
				bi.set_ThumbImage(result);
			}
			else
			{
				// A failed decode leaves the cache empty, so later binds retry while book.png
				// exists.
				bmImage.setImageResource(R.drawable.no_img);
			}
		}
	}
}
