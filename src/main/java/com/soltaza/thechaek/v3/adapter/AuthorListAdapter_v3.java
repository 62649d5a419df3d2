/*
 * Lists authors for an alphabetical fast-scroll list. The constructor sorts the given author maps
 * in place and precomputes the section characters that actually occur. getSections and
 * getPositionForSection answer the scroller from that string. Clicking a row opens that author's
 * book list through the hosting CateViewActivity_v3. mSections is set only in the constructor, so
 * later changes to the list do not change the sections.
 */
package com.soltaza.thechaek.v3.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.CateViewActivity_v3;
import com.soltaza.thechaek.v3.util.DHStringMatcher;
import com.talviza.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AuthorListAdapter_v3 extends BaseAdapter implements SectionIndexer {
	public static final String TAG = AuthorListAdapter_v3.class.getSimpleName();
	
	private Context m_context                           = null;
	private List<Map<String, Object>> m_listItems       = new ArrayList<Map<String, Object>>();
	
	/**
	 * Candidate section characters in the order they appear in the index: Hangul initial
	 * consonants, then A–Z, digits and punctuation.
	 */
	private String DEF_SECTION_STRARRAY					= "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789~!@#$%^&*()_+-=?/<>,.";
	private String mSections 							= "";

	public AuthorListAdapter_v3( Context context, List<Map<String, Object>> lstItem) {
		m_context			= context;
		m_listItems			= lstItem;
		
		// Sorts the caller's list itself, not a copy, so the caller sees the new order.
		Collections.sort(m_listItems, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> object1, Map<String, Object> object2) {
				
				// Korean-initial names go before all others, then non-number initials go before
				// number initials, and each group is ordered by compareTo. An empty author goes
				// before all others.
				int nComapreFlag = 1;
				String s1 = CommonUtil.getString(object1, "author");
				String s2 = CommonUtil.getString(object2, "author");
				if (s1.length() == 0 || s2.length() == 0) return s1.compareTo(s2);
				
				boolean b1 = DHStringMatcher.isKorean(s1.charAt(0));
				boolean b2 = DHStringMatcher.isKorean(s2.charAt(0));
				
				// nComapreFlag stays 1 in the remaining mixed cases, where s2 starts with Korean
				// and s1 does not, or s1 starts with a number and s2 does not, so s1 sorts after
				// s2.
				if(b1 && b2) {
					nComapreFlag = s1.compareTo(s2);
				} else if (!b1 && !b2) {
					
					boolean n1 = DHStringMatcher.isNumber(s1.charAt(0));
					boolean n2 = DHStringMatcher.isNumber(s2.charAt(0));
					
					if(n1 && n2) {
						nComapreFlag = s1.compareTo(s2);
					} else if (!n1 && !n2) {
						nComapreFlag = s1.compareTo(s2);
					} else if (!n1) {
						nComapreFlag = -1;
					}
					
				} else if (b1) {
					nComapreFlag = -1;
				}
				
				return nComapreFlag;
			}
		});
		
		// Keeps a section character only if some author's first character matches it under
		// DHStringMatcher.match. The inner loop stops at the first match, so each character is
		// added at most once, and mSections follows DEF_SECTION_STRARRAY's order rather than the
		// list's. Authors with an empty name never contribute.
		StringBuilder sb = new StringBuilder();
     	for(int ji=0; ji<DEF_SECTION_STRARRAY.length(); ji++) {
     		for(int li=0; li<getCount(); li++) {
     			
     			String title = CommonUtil.getString(m_listItems.get(li), "author");
     			if(title.length() != 0) {
	     			if(DHStringMatcher.match(String.valueOf(title.charAt(0)), String.valueOf(DEF_SECTION_STRARRAY.charAt(ji)))) {
	     				sb.append(DEF_SECTION_STRARRAY.charAt(ji));
	     				break;
	     			}
     			}
     		}     		
     	}
     	
     	mSections = sb.toString();
     	
	}
	@Override
	public int getCount() {
		return m_listItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		return m_listItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
        // Reuses a recycled row when one is given, but its views are looked up again on every call
        // because the holder is not stored as a tag.
        if (convertView == null)
        {
        	LayoutInflater inflater          = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView                      = inflater.inflate(R.layout.v3_item_publisher, null);
        }
        
        final String strAuthor                = CommonUtil.getString(m_listItems.get(position), "author");
        
        ViewHolder vh                   = new ViewHolder();
        vh.m_txtName                    = (TextView)convertView.findViewById(R.id.m_txtTitle);
        vh.m_txtName.setText(strAuthor);
        vh.m_ll                         = (ViewGroup)convertView.findViewById(R.id.m_LinearLayout1);
        // The click target is the row's layout; strAuthor is captured at each bind, so a recycled
        // row's listener is replaced with the current author.
        vh.m_ll.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBookList(strAuthor);
			}
        	
        });
        
        return convertView;
        
        
	}
	
	@Override
	public Object[] getSections() {
		
     	// Builds one single-character string per entry of mSections, so section i here is the same
     	// index getPositionForSection receives.
     	String[] sections = new String[mSections.length()];
     	
        for( int i = 0; i < mSections.length(); i++ ) sections[i] = String.valueOf(mSections.charAt(i));
        
        return sections;
    }

	@Override
    public int getPositionForSection( int sectionIndex ) {
		
        // Returns the first sorted row whose author's first character matches section
        // sectionIndex, or 0 when none does; sectionIndex must lie within mSections or charAt
        // throws.
        int m = 0;
        
        for(int ji=0; ji<getCount(); ji++) {
        	String title = CommonUtil.getString(m_listItems.get(ji), "author");
        	if(title.length() != 0) {
       			if(DHStringMatcher.match(String.valueOf(title.charAt(0)), String.valueOf(mSections.charAt(sectionIndex)))) {
       				m = ji;
       				break;
       			}
	     	}
        }
        
        Log.d("SECTION CHECK", "SECTION" + sectionIndex + "=>" + m);
        return m;
    }
	
	@Override
    public int getSectionForPosition( int position ) {
		return 0;
    }

    
    public class ViewHolder
    {
        public TextView m_txtName;
        public ViewGroup m_ll;
    }
    
    public void goBookList(String strAuthor) {
    	
    	// Rows do nothing on click unless the adapter was built with a CateViewActivity_v3 as its
    	// context.
    	if(m_context instanceof CateViewActivity_v3) {
    		CateViewActivity_v3 ctx = (CateViewActivity_v3) m_context;
    		ctx.goBookListByAuthor(strAuthor);
    	}
    	
    }
 

}
