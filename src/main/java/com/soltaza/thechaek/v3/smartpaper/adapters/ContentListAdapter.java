/*
 * Grid adapter for a book's content items, built on a dynamic grid adapter that supports drag
 * reordering. getView inflates the configured cell layout. In the one-column layout, an item with
 * no capture date is drawn as a fixed event tile, and a click on that tile goes to the registered
 * AdapterItemClickListener_ with the tile's bitmap. Other items show a cached thumbnail or start
 * an ImageLodingTask, which decodes one in the background and caches it on the item. Callers set
 * the drawing state through the setters (edit mode, select-all, selected index, selected day and
 * year), and getBookContentItems copies the grid's current order back into the shared list.
 */
package com.soltaza.thechaek.v3.smartpaper.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.data.BookContentItem;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.libs.XMBitmap;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class ContentListAdapter extends BaseDynamicGridAdapter implements View.OnClickListener {
    public static final String TAG = ContentListAdapter.class.getSimpleName();
    /**
     * Cell layout resource; the one-column and two-column content layouts take different branches
     * in getView, reorderItems and getBookContentItems.
     */
    private int m_nLayout;
    private Context m_context = null;
    private boolean m_bEditMode = false;
    /**
     * Select-all state read in getView: 1 checks each drawn type-1 item in edit mode, -1 unchecks
     * it, and 0 leaves each item's own flag; setChecked and unChecked reset it to 0.
     */
    private int m_nCheckedAll = 0;
    /**
     * Position highlighted in the two-column layout; -1 matches no position.
     */
    private int m_nSelectedIndex = -1;
    /**
     * Position whose thumbnail must be decoded again even if one is cached; getView resets it to
     * -1 once that reload has started.
     */
    private int m_nDrawItemIndex = -1;
    /**
     * Day of year highlighted in layouts other than two-column; only items with a positive day
     * equal to it are marked.
     */
    private int m_nSelectedDayofYear = -1;
    /**
     * Combined with each item's day of year to print a date in the two-column layout; 0 or less
     * skips the date.
     */
    private int m_nYear = -1;
    private ArrayList<BookContentItem> m_listContent = null;
    private boolean m_bFlag = false;
    private AdapterItemClickListener_ itemClickListener = null;

    public ContentListAdapter(Context context, int nLayout, ArrayList<BookContentItem> listContent, int nCount) {
        super(context, listContent, nCount);

        m_context = context;
        m_nLayout = nLayout;
        m_listContent = listContent;
    }

    /**
     * Redraws at once so check boxes appear or vanish with the mode.
     */
    public void setEditMode(boolean bEditMode) {
        m_bEditMode = bEditMode;
        notifyDataSetChanged();
    }

    /**
     * Only takes effect on the next getView for that position; nothing is redrawn here.
     */
    public void setDrewItemIndex(int index) {
        m_nDrawItemIndex = index;
    }

    /**
     * Not redrawn here; the highlight shows on the next getView pass.
     */
    public void setSelectedDayOfYear(int dayOfYear) {
        m_nSelectedDayofYear = dayOfYear;
        m_bFlag = true;
    }

    public void setSelectedIndex(int index) {
        m_nSelectedIndex = index;
    }

    /**
     * No redraw is triggered, so the caller must refresh the grid for the new state to show.
     */
    public void setCheckedAll(int nVal) {
        m_nCheckedAll = nVal;
    }

    public void setYear(int nYear) {
        m_nYear = nYear;
    }

    /**
     * Drops any select-all state so getView goes back to each item's own flag, then redraws.
     */
    public void setChecked(BookContentItem item) {
        m_nCheckedAll = 0;
        item.set_Selected(true);
        // Notify the adapter that the elements have changed
        notifyDataSetChanged();
    }

    public void unChecked(BookContentItem item) {
        m_nCheckedAll = 0;
        item.set_Selected(false);
        // Notify the adapter that the elements have changed
        notifyDataSetChanged();
    }

    /**
     * The cast checks only that the list is an ArrayList; any other List type throws
     * ClassCastException here.
     */
    @Override
    public void set(List<?> items) {
        super.set(items);
        m_listContent = (ArrayList<BookContentItem>) items;
    }

    /**
     * In the one-column layout, each position's item from the base adapter is written into the
     * shared list wherever it differs, so the list follows any drag reordering; other layouts
     * return the list unchanged.
     */
    public ArrayList<BookContentItem> getBookContentItems() {
        if ( m_nLayout == R.layout.v3_adapter_contentlist_1col_cell )
        {
            int nCount = this.getCount();
            for (int i=0 ; i<nCount ; i++)
            {
                BookContentItem item = (BookContentItem)this.getItem(i);
                if ( item.equals(m_listContent.get(i)) == false)
                    m_listContent.set(i, item);
            }
        }

        return m_listContent;
    }

    /**
     * Only the one-column layout reorders. A move is refused when the item now at the target
     * position has no capture date, which keeps the event tile in place. Exceptions such as an
     * out-of-range position are printed and the move is dropped.
     */
    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        try {
            if (m_nLayout == R.layout.v3_adapter_contentlist_1col_cell) {
                BookContentItem item = (BookContentItem) this.getItem(newPosition);
                if (item.get_CaptureDate() != null)
                    super.reorderItems(originalPosition, newPosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Background thumbnail loader for one cell. It takes its item from the image view's tag at
     * construction, so getView must set that tag first. Construction also clears the old bitmap so
     * a recycled cell shows no stale image while loading.
     */
    private class ImageLodingTask extends AsyncTask<String, Void, Bitmap> {

        ImageView bmImage;
        ProgressBar proBar;
        BookContentItem bci;

        public ImageLodingTask(ImageView bmImage, ProgressBar proBar ) {
            this.bmImage = bmImage;
            this.proBar = proBar;
            this.bci = (BookContentItem)bmImage.getTag();

            this.bmImage.setImageBitmap(null);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if( result != null ) {
                if (bmImage.getTag() == bci)
                    bmImage.setImageBitmap(result);
                bci.set_ThumbImage(result);
            }
            if (bmImage.getTag() == bci)
                proBar.setVisibility(View.GONE);
        }

        @Override
        protected Bitmap doInBackground(String... args) {

            Bitmap bm = null;
            Long.parseLong(args[1]);
            try {
                bm = XMBitmap.getThumbnail(m_context, Uri.fromFile(new File(bci.get_CaptureImagePath())), XMBMConfig.DEF_THUMNAIL_RECT.width(), XMBMConfig.DEF_THUMNAIL_RECT.height());
            } catch ( Exception ex ) {
                Log.d(TAG, (ex.getMessage() != null) ? (ex.getMessage()) : (ex.toString()) );
            }
            return bm;
        }
    }

    @Override
    public View getView(int nPosition, View v , ViewGroup vg ) {
        int nIndex = -1;
        BookContentItem bci = null;
        ProgressBar bar = null;
        ImageView iv = null;
        ImageView imgChk = null;
        ImageView imgChkBack = null;
        ImageView iv2 = null;

        try
        {
            // A recycled view is reused; otherwise the configured layout is inflated.
            if (v == null) {
                LayoutInflater inflate = (LayoutInflater) (m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                v = inflate.inflate(m_nLayout, null);
            }

            nIndex = nPosition;
            bar = (ProgressBar)v.findViewById(R.id.m_proBar);
            iv = (ImageView)v.findViewById(R.id.m_iv1);
            imgChk = (ImageView)v.findViewById(R.id.m_imgChk);
            imgChkBack = (ImageView)v.findViewById(R.id.m_imgChkBack);
            iv2 = (ImageView)v.findViewById(R.id.m_iv2);

            //------------------------------------------------------------------
            //1 column book content img first item setting
            if( m_nLayout == R.layout.v3_adapter_contentlist_1col_cell)
            {
                // Both overlays start hidden because a recycled cell may still show them from its
                // previous item.
                ImageView m_ivClick = (ImageView)v.findViewById(R.id.m_ivClick);
                ImageView m_ivEvent_cont = (ImageView)v.findViewById(R.id.m_ivEvent_cont);
                if( m_ivClick != null )
                    m_ivClick.setVisibility(View.GONE);
                if( m_ivEvent_cont != null )
                    m_ivEvent_cont.setVisibility(View.GONE);

                // Type-2 items with a non-blank event code get the event badge.
                bci = (BookContentItem) getItem(nIndex);

                // EventCode setting
                if (bci.get_EventCode() != null && bci.get_EventCode().trim().length() > 0 && bci.get_ContentItemType() == 2)
                    m_ivEvent_cont.setVisibility(View.VISIBLE);

                // An item with no capture date becomes the event tile. The event drawable is
                // decoded at half width and height (a quarter of the pixels) and stored as the
                // click view's tag so onClick passes it on. The image tag is cleared so no pending
                // thumbnail task draws into this view. The early return skips all the content-item
                // steps below.
                if ( bci.get_CaptureDate() == null) {
                    bar.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    imgChk.setVisibility(View.GONE);
                    imgChkBack.setVisibility(View.GONE);
                    iv2.setVisibility(View.GONE);

                    m_ivClick.setVisibility(View.VISIBLE);
                    m_ivClick.setOnClickListener(this);

                    Bitmap bm = null;
                    try {
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inSampleSize = 2;
                        bm = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.v3_event, op);
                        m_ivClick.setTag(bm);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    iv.setTag(null);
                    iv.setImageBitmap(bm);
                    return v;
                }

            }
            //------------------------------------------------------------------
            bci = (BookContentItem)getItem(nIndex);
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }

        // From here on the cell shows a content item. The tag ties the image view to this item so
        // an older task for this recycled view will not draw over it.
        bar.setVisibility(View.GONE);
        iv.setTag(bci);

        // A cached thumbnail is reused unless this position was flagged by setDrewItemIndex. For
        // example, with the flag at 3, position 3 reloads once and the flag returns to -1, so the
        // next pass uses the new cache.
        if ( bci.get_ThumbImage() != null && m_nDrawItemIndex != (nIndex))
        {
            iv.setImageBitmap(bci.get_ThumbImage());
        }
        else
        {
            bar.setVisibility(View.VISIBLE);
            new ImageLodingTask(iv, bar).execute(bci.get_CaptureImagePath(), String.valueOf(bci.get_DBIndex()));
            if (m_nDrawItemIndex == (nIndex))
                m_nDrawItemIndex = -1;
        }

        // Check boxes appear only in edit mode and only for type-1 items; every other cell hides
        // both check images.
        if( m_bEditMode && bci.get_ContentItemType() == 1 )
        {
            imgChkBack.setVisibility(View.VISIBLE);
            if( bci.get_Selected() )
            {
                imgChk.setVisibility(View.VISIBLE);
            }
            else
            {
                imgChk.setVisibility(View.GONE);
            }

            // A select-all value overrides the drawn state and also writes it into the item, so
            // selections follow what the user saw.
            if( m_nCheckedAll == 1 )
            {
                imgChk.setVisibility(View.VISIBLE);
                bci.set_Selected(true);
            }
            else if( m_nCheckedAll == -1 )
            {
                imgChk.setVisibility(View.GONE);
                bci.set_Selected(false);
            }
            // Stores the check image and the item on the image view under the check-view ids.
            iv.setTag(R.id.m_imgChk, imgChk);
            iv.setTag(R.id.m_imgChkBack, bci);
        }
        else {
            imgChk.setVisibility(View.GONE);
            imgChkBack.setVisibility(View.GONE);
        }

        // Two-column cells are highlighted by position, hide the cover image and may show a date.
        if( m_nLayout == R.layout.v3_adapter_contentlist_2col_cell )
        {
            iv2.setTag((Integer)nIndex);
            ImageView ivBookCover = (ImageView)v.findViewById(R.id.m_ivBookCover);
            ivBookCover.setVisibility(View.INVISIBLE);
            if ( m_nSelectedIndex == nIndex )
            {
                iv2.setBackgroundResource(R.drawable.item_selected);
            }
            else
                iv2.setBackgroundDrawable(null);

            // The date combines the set year with the item's day of year. For example, day 32
            // resolves to the first day of the second month. It is shown in the device's date
            // format.
            if ( m_nYear > 0 ) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, m_nYear);
                calendar.set(Calendar.DAY_OF_YEAR, bci.get_DaysOfYear());

                TextView tv = (TextView)v.findViewById(R.id.m_txtDate);

                DateFormat df = android.text.format.DateFormat.getDateFormat(m_context);
                tv.setText(df.format(calendar.getTime()));
            }
        }
        else {
            // Other layouts highlight by day of year instead of by position.
            iv2.setVisibility(View.VISIBLE);
            if (bci.get_DaysOfYear() > 0 && bci.get_DaysOfYear() == m_nSelectedDayofYear) {
                iv2.setBackgroundResource(R.drawable.item_selected);
            } else
                iv2.setBackgroundDrawable(null);
        }

        return v;
    }

    public void setAdapterItemClickListener(AdapterItemClickListener_ listener) {
        itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if ( itemClickListener != null ) {
            itemClickListener.AdapterItemClickListener_onItemClick(0, v.getTag());
        }
    }
}
