/*
 * A panel fragment that shows a book's chapter list and its bookmark list in two switchable
 * layouts and reports the user's choices to a host listener. onCreateView inflates the layout,
 * creates the database handler and starts hidden. Every other method reads views from m_viewRoot,
 * so they must run after onCreateView. setBookId fills the chapter list, either from the database
 * or from a list the caller passes in. goPageView switches between the chapter and bookmark
 * layouts and reloads bookmarks for m_strBookID each time the bookmark layout opens. show and hide
 * slide the panel by animating translationY, and selections go out through
 * BookChapterBookmarkInfoFragmentListener.
 */
package com.soltaza.thechaek.v3.sub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.adapter.BookChapterListAdapter_v3;
import com.soltaza.thechaek.v3.adapter.BookMarkListAdapter_v3;
import com.soltaza.thechaek.v3.db.DBHander_v3;
import com.talviza.android.common.util.CommonUtil;

import java.util.List;
import java.util.Map;

public class BookChapterBookmarkInfoFragment extends Fragment  implements View.OnClickListener, Listener.BookMarkListAdapterListener_v3 {

    public static final String TAG = BookChapterBookmarkInfoFragment.class.getSimpleName();

    /**
     * Root view inflated in onCreateView; every method below dereferences it, so a call made
     * before onCreateView throws NullPointerException.
     */
    private View m_viewRoot = null;

    /**
     * Created in onCreateView and used by the first setBookId overload and by goPageView(3) for
     * chapter and bookmark queries.
     */
    private DBHander_v3 dbHandler = null;

    ImageView pageTab;ImageView bookMarkTab;
    RelativeLayout chapterLayout;RelativeLayout bookMarkLayout;

    /**
     * Set by either setBookId overload; goPageView(3) queries bookmarks with it, so before
     * setBookId the query uses the empty string.
     */
    String m_strBookID = "";

    /**
     * Host callbacks: onClickControl receives 0 when the down arrow is tapped,
     * onPostSelectedChapter receives the tapped chapter row's position, and onPostSelectedBookmark
     * receives the tapped bookmark row's map, or null when it comes from the adapter's button
     * callback.
     */
    public interface BookChapterBookmarkInfoFragmentListener
    {
        public void BookChapterBookmarkInfoFragment_onClickControl(BookChapterBookmarkInfoFragment fragment, int n);
        public void BookChapterBookmarkInfoFragment_onPostSelectedChapter(BookChapterBookmarkInfoFragment fragment, int n);

        public void BookChapterBookmarkInfoFragment_onPostSelectedBookmark(BookChapterBookmarkInfoFragment fragment, Map<String, Object> mapItem);
    }
    /**
     * Null-checked before every call, so events are dropped until setListener is called.
     */
    BookChapterBookmarkInfoFragmentListener m_listener = null;

    private ImageButton m_ibDownArrow = null;
    private TextView m_tvTitle = null;

    private ListView BookMarkLV = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (container != null) {
            ViewGroup p = (ViewGroup) container.getParent();
            if (p != null) {
                p.removeView(container);
            }
        }

        // attachToRoot is false, so the container only supplies layout parameters and the
        // framework adds the returned view itself.
        m_viewRoot = inflater.inflate(R.layout.v3_sub_activity_book_chapter_bookmark, container, false);

        dbHandler = new DBHander_v3(getActivity(), null, null, 7);

        pageTab = (ImageView) m_viewRoot.findViewById(R.id.pageTabIV);
        bookMarkTab = (ImageView) m_viewRoot.findViewById(R.id.bookMarkTabIV);

        chapterLayout = (RelativeLayout) m_viewRoot.findViewById(R.id.pageChapterLayout);
        bookMarkLayout = (RelativeLayout) m_viewRoot.findViewById(R.id.pageBookMarkLayout);

        pageTab.setOnClickListener(this);
        bookMarkTab.setOnClickListener(this);

        m_ibDownArrow = (ImageButton) m_viewRoot.findViewById(R.id.bt_arrowdown_titlemenu22);
        m_ibDownArrow.setOnClickListener(this);
        m_tvTitle = (TextView) m_viewRoot.findViewById(R.id.m_txtTitle222);

        // Starts hidden; show() makes it visible, and isFragmentVisible reports this flag.
        m_viewRoot.setVisibility (View.GONE);

        BookMarkLV = (ListView)m_viewRoot.findViewById(R.id.BookMarkLV);
        BookMarkLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Rows come from the BookMarkListAdapter_v3 that goPageView(3) sets, and each row
                // is a map. parseInt throws NumberFormatException on a non-numeric "seekposition",
                // and unboxing "idx" throws if the key is absent. Both happen before the listener
                // is reached.
                Map<String,Object> mapItem = (Map<String,Object>)BookMarkLV.getAdapter().getItem(position);

                String strSeekPosition = CommonUtil.getString(mapItem, "seekposition");
                int nSeekPosition = Integer.parseInt(strSeekPosition);
                int nArrayIdx = (Integer)mapItem.get("idx");

                // The listener receives the whole row map rather than the parsed values.
                if (m_listener != null)
                    m_listener.BookChapterBookmarkInfoFragment_onPostSelectedBookmark(BookChapterBookmarkInfoFragment.this, mapItem);
            }
        });


        return m_viewRoot;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    public void show()
    {
        // Slides back to translationY 0 over 200 ms. Visibility is set to VISIBLE right after
        // start, so the slide can be seen. The listener added after start does nothing in any
        // callback.
        ObjectAnimator mSlidInAnimator = ObjectAnimator.ofFloat(m_viewRoot, "translationY", 0);
        mSlidInAnimator.setDuration(200);
        mSlidInAnimator.start();
        mSlidInAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation)
            {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        m_viewRoot.setVisibility (View.VISIBLE);
    }

    public void hide()
    {
        // Slides the view down by its bottom coordinate and sets it GONE when the slide ends.
        ObjectAnimator mSlidInAnimator = ObjectAnimator.ofFloat(m_viewRoot, "translationY", m_viewRoot.getBottom());
        mSlidInAnimator.setDuration(200);
        mSlidInAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                m_viewRoot.setVisibility (View.GONE);
            }
        });
        // GONE is set only when the animation ends, so isFragmentVisible still returns true during
        // the 200 ms slide.
        mSlidInAnimator.start();
    }

    public boolean isFragmentVisible()
    {
        // Checks the visibility flag only, not the translation, so it turns false only once hide()
        // has finished.
        return m_viewRoot.getVisibility () == View.VISIBLE;
    }


    public void setListener(BookChapterBookmarkInfoFragmentListener listener)
    {
        m_listener = listener;
    }

    /**
     * Queries chapters from the database and shows the list only when there are two or more. For
     * example, a book with exactly one chapter row shows m_noChapter instead. This overload never
     * changes listView1's own visibility, unlike the overload below. nPlayIdx is handed to the
     * adapter.
     */
    public void setBookId(String strBookID, final int nPlayIdx)
    {
        m_strBookID = strBookID;

        TextView noChapter = (TextView)m_viewRoot.findViewById(R.id.m_noChapter);
        ListView listView1 = (ListView)m_viewRoot.findViewById(R.id.listView1);

        List<Map<String, Object>> itemList = dbHandler.getChapter(m_strBookID);

        if (itemList != null && itemList.size() > 1 )
        {
            noChapter.setVisibility(View.GONE);

            BookChapterListAdapter_v3 listAdapter = new BookChapterListAdapter_v3(getActivity(), itemList, nPlayIdx);

            listView1.setAdapter(listAdapter);

            // Reports the raw list position, which matches the index in itemList because the
            // adapter is built from that list.
            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    if (m_listener != null)
                        m_listener.BookChapterBookmarkInfoFragment_onPostSelectedChapter(BookChapterBookmarkInfoFragment.this, position);
                }
            });
        }
        else
        {
            noChapter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the caller's chapter list instead of querying the database. It also toggles listView1's
     * visibility and passes strBookDiv to the adapter. The same threshold applies: fewer than two
     * items shows m_noChapter.
     */
    public void setBookId(String strBookID, final int nPlayIdx, List<Map<String, Object>> _itemList, String strBookDiv)
    {
        m_strBookID = strBookID;

        TextView noChapter = (TextView)m_viewRoot.findViewById(R.id.m_noChapter);
        ListView listView1 = (ListView)m_viewRoot.findViewById(R.id.listView1);

        List<Map<String, Object>> itemList = _itemList;

        if (itemList != null && itemList.size() > 1 )
        {
            noChapter.setVisibility(View.GONE);
            listView1.setVisibility(View.VISIBLE);

            BookChapterListAdapter_v3 listAdapter = new BookChapterListAdapter_v3(getActivity(), itemList, nPlayIdx);
            listAdapter.setBookDiv(strBookDiv);

            listView1.setAdapter(listAdapter);

            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    if (m_listener != null)
                        m_listener.BookChapterBookmarkInfoFragment_onPostSelectedChapter(BookChapterBookmarkInfoFragment.this, position);
                }
            });
        }
        else
        {
            listView1.setVisibility(View.GONE);
            noChapter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if no adapter has been set yet. The cast holds because the setBookId overloads
     * only ever set BookChapterListAdapter_v3 on listView1.
     */
    public void updateChapter(int nCurPlayIdx)
    {
        ListView listView1 = (ListView)m_viewRoot.findViewById(R.id.listView1);

        if (listView1 != null)
        {
            BookChapterListAdapter_v3 listAdapter = (BookChapterListAdapter_v3)listView1.getAdapter();

            if (listAdapter != null)
                listAdapter.setCurPlayIndex(nCurPlayIdx);
        }
    }

    public void upateBookmark(List<Map<String,Object>> lstBM)
    {
    }

    /**
     * Page 1 shows chapters, page 2 hides both layouts, and page 3 loads and shows bookmarks. Any
     * other value changes nothing.
     */
    public void goPageView(int page) {

        switch (page) {

            case 1:
                bookMarkLayout.setVisibility(View.GONE);
                chapterLayout.setVisibility(View.VISIBLE);
                m_tvTitle.setText(R.string.TEXT_LIST);
                break;
            case 2:
                chapterLayout.setVisibility(View.GONE);
                bookMarkLayout.setVisibility(View.GONE);
                break;
            case 3:
                m_tvTitle.setText(R.string.TEXT_BOOKMARK_TITLE);

                // Hidden first and shown again only in the empty branch, so a message left from an
                // earlier empty load does not linger.
                TextView noBookMark = (TextView) m_viewRoot.findViewById(R.id.m_noBookMark);
                noBookMark.setVisibility(View.GONE);

               // Re-queried on every visit, so bookmarks added since the last visit appear.
               List<Map<String, Object>> itemList = dbHandler.getBookMark(m_strBookID);

                if (itemList != null && itemList.size() > 0) {
                    BookMarkListAdapter_v3 listAdapter = new BookMarkListAdapter_v3(getActivity(), itemList, m_strBookID);
                    listAdapter.setListener(this);
                    BookMarkLV.setAdapter(listAdapter);

                    chapterLayout.setVisibility(View.GONE);
                    bookMarkLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    // An adapter is set even when there are no bookmarks, so rows from an earlier
                    // load are replaced by an empty list.
                    BookMarkListAdapter_v3 listAdapter = new BookMarkListAdapter_v3(getActivity(), null, m_strBookID);
                    listAdapter.setListener(this);
                    BookMarkLV.setAdapter(listAdapter);

                    chapterLayout.setVisibility(View.GONE);
                    bookMarkLayout.setVisibility(View.VISIBLE);

                    noBookMark.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // onCreateView registers this handler only on pageTab, bookMarkTab and the down arrow. The
        // btnPageMove and closeBtnIV cases run only if those views are given this listener
        // elsewhere.
        switch (v.getId())
        {
            case R.id.btnPageMove:

                goPageView(2);
                break;

            case R.id.pageTabIV:
                goPageView(1);
                break;
            case R.id.bookMarkTabIV:
                goPageView(3);
                break;

            case R.id.closeBtnIV:
                goPageView(1);
                break;

            // The down arrow forwards control code 0 to the host.
            case R.id.bt_arrowdown_titlemenu22:
                if (m_listener != null)
                    m_listener.BookChapterBookmarkInfoFragment_onClickControl(BookChapterBookmarkInfoFragment.this, 0);
                break;

        }
    }

    /**
     * Called by the bookmark adapter. nIndex and objValue are not forwarded, and the host receives
     * a null map, so listener implementations must accept null here.
     */
    @Override
    public void BookMarkListAdapterListener_v3_onClickButton(int nIndex, Object objValue)
    {
        if (m_listener != null)
            m_listener.BookChapterBookmarkInfoFragment_onPostSelectedBookmark(BookChapterBookmarkInfoFragment.this, null);
    }
}
