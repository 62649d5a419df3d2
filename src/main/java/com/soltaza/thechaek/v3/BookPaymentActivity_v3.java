/*
 * Shows one book's details with a drop-down of price options, then starts the payment screen with
 * the book fields and the chosen price entry. onCreate finds the views and creates an empty
 * Bundle, then calls setBookInfo. setBookInfo takes the book map and price list from
 * MainApplication, clears both there, fills the text rows, copies book fields into the Bundle and
 * fills the spinner with each price's "ex_desc"; it finishes the screen if either value is null.
 * onClick on the buy button adds every entry of the selected price map to that same Bundle and
 * calls goActivity222 with PaymentActivity_v3.
 */
package com.soltaza.thechaek.v3;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.common.CommonConstants;
import com.soltaza.thechaek.v3.common.ImageUtil;
import com.talviza.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookPaymentActivity_v3 extends DefaultActivity_v3 implements View.OnClickListener  {
	public static final String TAG = BookPaymentActivity_v3.class.getName();
	private Button		m_btnBuy = null;
	private Bundle		m_Bundle = null;
	
	private Spinner m_spinner = null;
	private ArrayAdapter<String> m_list = null;
	
	/**
	 * Both hold what setBookInfo read from MainApplication; the price list's order is the
	 * spinner's order, so a spinner position indexes it directly.
	 */
	private Map<String, Object>       m_mapBookInfo = null;
	private List<Map<String, Object>> m_mapPriceinfoList = null; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "[PaymentActivity] called__onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_activity_book_payment);
		m_btnBuy = (Button) findViewById(R.id.m_btnBuy);
		m_btnBuy.setOnClickListener(this);
		
		m_spinner = (Spinner) findViewById(R.id.m_spinner);
		
		setTopMenu(9, this);
		setTitle( getString(R.string.TEXT_THECHAEK_INFO) );

		// The Bundle must exist before setBookInfo, which writes the book fields into it; it lives
		// for the whole screen and is reused on every buy tap.
		m_Bundle = new Bundle();
		// This runs after m_spinner is found because setBookInfo sets the spinner's adapter.
		setBookInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.m_btnBuy) {
			// 고른 가격 정보를 도서 정보와 함께 결제 화면에 넘긴다
			Map<String, Object> price = m_mapPriceinfoList.get(m_spinner.getSelectedItemPosition());
			// Price entries are written after the book fields, so a price key equal to a book key
			// replaces it. Keys from an earlier pick stay unless the new pick overwrites them.
			// String.valueOf turns an Integer 3000 into "3000" and a null value into "null".
			for (String key : price.keySet())
				m_Bundle.putString(key, String.valueOf(price.get(key)));
			goActivity222(PaymentActivity_v3.class, m_Bundle, 0);
		} else if (v.getId() == R.id.bt_cancel) {
			finish();
		}
	}
	
	public void setBookInfo() {
		m_mapBookInfo       = MainApplication.getApp().getBookInfo();
		m_mapPriceinfoList  = MainApplication.getApp().getPriceinfoList();
		
		// Clearing the shared values means each hand-off is read once, so a later onCreate of this
		// screen finds null here and finishes.
		MainApplication.getApp().setPriceinfoList(null);
		MainApplication.getApp().setBookInfo(null, null);
		
		if(m_mapBookInfo != null && m_mapPriceinfoList != null) {
			String strIsbn = CommonUtil.getString(m_mapBookInfo, "isbn");
			String strAuthor = CommonUtil.getString(m_mapBookInfo, "author");
			String strAgeName = CommonUtil.getString(m_mapBookInfo, "ageName");
			String strBookTitle = CommonUtil.getString(m_mapBookInfo, "title");
			String strCoverUrl = CommonUtil.getString(m_mapBookInfo, "coverUrl");
			String languageCd = CommonUtil.getString(m_mapBookInfo, "language");
			String strPublisher = CommonUtil.getString(m_mapBookInfo, "publisher");
			// The stored language code is looked up in CommonConstants.language, with the
			// TEXT_KOREAN string passed as the fallback.
			String strLanguage = CommonUtil.getString(CommonConstants.language, languageCd, getString(R.string.TEXT_KOREAN));
			
			TextView tvBookTitle = (TextView) findViewById(R.id.m_txtBITitle);
			tvBookTitle.setText(strBookTitle);

			ImageView imageViewCover = (ImageView) findViewById(R.id.bookMarkTabIV);
			// Any exception from loading the cover is swallowed, so the text rows below are still
			// filled.
			try{
				this.getImageLoader().displayImage(ImageUtil.getPath(strCoverUrl),
						imageViewCover, options, animateFirstListener);
			}
			catch(Exception ex) {
				
			}
			
			TextView tv = (TextView) findViewById(R.id.m_txt12);
			tv.setText(strAuthor);

			TextView tv1 = (TextView) findViewById(R.id.m_txt22);
			tv1.setText("N/A");

			TextView tv2 = (TextView) findViewById(R.id.m_txt32);
			tv2.setText(strIsbn);

			TextView tv3 = (TextView) findViewById(R.id.m_txt42);
			tv3.setText("N/A");

			TextView tv4 = (TextView) findViewById(R.id.m_txt52);
			tv4.setText(strAgeName);

			TextView tv5 = (TextView) findViewById(R.id.m_txt62);
			tv5.setText(strLanguage);

			TextView tv6 = (TextView) findViewById(R.id.m_txt72);
			tv6.setText(strPublisher);

			m_Bundle.putString("coverurl", strCoverUrl);
			m_Bundle.putString("title", strBookTitle);
			m_Bundle.putString("author", strAuthor);
			m_Bundle.putString("isbn", strIsbn);
			m_Bundle.putString("ageName", strAgeName);
			// "language" carries the display name worked out above, not the raw code.
			m_Bundle.putString("language", strLanguage);
			m_Bundle.putString("publisher", strPublisher);
			m_Bundle.putString("tagId", CommonUtil.getString(m_mapBookInfo, "tagId"));
			m_Bundle.putString("bookId", CommonUtil.getString(m_mapBookInfo, "bookId"));

			ArrayList<String> strPrices = new ArrayList<String>();
			for(Map<String, Object> info : m_mapPriceinfoList) {
				// Each price map needs a non-null "ex_desc", or toString throws; the labels are
				// added in list order to keep positions matched for onClick.
				strPrices.add(info.get("ex_desc").toString());
			}
			
			m_list = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strPrices);
			m_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_spinner.setAdapter(m_list);
			m_spinner.setSelection(0);
			
		}
		else {
			finish();
		}
	}
}
