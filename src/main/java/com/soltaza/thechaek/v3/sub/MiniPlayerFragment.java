/*
 * Fragment for a compact player bar that shows the current book title, a chapter line, a
 * play/pause button and two duration labels. All playback data comes from the shared
 * MainApplication instance: book info, current play info and the media control. showPlayer makes
 * the bar visible, registers this fragment with the application and refreshes it. hidePlayer hides
 * it and clears that registration. Clicks go to the my-book screen, toggle playback, or open the
 * audio play screen for the playing book. The view fields are null until onCreateView runs, so
 * show, hide and update calls must come after it.
 */
package com.soltaza.thechaek.v3.sub;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.AudioPlayActivity_v4;
import com.soltaza.thechaek.v3.DefaultActivity_v3;
import com.soltaza.thechaek.v3.MyBookActivity_v3;
import com.soltaza.thechaek.v3.musicplayer.MediaPlayerBackground;
import com.talviza.android.common.util.CommonUtil;
import com.talviza.android.common.util.Utils;

import java.util.Map;

public class MiniPlayerFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = MiniPlayerFragment.class.getSimpleName();

	private TextView 	m_txtPlayInfo 	= null;
	private TextView	m_txtBookTitle	= null;
	private TextView	m_audioTotalDurationLabel = null;
	private TextView	m_audioCurrentDurationLabel = null;
	private ImageButton m_btnGo			= null;
	private ImageButton m_ibPlayOnMiniPlayer			= null;
	
	private LinearLayout m_layoutBookInfo = null;
	
	private View	m_viewRoot 		= null;
	
	
	private Class AudioPlayClass = AudioPlayActivity_v4.class;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Before inflating, the container is detached from its own parent if it has one.
		if (container != null) {
	         ViewGroup parent = (ViewGroup) container.getParent();
	         if (parent != null)
	                parent.removeView(container);
	    }
		
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		m_viewRoot = inflater.inflate(R.layout.v3_fragment_miniplayer, container, false);
		
		m_txtBookTitle	= (TextView) 	m_viewRoot.findViewById(R.id.MMP_m_txtBookTitle);
		m_txtPlayInfo 	= (TextView) 	m_viewRoot.findViewById(R.id.MMP_m_txtPlayInfo);
		m_btnGo			= (ImageButton) m_viewRoot.findViewById(R.id.MMP_m_btnGo);
		m_ibPlayOnMiniPlayer			= (ImageButton) m_viewRoot.findViewById(R.id.MMP_m_btnPlayOnMiniPlayer);
		m_layoutBookInfo = (LinearLayout) m_viewRoot.findViewById(R.id.MMP_layoutBookInfo);
		m_audioCurrentDurationLabel = (TextView) m_viewRoot.findViewById(R.id.m_audioCurrentDurationLabel);
		m_audioTotalDurationLabel = (TextView) m_viewRoot.findViewById(R.id.m_audioTotalDurationLabel);
		
		// All five views share this listener, and onClick tells them apart by reference identity.
		m_btnGo.setOnClickListener	(this);
		m_txtPlayInfo.setOnClickListener(this);
		m_txtBookTitle.setOnClickListener(this);
		m_layoutBookInfo.setOnClickListener(this);
		m_ibPlayOnMiniPlayer.setOnClickListener(this);
		
		return m_viewRoot;
	}

	@Override
	public void onClick(View v) 
	{
		// 고에 버튼
		if( v == m_btnGo )
		{
			// The host activity is cast to DefaultActivity_v3, so hosting this fragment in any
			// other activity throws ClassCastException here.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((DefaultActivity_v3)getActivity()).goActivity(MyBookActivity_v3.class, 0);
				}
			});
					
		}
		else if( v == m_ibPlayOnMiniPlayer )
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainApplication.getApp().playOrPause();
				}
			});
		}
		// 책제목 or 미니플레이어 영역 클릭
		else if(v == m_txtBookTitle || v == m_txtPlayInfo || v == m_layoutBookInfo )
		{
			// 오디오 플레이 화면으로 연결			
			Bundle 	b = new Bundle();
			// The book id is read from the application's m_playBookInfo map under "bookId", and
			// the tag id is passed alongside it.
			b.putString("backtoplay_bookid", CommonUtil.getString(MainApplication.getApp().m_playBookInfo, "bookId"));
			b.putString("backtoplay_uid", MainApplication.getApp().m_strTagID);
			
			Intent intent = null;
			intent = new Intent(getActivity(), AudioPlayClass);
			// With CLEAR_TOP and SINGLE_TOP, an existing instance of the play screen in the task
			// is brought forward and receives the intent through onNewIntent, and activities above
			// it are finished instead of a duplicate being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if( b != null ) intent.putExtras(b);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	
	/**
	 * Shows the pause icon while playing and the play icon while paused. In any other state the
	 * icon stays as it was. Any exception, such as from a null media control, is swallowed.
	 */
	public void doUpdateState()
	{
		try
		{
			MediaPlayerBackground objMP = MainApplication.getApp().getMediaControl();
			
			if(objMP.isPlaying())
			{
				m_ibPlayOnMiniPlayer.setImageResource(R.drawable.v3_miniplayer_pause);
			}
			else if(objMP.isPause())
			{
				m_ibPlayOnMiniPlayer.setImageResource(R.drawable.v3_miniplayer_play);
			}
		}
		catch (Exception e) 
		{
			
		}
	}


	/**
	 * Both values are in milliseconds and are formatted by Utils.milliSecondsToTimer. The progress
	 * arguments are not read.
	 */
	public void test(long totalDuration, long currentDuration, int progress, int progressbuff){
		m_audioTotalDurationLabel.setText(""+ Utils.milliSecondsToTimer(totalDuration));
		m_audioCurrentDurationLabel.setText(""+Utils.milliSecondsToTimer(currentDuration));
	}
	

	/**
	 * Registration happens before the refresh, so the application holds this fragment from this
	 * point on.
	 */
	public void showPlayer()
	{
		m_viewRoot.setVisibility(View.VISIBLE);
		MainApplication.getApp().setMiniPlayerInstance(MiniPlayerFragment.this);
		
		updateInfo();
		
		doUpdateState();
	}
	
	public void hidePlayer()
	{
		m_viewRoot.setVisibility(View.GONE);
		// Clearing the registration means the application no longer holds a reference to this
		// fragment.
		MainApplication.getApp().setMiniPlayerInstance(null);
	}
	
	public boolean isPlayerVisible()
	{
		return m_viewRoot.getVisibility() == View.VISIBLE ? true : false;
	}
	
	
	/**
	 * The book and play sections sit in separate try blocks, so a failure while reading book info
	 * still lets the chapter line and button update.
	 */
	public void updateInfo()
	{
		// The default is an empty string so the bookDiv comparison below cannot fail on null even
		// if the first block throws.
		String strBookDiv = "";
		
		// 책 이름 업데이트
		try
		{
			Map<String, Object> mapBookInfo = MainApplication.getApp().getBookInfo();
			
			strBookDiv =  CommonUtil.getString(mapBookInfo, "bookDiv", "");
			
			// If the map has no title, the localized TEXT_UNKNOWN string is shown.
			String strBookTitle = CommonUtil.getString(mapBookInfo, "title", getString(R.string.TEXT_UNKNOWN));
			m_txtBookTitle.setText(strBookTitle);
			m_txtBookTitle.setFocusable(true);
			m_txtBookTitle.setFocusableInTouchMode(true);
		}
		catch (Exception e) 
		{
			
		}
		
		// 현재 플레이 정보
		try
		{
			Map<String, Object> mapPlayInfo = MainApplication.getApp().getCurPlayInfo();
			
			// With no current play info, the player is hidden, and that also unregisters it from
			// the application.
			if( mapPlayInfo != null )
			{
				String strChapter = CommonUtil.getString(mapPlayInfo, "chapter");
				// A blank chapter for bookDiv "20" is replaced by the order value. For example,
				// order "3" gives "Chapter 3", and a missing order gives "Chapter ".
				if( strChapter.trim().length() <= 0 && strBookDiv.equals("20") ) strChapter = String.format("Chapter %s", CommonUtil.getString(mapPlayInfo, "order", ""));
				m_txtPlayInfo.setText(strChapter);
			}
			else hidePlayer();
			
		}
		catch (Exception e) 
		{
			
		}
		
		// 버튼 상태 업데이트
		doUpdateState();
	}
}
