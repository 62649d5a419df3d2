/*
 * Offers seven age-group labels and, on a tap, sends the chosen age code and its display name to
 * the host activity. onCreateView inflates the layout and registers one click handler on every
 * label. onClick maps the tapped label to a code from 10 to 70 in steps of 10, puts the code and a
 * display string in a Bundle, and passes it to CateViewActivity_v3.getAge. setUserVisibleHint
 * shows or hides the root view to match the hint.
 */
package com.soltaza.thechaek.v3.sub;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.CateViewActivity_v3;

public class BookListAgeFragment extends Fragment implements View.OnClickListener{



    private int m_nType = 0;
    private View m_viewRoot = null;

    private TextView m_tvInfant = null;
    private TextView m_tvToddler = null;
    private TextView m_tvKid = null;
    private TextView m_tvUpperKid = null;
    private TextView m_tvMiddle = null;
    private TextView m_tvHigh = null;

    private TextView m_tvGeneral = null;

    public static final String TAG = BookListAgeFragment.class.getSimpleName();
    /**
     * Captured in onCreateView. onClick casts it to CateViewActivity_v3, so any other host
     * activity throws ClassCastException on the first tap.
     */
    Activity activity;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (container != null) {
            ViewGroup p = (ViewGroup) container.getParent();
            if (p != null) {
                p.removeView(container);
            }
        }
        activity = getActivity();

        m_viewRoot = inflater.inflate(R.layout.v3_fragment_list_age, container, false);

        m_tvInfant = (TextView)m_viewRoot.findViewById(R.id.tv_infant_1);
        m_tvToddler = (TextView)m_viewRoot.findViewById(R.id.tv_infant_2);
        m_tvKid = (TextView)m_viewRoot.findViewById(R.id.tv_kid_1);
        m_tvUpperKid = (TextView)m_viewRoot.findViewById(R.id.tv_kid_2);
        m_tvMiddle = (TextView)m_viewRoot.findViewById(R.id.tv_teenager_1);
        m_tvHigh = (TextView)m_viewRoot.findViewById(R.id.tv_teenager_2);
        m_tvGeneral = (TextView)m_viewRoot.findViewById(R.id.tv_general_1);

        m_tvInfant.setOnClickListener(this);
        m_tvToddler.setOnClickListener(this);
        m_tvKid.setOnClickListener(this);
        m_tvUpperKid.setOnClickListener(this);
        m_tvMiddle.setOnClickListener(this);
        m_tvHigh.setOnClickListener(this);
        m_tvGeneral.setOnClickListener(this);


        return m_viewRoot;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Dereferences m_viewRoot, so a call that arrives before onCreateView throws
        // NullPointerException.
        if (isVisibleToUser)
            m_viewRoot.setVisibility (View.VISIBLE);
        else
            m_viewRoot.setVisibility (View.GONE);
    }

    @Override
    public boolean getUserVisibleHint()
    {
        return super.getUserVisibleHint();
    }

    @Override
    public void onClick(View v)
    {
        Bundle b = new Bundle();
        // Codes rise by 10 per label, from infant at 10 to general at 70. For example, tapping
        // m_tvMiddle sends age 50 with TEXT_AGE_50. A view that matches no label still reaches
        // getAge, but with an empty Bundle.
        if(v == m_tvInfant){
            b.putInt("age", 10);
            b.putString("ageName",getString(R.string.TEXT_AGE_10));
        }else if(v == m_tvToddler){
            b.putInt("age", 20);
            b.putString("ageName",getString(R.string.TEXT_AGE_20));
        }else if(v == m_tvKid){
            b.putInt("age", 30);
            b.putString("ageName",getString(R.string.TEXT_AGE_30));
        }else if(v == m_tvUpperKid){
            b.putInt("age", 40);
            b.putString("ageName",getString(R.string.TEXT_AGE_40));
        }else if(v == m_tvMiddle){
            b.putInt("age", 50);
            b.putString("ageName",getString(R.string.TEXT_AGE_50));
        }else if(v == m_tvHigh){
            b.putInt("age", 60);
            b.putString("ageName",getString(R.string.TEXT_AGE_60));
        }else if(v == m_tvGeneral){
            b.putInt("age", 70);
            b.putString("ageName",getString(R.string.TEXT_AGE_70));
        }

        ((CateViewActivity_v3) activity).getAge(b);

    }
}
