/*
 * Shows one book's details in a panel that slides in and out: title, cover, author, ISBN, target
 * age, language, publisher and an optional date range. onCreateView inflates the layout and starts
 * it hidden. setBookInfo, which must run after onCreateView, fills the views from a map. show and
 * hide animate translationY, and the down arrow notifies BookInfoFragmentListener with code 0.
 */
package com.soltaza.thechaek.v3.sub;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.DefaultActivity_v3;
import com.soltaza.thechaek.v3.common.CommonConstants;
import com.soltaza.thechaek.v3.common.ImageUtil;
import com.talviza.android.common.util.CommonUtil;

import java.util.Map;

public class BookInfoFragment extends Fragment  implements View.OnClickListener {

    public static final String TAG = BookInfoFragment.class.getSimpleName();
    private View m_viewRoot = null;

    public interface BookInfoFragmentListener
    {
        public void BookInfoFragment_onClickControl(BookInfoFragment fragment, int n);
    }

    private ImageButton m_ibDownArrow = null;
    private TextView m_tvTitle = null;

    private BookInfoFragmentListener m_listener = null;
    /**
     * Keeps the map from the last setBookInfo call; it is only read inside setBookInfo.
     */
    private Map<String, Object> m_mapBookInfo = null;

    private TextView m_tvBookTitle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (container != null) {
            ViewGroup p = (ViewGroup) container.getParent();
            if (p != null) {
                p.removeView(container);
            }
        }

        m_viewRoot = inflater.inflate(R.layout.v3_fragment_bookinfo, container, false);

        m_ibDownArrow = (ImageButton)m_viewRoot.findViewById(R.id.bt_arrowdown_titlemenu22);
        m_ibDownArrow.setOnClickListener(this);
        m_tvTitle = (TextView)m_viewRoot.findViewById(R.id.m_txtTitle222);
        m_tvBookTitle = (TextView)m_viewRoot.findViewById(R.id.m_txtBITitle);

        m_viewRoot.setVisibility(View.GONE);

        return m_viewRoot;
    }

    public boolean isFragmentVisible()
    {
        return m_viewRoot.getVisibility () == View.VISIBLE;
    }

    public void setListener(BookInfoFragmentListener listener)
    {
        m_listener = listener;
    }

    /**
     * Everything runs inside a try whose catch ignores the exception. Any failure, such as a host
     * activity that is not DefaultActivity_v3 or a date shorter than eight characters, stops
     * filling partway and leaves the remaining views showing their previous text.
     */
    public void setBookInfo(Map<String, Object> mapBookInfo)
    {
        try
        {
            m_mapBookInfo = mapBookInfo;
            m_tvBookTitle.setText(CommonUtil.getString(m_mapBookInfo, "title"));

            String coverUrl = CommonUtil.getString(m_mapBookInfo, "coverUrl");
            // The cover is loaded into the view with id bookMarkTabIV through the host activity's
            // image loader. This cast needs the activity to be DefaultActivity_v3.
            ImageView imageViewCover = (ImageView) m_viewRoot.findViewById(R.id.bookMarkTabIV);

            DefaultActivity_v3 act = (DefaultActivity_v3)getActivity();
            act.getImageLoader().displayImage(ImageUtil.getPath(coverUrl), imageViewCover, DefaultActivity_v3.options, act.animateFirstListener);

            TextView tv = (TextView) m_viewRoot.findViewById(R.id.m_txt12); //저자
            tv.setText(CommonUtil.getString(m_mapBookInfo, "author"));
            tv = (TextView) m_viewRoot.findViewById(R.id.m_txt22);
            // The second row is always set to the fixed text "N/A", whatever the map holds.
            tv.setText("N/A");
            tv = (TextView) m_viewRoot.findViewById(R.id.m_txt32);
            tv.setText(CommonUtil.getString(m_mapBookInfo, "isbn"));
            tv = (TextView) m_viewRoot.findViewById(R.id.m_txt42);
            tv.setText("N/A");
            tv = (TextView) m_viewRoot.findViewById(R.id.m_txt52);  //대상
            tv.setText(CommonUtil.getString(m_mapBookInfo, "ageName"));
            tv = (TextView) m_viewRoot.findViewById(R.id.m_txt62);  //원서언어
            String languageCd = CommonUtil.getString(m_mapBookInfo, "language");
            // Looks up the language code in CommonConstants.language, passing "한국어" as the third
            // argument.
            tv.setText(CommonUtil.getString(CommonConstants.language, languageCd, "한국어"));
            tv = (TextView) m_viewRoot.findViewById(R.id.m_txt72);  //출판사
            tv.setText(CommonUtil.getString(m_mapBookInfo, "publisher"));

            String strSDate = CommonUtil.getString(m_mapBookInfo, "sdate");
            String strEDate = CommonUtil.getString(m_mapBookInfo, "edate");

            LinearLayout layB2C = (LinearLayout) m_viewRoot.findViewById(R.id.m_layB2C);
            // Hidden first so that a book without dates does not keep the date range of the
            // previous book.
            layB2C.setVisibility(View.GONE);

            // If either date is blank, the method returns with the layout still hidden.
            if (strSDate.trim().equals("") == true || strEDate.trim().equals("") == true)
                return;

            layB2C.setVisibility(View.VISIBLE);

            TextView tvSDATE = (TextView) m_viewRoot.findViewById(R.id.m_txt82);
            TextView tvEDATE = (TextView) m_viewRoot.findViewById(R.id.m_txt83);

            // Dates are cut as four, two and two characters, so "12345678" becomes "1234/56/78",
            // and the end date gets a "~ " prefix, giving "~ 1234/56/78". A shorter string throws
            // here, which the catch absorbs.
            String strTmp = strSDate.substring(0, 4);
            strTmp += "/" + strSDate.substring(4, 6);
            strTmp += "/" + strSDate.substring(6, 8);

            tvSDATE.setText(strTmp);

            strTmp = "~ " + strEDate.substring(0, 4);
            strTmp += "/" + strEDate.substring(4, 6);
            strTmp += "/" + strEDate.substring(6, 8);

            tvEDATE.setText(strTmp);

        }
        catch(Exception e) {

        }
    }

    public void show()
    {
        // Slides to translationY 0 over 200 ms. VISIBLE is set right after start and again when
        // the animation ends.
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
                m_viewRoot.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        m_viewRoot.setVisibility (View.VISIBLE);
    }

    public void hide()
    {
        // Slides down by the view's bottom coordinate and sets GONE only when the 200 ms animation
        // ends, so isFragmentVisible stays true until then.
        ObjectAnimator mSlidInAnimator = ObjectAnimator.ofFloat(m_viewRoot, "translationY", m_viewRoot.getBottom());
        mSlidInAnimator.setDuration(200);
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
                m_viewRoot.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        mSlidInAnimator.start();
    }

    @Override
    public void onClick(View v)
    {
        // Only the down arrow is given this listener, and it sends control code 0.
        if (v == m_ibDownArrow)
        {
            if (m_listener != null)
                m_listener.BookInfoFragment_onClickControl(BookInfoFragment.this, 0);
        }
    }
}
