package com.soltaza.thechaek.v3;

import android.os.Bundle;

/**
 * NFC 태그 상태 감지하는 액티비티 
 */
public class NFCTagDetectorActivity_v3 extends NfcReaderActivity_v3 {
	
	/**
	 * All tag handling is inherited. On a tag, this screen finishes itself.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
