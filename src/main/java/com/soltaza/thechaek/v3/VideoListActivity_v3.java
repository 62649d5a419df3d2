/*
 * Lists the videos of one book and plays the one the user taps. onCreate reads cpId, bookId, VO
 * and chargedDiv from the launching extras, then requests the video list through
 * Thechaek_JsonapiParser with ikwHttpUrlConnectionListener as the callback. That listener appends
 * each returned item to videoList, rebuilds the adapter, and wires row taps to getAudioContents
 * with the row's video id. getAuthURL, overridden here, opens a given path in an external video
 * player.
 */
package com.soltaza.thechaek.v3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.adapter.VideoListAdapter_v3;
import com.soltaza.thechaek.v3.addin.ConnResultInf_v3;
import com.soltaza.thechaek.v3.addin.Thechaek_JsonapiParser;
import com.soltaza.thechaek.v3.network.IKWHttpUrlConnectionListener;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoListActivity_v3 extends NfcReaderActivity_v3 {

	VideoListAdapter_v3 listAdapter;
	List<Map<String, Object>> videoList;
	ListView lvList;

	String cpId = "";
	String bookId = "";
	String chargedDiv = "";
    private boolean m_bVideoOnly = false;

	ConnResultInf_v3 httpResponse = new ConnResultInf_v3() {
	    @Override
	    public void onSuccess(Map<String, Object> map) {
			List<Map<String, Object>> dataList = (List<Map<String,Object>>)map.get("data");
			for(Map<String, Object> item : dataList) videoList.add(item);			
		int currentPosition = lvList.getFirstVisiblePosition();
		listAdapter = new VideoListAdapter_v3(VideoListActivity_v3.this, videoList);
		lvList.setAdapter(listAdapter);
		lvList.setSelectionFromTop(currentPosition, 0);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String contentsKey = ((TextView)view.findViewById(R.id.videoIdTV)).getText().toString();
					getAudioContents(contentsKey, "2");
				}
			});
	    }
	    
	    public void onError(Map<String, Object> map) {

	    }
	};
	/**
	 * Only HTTP 200 responses for the video-list API are acted on; any exception, such as a
	 * missing data list, is only printed and nothing is added.
	 */
	IKWHttpUrlConnectionListener ikwHttpUrlConnectionListener = new IKWHttpUrlConnectionListener() {
		@Override
		public void onCommFinished(KWHttpUrlConnection2AsyncTask kwHttpUrlConnection2AsyncTask, KWHttpUrlConnection2 kwHttpUrlConnection2) {
			try{
				String strApi = kwHttpUrlConnection2.getAPI();
				
				if(kwHttpUrlConnection2.getResponseCode() == 200){ 
					Map<String,Object> result = kwHttpUrlConnection2.getResponseDateToMap();

					if("http://service.bookstore.example/apis/rest/mc/mcbbook/video/list".equals(strApi)){
						List<Map<String, Object>> dataList = (List<Map<String,Object>>)result.get("data");
						// Items are appended rather than replacing the list, and the former first
						// visible row is restored after the adapter is swapped, so the scroll
						// position survives the rebuild.
						for(Map<String, Object> item : dataList) videoList.add(item);
						int currentPosition = lvList.getFirstVisiblePosition();
						listAdapter = new VideoListAdapter_v3(VideoListActivity_v3.this, videoList);
						lvList.setAdapter(listAdapter);						
						lvList.setSelectionFromTop(currentPosition, 0);
						lvList.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									// The key is read from the tapped row's video id text view
									// rather than looked up in videoList by position.
									String contentsKey = ((TextView)view.findViewById(R.id.videoIdTV)).getText().toString();
									getAudioContents(contentsKey, "2");
								}
							});
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	};
	
	@Override 
       public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_activity_video_list);
		
		//초기 값 설정
		Bundle b 	= getIntent().getExtras();
		// The launching intent must carry extras because they are read without a null check; a
		// missing chargedDiv defaults to "01", and VO equal to "1" turns on video-only mode.
		cpId 		= b.getString("cpId");
		bookId 		= b.getString("bookId");
        m_bVideoOnly = "1".equals(b.getString("VO"));
		chargedDiv = b.containsKey("chargedDiv")?b.getString("chargedDiv"):"01";
		
		//초기설정.
		videoList = new ArrayList<Map<String, Object>>();
		lvList = (ListView)findViewById(R.id.videoListLV);
		lvList.setDivider(null);
		
		Thechaek_JsonapiParser.getVideoList(this, ikwHttpUrlConnectionListener, bookId,chargedDiv);
	}

	@Override
	public void getAuthURL(String path){
		Intent viewMediaIntent = new Intent();
        viewMediaIntent.setAction(Intent.ACTION_VIEW);
        Uri audio = Uri.parse(path);
        viewMediaIntent.setDataAndType(audio, "video/*");
        viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(viewMediaIntent);
	}
	
	@Override
    public void onBackPressed() {
	    // In video-only mode back first opens the main view; in every case this screen then
	    // finishes.
	    if(m_bVideoOnly) goActivity(MainViewActivity_v3.class, 1);
    	this.finish();
	}
}
