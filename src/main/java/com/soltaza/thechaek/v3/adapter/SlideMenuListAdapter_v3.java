/*
 * Backs a slide-out menu list in which each row shows an icon and a title, and the title is
 * highlighted when it matches the menu passed to setSelectedMenu. Rows whose item has sub menus
 * get an expand button. On every bind, that button is tagged with the row's title, sub menu
 * container and background, so onClick can open or close that row's own views. Sub menu entries
 * are rebuilt as plain TextViews on each bind, and each one forwards its taps to the listener
 * given to setOnSlideSubItemClickListener. show and hide slide any view vertically over 300 ms.
 */
package com.soltaza.thechaek.v3.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.common.CommonConstants.SLIDEMENU;
import com.soltaza.thechaek.v3.data.SlideMenuItem_v3;

import java.util.List;

public class SlideMenuListAdapter_v3 extends BaseAdapter implements OnClickListener
{
	public static final String TAG = SlideMenuListAdapter_v3.class.getSimpleName();
	
	/**
	 * Expanded state of the row whose button was last tapped, taken from that row's own sub menu
	 * visibility.
	 */
	private	boolean 			m_bExBtnClick = false;
	
	private Context 			m_context = null;
	private List<SlideMenuItem_v3> 	m_listItems = null;
	
	private OnSlideSubItemClickListener _onSlideSubItemClickListener;
	
	/**
	 * Selected menu, or null for no highlight. getView matches its menuText against each item
	 * name, and onClick checks it against CATE to decide whether a collapsed title keeps the
	 * highlight colour.
	 */
	private SLIDEMENU 			m_menu;
	
	public SlideMenuListAdapter_v3(Context context, List<SlideMenuItem_v3> listItems)
	{
		m_context = context;
		m_listItems = listItems;
	}
	
	public void setSelectedMenu(SLIDEMENU menu)
	{
		m_menu = menu;
	}
	
	@Override
	public int getCount() 
	{
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return m_listItems.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// A view is inflated only when none is recycled, so everything below resets every piece of
		// row state; a reused view still holds the previous item's colours, visibility and
		// listeners.
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.v3_slide_menu_item, null);
		}

		ImageView 	ivIcon = (ImageView) convertView.findViewById (R.id.m_ivIcon);
		ImageView 	ivExBtn = (ImageView) convertView.findViewById (R.id.m_ivExBtn);
		TextView 	txtTitle = (TextView) convertView.findViewById (R.id.m_tvTitle);

		SlideMenuItem_v3 item = m_listItems.get(position);
		ivIcon.setImageResource(item.getMenuIcon());
		txtTitle.setText(item.getMenuName());
		// Both branches are needed because a recycled title keeps its old colour. A name equal to
		// the selected menu's text turns COLOR_TOP, and every other name turns back to black.
		if(m_menu != null && m_menu.menuText().equals(item.getMenuName()))
		txtTitle.setTextColor(m_context.getResources().getColor(R.color.COLOR_TOP));
		else
		txtTitle.setTextColor(m_context.getResources().getColor(R.color.COLOR_BLACK));
		
		RelativeLayout	exLayoutMenu = (RelativeLayout)convertView.findViewById(R.id.m_exLayoutMenu);
		LinearLayout	llMenuBG = (LinearLayout)convertView.findViewById(R.id.m_llMenuBG);
		// Each bind starts the row collapsed, even when the view was recycled from an expanded
		// row; the button image is reset to v3_cate_on below to match.
		exLayoutMenu.setVisibility(View.GONE);
		llMenuBG.setVisibility(View.GONE);

		if(item.getSubMenuExist())
		{
			ivExBtn.setVisibility(View.VISIBLE);
			ivExBtn.setOnClickListener(this);
			ivExBtn.setImageResource(R.drawable.v3_cate_on);

			// The tags are set again on every bind, so the shared onClick, which only receives the
			// button, always reaches the views of the row that button currently sits in.
			ivExBtn.setTag(R.string.ID_SLIDEMENU_TITLE, txtTitle);
			ivExBtn.setTag(R.string.ID_SLIDEMENU_SUBMENU, exLayoutMenu);
			ivExBtn.setTag(R.string.ID_SLIDEMENU_SUBMENU_BG, llMenuBG);
			
			// add SubMenu Items
			LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// One LayoutParams instance is shared by all entries of this row; setMargins takes
			// pixels, not dp.
			llp.setMargins(0, 10, 0, 10);
			
			LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.m_exLayoutMenu2);

			// Without clearing, a recycled row would keep the previous item's entries and append
			// the new ones after them.
			if(ll.getChildCount() > 0)
				ll.removeAllViews();

			int	nCount = item.getSubMenuNames().size();
			for(int i=0; i<nCount; i++)
			{
				TextView tv = new TextView(m_context);
				tv.setText((CharSequence)item.getSubMenuNames().get(i));
				// The id is the entry's index in getSubMenuNames, so the third name gets id 2;
				// together with its text, it identifies the entry to the listener.
				tv.setId(i);
				
				// The setTextAppearance(int) overload only exists from API 23 (M); older versions
				// need the Context form.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				tv.setTextAppearance(m_context, android.R.style.TextAppearance_Medium);
				else
				tv.setTextAppearance(android.R.style.TextAppearance_Medium);
					
				// Colour and size are set after the appearance, because applying a TextAppearance
				// overwrites text colour and size. The 18 passed to setTextSize is read as sp.
				tv.setTextColor(m_context.getResources().getColor(R.color.COLOR_BLACK));
				tv.setBackgroundColor(m_context.getResources().getColor(R.color.COLOR_TRANSPARENT));
				tv.setTextSize(18);
				tv.setPadding(0, 5, 0, 5);
				tv.setLayoutParams(llp);
				tv.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						// The listener field is read at tap time, so a listener set after binding
						// still receives the TextView of the tapped entry.
						_onSlideSubItemClickListener.onSlideSubItemClick(v);
					}
				});
				
				ll.addView(tv);
			}
		}
		else
		{
			// INVISIBLE keeps the button's space in the layout. Clearing the listener stops a
			// recycled button from toggling a row that has no sub menu.
			ivExBtn.setVisibility(View.INVISIBLE);
			ivExBtn.setOnClickListener(null);
		}

		return convertView;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.m_ivExBtn)
		{
			// No per-row state is stored. A visible sub menu means this tap collapses it, and a
			// hidden one means this tap expands it.
			m_bExBtnClick = ((View) v.getTag(R.string.ID_SLIDEMENU_SUBMENU)).getVisibility() != View.VISIBLE;

			TextView 				tvTitle = (TextView) v.getTag(R.string.ID_SLIDEMENU_TITLE);
			RelativeLayout 	rlMenu = (RelativeLayout) v.getTag(R.string.ID_SLIDEMENU_SUBMENU);
			LinearLayout		llBG = (LinearLayout) v.getTag(R.string.ID_SLIDEMENU_SUBMENU_BG);
			
			if(m_bExBtnClick)
			{
				((ImageView)v).setImageResource(R.drawable.v3_cate_off);
				llBG.setVisibility(View.VISIBLE);
				rlMenu.setVisibility(View.VISIBLE);
				tvTitle.setTextColor(m_context.getResources().getColor(R.color.COLOR_TOP));
			}
			else
			{
				((ImageView)v).setImageResource(R.drawable.v3_cate_on);
				llBG.setVisibility(View.GONE);
				rlMenu.setVisibility(View.GONE);
				// When the selected menu is CATE, the title keeps COLOR_TOP after collapsing;
				// otherwise it returns to black.
				if(m_menu != SLIDEMENU.CATE)
				tvTitle.setTextColor(m_context.getResources().getColor(R.color.COLOR_BLACK));
			}
		}
	}
	
    public interface OnSlideSubItemClickListener 
    {
    	void onSlideSubItemClick(View v);
    }

    public void setOnSlideSubItemClickListener(OnSlideSubItemClickListener listener)
    {
    	this._onSlideSubItemClickListener = listener;
    }
	
	public void show(View v, int nValue)
	{
        ObjectAnimator mSlidInAnimator;
        // ofFloat with a single value animates from the view's current translationY to nValue, so
        // nValue is an absolute offset in pixels, not a delta.
        mSlidInAnimator = ObjectAnimator.ofFloat(v, "translationY", nValue);
        mSlidInAnimator.setDuration(300);
        mSlidInAnimator.start();
        mSlidInAnimator.addListener(new Animator.AnimatorListener() 
        {
            public void onAnimationStart(Animator arg0) {}
            public void onAnimationRepeat(Animator arg0) {}
            public void onAnimationEnd(Animator arg0) {}
            public void onAnimationCancel(Animator arg0) {}
        });

        // The view becomes visible as soon as the animation starts, so the slide plays on screen.
        v.setVisibility(View.VISIBLE);
	}
	
	public void hide(View v, int nValue)
	{
		
        ObjectAnimator mSlidInAnimator = ObjectAnimator.ofFloat(v, "translationY", nValue);
        mSlidInAnimator.setDuration(300);
        mSlidInAnimator.start();
        
        // The view is set GONE right after the animation starts, without waiting for it to end.
        v.setVisibility(View.GONE);
	}
}
