/*
 * Shows books or content providers as image-and-title cells in a chosen item layout. getView reads
 * each row map under both camelCase and lowercase key spellings. It shows the provider name and
 * logo when the map has them, and otherwise the book title and cover. It hands the image to the
 * hosting DefaultActivity_v3's Universal Image Loader instance and display options. A shared
 * listener fades each image in only the first time its URI finishes loading.
 */
package com.soltaza.thechaek.v3.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.BookDetailActivity_v3;
import com.soltaza.thechaek.v3.BookListActivity_v3;
import com.soltaza.thechaek.v3.DefaultActivity_v3;
import com.soltaza.thechaek.v3.common.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookListAdapter_v3 extends BaseAdapter {
	public static final String TAG = BookListAdapter_v3.class.getSimpleName();
	
	private Context m_context                           = null;
	private List<Map<String, Object>> m_listItems       = new ArrayList<Map<String, Object>>();
	/**
	 * Layout inflated for each new row. The two-argument constructor uses v3_item_book; the other
	 * takes any layout holding the ids getView looks up.
	 */
	private int m_nLayoutID                             = R.layout.v3_item_book;

	/**
	 * One listener per adapter, but the set of URIs it has shown is static and shared by every
	 * instance.
	 */
	private ImageLoadingListener animateFirstListener	= new AnimateFirstDisplayListener();
	
	public BookListAdapter_v3( Context context, List<Map<String, Object>> lstItem) {
		m_context			= context;
		m_listItems			= lstItem;
		m_nLayoutID			= R.layout.v3_item_book;
	}

	public BookListAdapter_v3( Context context, List<Map<String, Object>> lstItem, int nLayoutID) {
		m_context			= context;
		m_listItems			= lstItem;
		m_nLayoutID			= nLayoutID;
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
		
        if (convertView == null)
        {
        	LayoutInflater inflater   = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView               = inflater.inflate(m_nLayoutID, null);
        }
        
        Map<String, Object> mapItem  = m_listItems.get(position);
        
        ViewHolder vh   = new ViewHolder();
        vh.m_txtTitle   = (TextView)convertView.findViewById(R.id.m_txtTitle);
        vh.m_ivImage    = (ImageView)convertView.findViewById(R.id.m_ivImage);
        vh.m_ll         = (ViewGroup)convertView.findViewById(R.id.m_LinearLayout_1);
        
        String strTitle      = (String)mapItem.get("title");
        
        //v3 api - v2 api와 데이터명이 다름.
        String strCoverUrl   = null;
        // Each key falls back to its lowercase form when the camelCase key is absent or maps to
        // null; a value that is not a String throws ClassCastException at the cast.
        if(mapItem.get("coverUrl") == null) {
        	strCoverUrl        = (String)mapItem.get("coverurl");
        } else {
        	strCoverUrl        = (String)mapItem.get("coverUrl");
        }
        
        String strBookId     = null;
        if(mapItem.get("bookId") == null) {
        	strBookId = (String)mapItem.get("bookid");
        } else {
        	strBookId = (String)mapItem.get("bookId");
        }
        
        String strCpName	 = null;
        if(mapItem.get("cpName") == null) {
			strCpName = (String)mapItem.get("cpname"); 
		} else {
			strCpName = (String)mapItem.get("cpName");
		}
        
        String strCpImg		 = null;
        if(mapItem.get("cpLogoUrl") == null) {
			strCpImg = (String)mapItem.get("cplogourl"); 
		} else {
			strCpImg = (String)mapItem.get("cpLogoUrl");
		}
        
        String strCpId       = null;
        if(mapItem.get("cpId") == null) {
			strCpId = (String)mapItem.get("cpid"); 
		} else {
			strCpId = (String)mapItem.get("cpId");
		}
        
        // Provider rows show the provider name; rows without cpName show the book title.
        if(strCpName != null) {
        	vh.m_txtTitle.setText(strCpName);
        } else {
        	vh.m_txtTitle.setText(strTitle);
        }
        
        // The context must be a DefaultActivity_v3, since both branches cast it to reach the image
        // loader and its options; the logo wins over the cover when both exist.
        if (null == strCpImg) {
	        ImageLoader imageLoader = null;
	        imageLoader = ((DefaultActivity_v3)m_context).getImageLoader();

	    	imageLoader.displayImage(ImageUtil.getPath(strCoverUrl), vh.m_ivImage,  ((DefaultActivity_v3)m_context).options, animateFirstListener);
        } else {	          
        	  ImageLoader imageLoader	= ((DefaultActivity_v3)m_context).getImageLoader();
        	  imageLoader.displayImage(ImageUtil.getPath(strCpImg), vh.m_ivImage, ((DefaultActivity_v3)m_context).options, animateFirstListener);
        }
        
        return convertView;
	}
	
    public class ViewHolder {
        public TextView m_txtTitle;
        public ImageView m_ivImage;
        public ViewGroup m_ll;
    }
    
    /**
     * Opens the provider's book list, passing cpId under the extra name "cpId".
     */
    public void goBookList(String cpId) {
    	Intent i = new Intent(m_context, BookListActivity_v3.class);
    	i.putExtra("cpId", cpId);
    	
    	m_context.startActivity(i);
    }
    
    /**
     * Opens book detail with the id in the "bookId" extra.
     */
    public void goBookDetail(String bookId) {
    	Intent i = new Intent(m_context, BookDetailActivity_v3.class);
    	i.putExtra("bookId", bookId);
    	m_context.startActivity(i);
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * Static, so a URI faded in by one adapter is not faded again by another;
	     * Collections.synchronizedList serializes each add and contains call.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
   	        // A null bitmap leaves nothing to animate, so the URI is not recorded and a later
   	        // successful load still fades in; 500 is the fade length in milliseconds.
   	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        } else {
	        	
	        }
	    }
	}
}
