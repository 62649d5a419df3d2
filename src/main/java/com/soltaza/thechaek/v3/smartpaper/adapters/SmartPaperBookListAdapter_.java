/*
 * Adapter for the user's books. It draws each BookItem in a one-column or two-column cell chosen
 * by the column count. getView fills the title, the thumbnail and the buttons for the current
 * mode. Taps go to the AdapterItemClickListener_ given at construction, with an XMBMConfig code
 * and the BookItem. Outside edit mode the cell reports MSG_MAKE_BOOK_MADE and the view button
 * MSG_EDIT_BOOK; in edit mode the share button reports MSG_SHARE_BOOK_PDF. Thumbnails come from
 * the item's cache, from a book.png decoded by an ImageLodingTask, or from a placeholder drawable.
 */
package com.soltaza.thechaek.v3.smartpaper.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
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
import com.soltaza.thechaek.v3.smartpaper.libs.XMBitmap;

import java.io.File;
import java.util.ArrayList;

import net.londatiga.android.QuickAction;

public class SmartPaperBookListAdapter_ extends BaseAdapter implements View.OnClickListener, QuickAction.OnActionItemClickListener {
    public static final String TAG = SmartPaperBookListAdapter_.class.getSimpleName();

    /**
     * A value of 1 selects the one-column cell and any other value selects the two-column cell;
     * getView compares it with each recycled view's tag.
     */
    private int m_nColCount = 1;
    private Context m_context = null;
    /**
     * Held by reference and read directly by getCount, getItem and getView, so callers that change
     * it must notify the adapter.
     */
    private ArrayList<BookItem> m_listBook = null;
    private boolean m_bEditMode = false;
    private boolean m_bChecked = false;
    private AdapterItemClickListener_ m_itemClickListener = null;

    public SmartPaperBookListAdapter_(Context context, ArrayList<BookItem> listBook, int nColCount, AdapterItemClickListener_ itemClickListener) {

        m_context = context;
        m_listBook = listBook;
        m_nColCount = nColCount;
        m_itemClickListener = itemClickListener;

    }

    /**
     * Both notifications are sent so attached views redraw; getView then replaces recycled cells
     * whose column tag no longer matches.
     */
    public void setColCount(int nCol) {
        m_nColCount = nCol;
        notifyDataSetChanged();
        notifyDataSetInvalidated();

    }

    public void setEditMode(boolean bEditMode) {
        m_bEditMode = bEditMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_listBook.size();
    }

    @Override
    public Object getItem(int nPosition) {
        return m_listBook.get(nPosition);
    }

    @Override
    public long getItemId(int nPosition) {
        return nPosition;
    }

    @Override
    public View getView(int nPosition, View v , ViewGroup vg ) {

        // A recycled view is reused only if its tag, the Integer 1 or 2 set at inflation, matches
        // the column count. For example, after switching from 1 to 2 columns, a view tagged 1 is
        // discarded and a two-column cell is inflated.
        if ( v == null || ((Integer)v.getTag()).intValue() != m_nColCount )
        {
            LayoutInflater inflate = (LayoutInflater)(m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            if ( m_nColCount == 1 ) {
                v = inflate.inflate(R.layout.v3_adapter_booklist_1col_cell, null);
                v.setTag(1);
            }
            else {
                v = inflate.inflate(R.layout.v3_adapter_booklist_2col_cell, null);
                v.setTag(2);
            }
        }

        // Looked up before the try so the catch can hide the cell if filling it fails, for example
        // when a view is missing from the layout.
        RelativeLayout lPdf = (RelativeLayout) v.findViewById(R.id.bookItem1);
        try {

            ProgressBar bar = (ProgressBar)v.findViewById(R.id.m_proBar);

            BookItem bi = m_listBook.get(nPosition);

            TextView tv = (TextView)v.findViewById(R.id.m_txtBookTitle1);
            tv.setText(bi.get_Title());
            // Only the one-column cell has an author line, filled from the item's description.
            if ( m_nColCount == 1 )
            {
                tv = (TextView)v.findViewById(R.id.m_txtBookAuthor);
                tv.setText(bi.get_Desc());
            }

            ImageView iv = (ImageView)v.findViewById(R.id.m_ivBook1);
            ImageView imgChk1 = (ImageView)v.findViewById(R.id.m_imgChk);
            ImageView imgChkBack = (ImageView)v.findViewById(R.id.m_imgChkBack);
            ImageView m_ivModified = (ImageView)v.findViewById(R.id.m_ivModified);
            Button btnShareBook = (Button)v.findViewById(R.id.m_btnBookShare);
            ImageButton btnViewBook = (ImageButton)v.findViewById(R.id.m_btnBookEdit);

            // Every optional child starts hidden and is switched on below, because recycled cells
            // keep their previous item's visibility.
            lPdf.setOnClickListener(this);
            lPdf.setVisibility(View.VISIBLE);
            btnViewBook.setVisibility(View.GONE);
            btnShareBook.setVisibility(View.GONE);
            m_ivModified.setVisibility(View.GONE);
            imgChk1.setVisibility(View.GONE);
            imgChkBack.setVisibility(View.GONE);

            // Stored items (DBIndex above -1) in edit mode get only the share button, tagged with
            // the item for the click callback.
            if ( bi.get_DBIndex() > -1 && m_bEditMode )
            {
                if ( !m_bChecked )
                    imgChk1.setVisibility(View.GONE);

                btnShareBook.setTag(bi);
                btnShareBook.setVisibility(View.VISIBLE);
                btnViewBook.setVisibility(View.GONE);

                btnShareBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( m_itemClickListener  != null )
                            m_itemClickListener.AdapterItemClickListener_onItemClick(XMBMConfig.MSG_SHARE_BOOK_PDF, v.getTag());
                    }
                });
            }
            else {
                // Outside that case, the cell itself carries the item so onClick can report it.
                lPdf.setTag(bi);

                imgChk1.setVisibility(View.GONE);
                imgChkBack.setVisibility(View.GONE);
                m_ivModified.setVisibility(View.GONE);

                // The modified badge marks a stored book whose book.pdf is missing or whose
                // modified flag is non-zero. In edit mode this branch only runs for items with
                // DBIndex -1, so the badge stays hidden.
                String strPath = bi.get_BookPath() + File.separator + "book.pdf";
                File f = new File(strPath);
                if ( bi.get_DBIndex() > -1 && !m_bEditMode && (!f.exists() || bi.get_Modified() != 0)) {
                    m_ivModified.setVisibility(View.VISIBLE);
                }

                // Stored books outside edit mode get the view button instead of the share button.
                if ( !m_bEditMode && bi.get_DBIndex() > -1) {

                    btnViewBook.setTag(bi);
                    btnViewBook.setVisibility(View.VISIBLE);
                    btnShareBook.setVisibility(View.GONE);

                    btnViewBook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ( m_itemClickListener  != null )
                                m_itemClickListener.AdapterItemClickListener_onItemClick(XMBMConfig.MSG_EDIT_BOOK, v.getTag());
                        }
                    });
                }
            }

            // Thumbnail source order: cached bitmap first, then book.png decoded in the
            // background, then the placeholder for the current column count. The tag is set before
            // the task starts so the task can detect recycling.
            File f = new File(bi.get_BookPath() + File.separatorChar + "book.png");
            iv.setTag(bi);
            if( bi.get_ThumbImage() != null ) {
                iv.setImageBitmap(bi.get_ThumbImage());
                bar.setVisibility(View.GONE);
            }
            else if ( f.exists() ) {
                new ImageLodingTask(iv, bi, bar).execute(bi.get_BookPath());
            }
            else {
                bar.setVisibility(View.GONE);
                if ( m_nColCount == 1 )
                    iv.setImageResource(R.drawable.no_img_list);
                else
                    iv.setImageResource(R.drawable.no_img);
            }
        } catch (Exception e1) {
            if ( lPdf != null )
                lPdf.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        if ( !m_bEditMode ) {
            if (m_itemClickListener != null)
                m_itemClickListener.AdapterItemClickListener_onItemClick(XMBMConfig.MSG_MAKE_BOOK_MADE, v.getTag());
        }
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        if ( actionId == XMBMConfig.ID_SHARE_PDF || actionId == XMBMConfig.ID_SHARE_NOTE ) {

        }
        else if ( actionId == XMBMConfig.ID_EXPORT_PDF ) {

        }
    }

    /**
     * Decodes book.png from the book folder passed as args[0], sized to the image view's current
     * width and height. getView uses the three-argument constructor, which records the item for
     * the recycling check and clears the old bitmap.
     */
    private class ImageLodingTask extends AsyncTask<String, Void, Bitmap> {

        ImageView bmImage;
        ProgressBar proBar;
        BookItem bi;

        public ImageLodingTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        public ImageLodingTask(ImageView bmImage, ProgressBar proBar ) {
            this.bmImage = bmImage;
            this.proBar = proBar;
            this.bmImage.setImageBitmap(null);
        }

        public ImageLodingTask(ImageView bmImage, BookItem bi, ProgressBar proBar ) {
            this.bmImage = bmImage;
            this.proBar = proBar;
            this.bi = bi;

            this.bmImage.setImageBitmap(null);
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            String filename = args[0];
            Bitmap mIcon11 = null;

            try {
                File f = new File(filename + File.separatorChar + "book.png");
                if (f.exists()) {
                    Rect rct = new Rect();
                    bmImage.getDrawingRect(rct);
                    mIcon11 = XMBitmap.getBitmap(filename + File.separatorChar + "book.png", bmImage.getWidth(), bmImage.getHeight());
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if ( bmImage.getTag() != bi ) {
                if ( result != null )
                    bi.set_ThumbImage(result);
                return;
            }
            proBar.setVisibility(View.GONE);
            if( result != null ) {
                bmImage.setImageBitmap(result);
                bi.set_ThumbImage(result);
            }
            else {
                // A failed decode falls back to the same placeholder getView uses for the current
                // column count.
                if ( m_nColCount == 1 )
                    bmImage.setImageResource(R.drawable.no_img_list);
                else
                    bmImage.setImageResource(R.drawable.no_img);
            }

        }
    }
}
