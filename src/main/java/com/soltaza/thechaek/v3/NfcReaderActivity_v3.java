/*
 * Base activity that reads NFC tags through foreground dispatch and turns a scanned tag's ID into
 * a book request or a launch of the audio player. onCreate checks for NFC hardware, builds the
 * pending intent and intent filters, and reports a missing or disabled adapter with a dialog. Each
 * resume turns dispatch on when NFC is enabled and detecting is set, shows a toast if the NFC
 * state changed, and processes the current intent once. onNewIntent swaps in the tag intent and
 * clears intentProcessed so the next resume handles it. nfcIntentDetected decides by subclass type
 * what to do with the tag UID, gated by a static flag.
 */
package com.soltaza.thechaek.v3;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.added.NFCAnalysor1_v3;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.talviza.android.common.util.CommonUtil;

/**
 * NFC 태그를 감지하는 기본 클래스 
 */
public class NfcReaderActivity_v3 extends DefaultActivity_v3{
	
	/**
	 * Static, so it is shared by every activity built on this class. This class only clears it;
	 * while it is false, further tags are ignored in AudioPlayActivity_v4 and in the default
	 * branch.
	 */
	protected static boolean m_bCanStartAudioPlayActivity = true;
	
	/** The NFC Adapter **/
	protected NfcAdapter nfcAdapter;
	/**
	 * Relaunches this same activity class as single-top, so a tag scanned while the activity is on
	 * top arrives through onNewIntent.
	 */
	protected PendingIntent nfcPendingIntent;
	protected IntentFilter[] writeTagFilters;
	protected boolean foreground = false;
	/**
	 * Set once the current intent has gone through processIntent; onNewIntent resets it.
	 */
	protected boolean intentProcessed = false;
	/**
	 * Last NFC on/off state seen, used by detectNfcStateChanges to spot a change.
	 */
	protected boolean nfcEnabled = false;
	/**
	 * When false, onResume does not turn on foreground dispatch.
	 */
	protected boolean detecting = true;
	protected String bookId = "";

	
	/** ************************************************
	 * Called when the activity is first created.
	 ************************************************* */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Log.d(TAG, "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
	        intent.getData().getQueryParameter("bookId");
		}
		
		
		// Check if the feature Nfc is supported
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) == false){
			Log.d(TAG, "NFC feature not found");
			onNfcFeatureNotFound();
		} else {
			Log.d(TAG, "NFC feature found");
			onNfcFeatureFound();
		}
	}

	/** *******************************************
	 * Method called when NFC feature is found
	 * ****************************************** */
	protected void onNfcFeatureFound() {
		
		// Initialize intent filters
		initializeNfc();
		
		// Detect initial NFC state
		detectInitialNfcState();
	}
	
	/**
	 * Initialze NFC
	 */
	protected void initializeNfc() {
		// Detect Adapter
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		
		IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

		IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		
		// NDEF, plain tag and tech filters; they are passed with a null tech list to
		// enableForegroundDispatch.
		writeTagFilters = new IntentFilter[] { ndef, filter, techDetected};
	}
	
	/**
	 * Detect initial NFC state
	 */
	protected void detectInitialNfcState() {
		// If no NFC adapter is found
		if (nfcAdapter == null) {
			// A missing adapter is reported the same way as NFC switched off.
			onNfcStateDisabled();
			
			return;
		}

		// If an NFC adapter is found
		nfcEnabled = nfcAdapter.isEnabled();
		// nfcEnabled becomes the baseline that later resumes compare against.
		if (nfcEnabled) {
			Log.d(TAG, "NFC is enabled");
			onNfcStateEnabled();
		} else {
			Log.d(TAG, "NFC is disabled");
			onNfcStateDisabled();
		}
	}
	
	/**
	 * NFC feature was found & is enabled Good to read tags at this point.
	 */
	protected void onNfcStateEnabled() {	
		// Whichever of this method and onResume runs first handles the launch intent; the flag
		// stops the other from repeating it.
		if (!intentProcessed) {
			intentProcessed = true;
			processIntent();
		}
	}

	/**
	 * NFC feature was found but is currently disabled
	 */
	protected void onNfcStateDisabled() {
		
		CommonDialog comDialog = new CommonDialog(NfcReaderActivity_v3.this);
		comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener() {
			@Override
			public void CommonDialog_v3_onClickListener_onClick(View v,CommonDialog dlg) {
				// API 16 added the NFC settings screen; older versions open the wireless settings
				// instead.
				if (Build.VERSION.SDK_INT >= 16){
			        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
		        } else {
		        	startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		        }
			}
		});
		comDialog.setOnButton2(getString(R.string.TEXT_CANCEL), new Listener.CommonDialog_v3_onClickListener() {
			@Override
			public void CommonDialog_v3_onClickListener_onClick(View v,CommonDialog dlg) {
			}
		});
		comDialog.setIconImage(R.drawable.v3_popup_notice);
		comDialog.setMessage(R.string.MSG_NFC_SETTING);
		comDialog.showDialog();	
		
	
	}

	/** **********************************************
	 * onResume Called
	 * ********************************************* */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Dispatch needs both NFC on and detecting set; state changes are still checked when
		// dispatch stays off.
		if (nfcAdapter != null) {
			boolean enabled = nfcAdapter.isEnabled();
			if (enabled && detecting) {
				enableForeground();
			}

			// Detect NFC state changes
			detectNfcStateChanges();
		}

		// After onNewIntent has cleared the flag, this step handles the new tag intent.
		if (!intentProcessed) {
			intentProcessed = true;
			processIntent();
		}
	}

	/**
	 * Shows a toast for the new NFC state
	 */
	protected void onNfcStateChange(boolean enabled) {
		if (enabled) {
			toast(getString(R.string.MSG_NFC_ENABLED));
		} else {
			toast(getString(R.string.MSG_NFC_DISABLED));
		}
	}

	/**
	 * Detect & handle changes in the NFC state
	 */
	protected void detectNfcStateChanges() {
		boolean enabled = nfcAdapter.isEnabled();
		// For example, NFC was off at create and the user turned it on in settings before
		// returning: enabled is true against a stored false, so the enabled toast shows and the
		// stored state is updated.
		if (nfcEnabled != enabled) {
			onNfcStateChange(enabled);
			nfcEnabled = enabled;
		}
	}

	/** *****************************************************************************
	 * Paused...disable NFC forground detection
	 * **************************************************************************** */
	@Override
	public void onPause() {
	
		if (nfcAdapter != null) {
			// Foreground dispatch has to be turned off before the activity pauses, so this step
			// comes before super.onPause().
			disableForeground();
		}
		
		super.onPause();
	}

	
	protected void enableForeground() {
		// The foreground flag makes repeated calls do nothing.
		if (!foreground) {
			Log.d(TAG, "Enable nfc forground mode");
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, writeTagFilters, null);
			foreground = true;
		}
	}

	protected void startDetecting() {
		// Changes dispatch at once; setDetecting only changes the flag, which onResume reads next
		// time.
		if (!detecting) {
			enableForeground();
			detecting = true;
		}
	}

	protected void stopDetecting() {
		if (detecting) {
			disableForeground();
			detecting = false;
		}
	}
	protected void disableForeground() {
		if (foreground) {
			Log.d(TAG, "Disable nfc forground mode");
			nfcAdapter.disableForegroundDispatch(this);
			foreground = false;
		}
	}

	protected void startNfcSettingsActivity() {
        if (Build.VERSION.SDK_INT >= 16){
	        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        } else {
        	startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
	}

	/** ******************************
	 * Process Intent
	 * ***************************** */
	public synchronized void nfcIntentDetected(Intent intent, String action) {
		Log.d(TAG, "nfcIntentDetected action "+ intent.getAction());
		
		// The tag UID as hex, handed to whichever branch handles the tag.
		final byte[] extraID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		final String uid =  CommonUtil.byteArrayToHex(extraID);
		
		intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

		// Branches by runtime class: NFCAnalysor1_v3 requests book info for every tag, while
		// AudioPlayActivity_v4 does so only while the static flag is set, and then clears it.
		if(this instanceof NFCAnalysor1_v3){			
			reqBookInfo(uid);
		}
		else if(this instanceof AudioPlayActivity_v4) {
			Log.d(TAG, "reqBookInfo");
			if(m_bCanStartAudioPlayActivity) {
				m_bCanStartAudioPlayActivity = false;
				reqBookInfo(uid);
			}
		}
		else if(NfcReaderActivity_v3.this instanceof VideoListActivity_v3) {
			// VideoListActivity_v3 finishes itself and launches the player regardless of the flag.
			Log.d(TAG, "reqBookInfo");
			finish();
			runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					m_bCanStartAudioPlayActivity = false;
					Log.d(TAG, "new AudioPlayActivity_v3");
					Bundle b = new Bundle();
					b.putString("uid", uid);
					// The player receives the UID and TAGDETECT set to true.
					b.putBoolean("TAGDETECT", true);
					Log.d(TAG, "TAG_INFO (UID) :"+uid);
					goActivity222(AudioPlayActivity_v4.class, b, 0);
				}
			});
		} 
		else{
			// The tag detector screen closes itself; the player opens only if the flag is still
			// set.
			if(NfcReaderActivity_v3.this instanceof NFCTagDetectorActivity_v3){
				finish();
			}
			if(m_bCanStartAudioPlayActivity) {
				runOnUiThread(new Runnable() { 
				@Override
		       	public void run() {								
					m_bCanStartAudioPlayActivity = false;
					Log.d(TAG, "new AudioPlayActivity_v3");
					Bundle b = new Bundle();
					b.putString("uid", uid);
					b.putBoolean("TAGDETECT", true);
					Log.d(TAG, "TAG_INFO (UID) :"+uid);
					goActivity222(AudioPlayActivity_v4.class, b, 0);
		        }
				});
			}
		}
	}
	
	/**
	 * Empty in this class, so the book-request branches do nothing unless a subclass supplies a
	 * body.
	 */
	public void reqBookInfo(String uid) {
	}
	
	/**
	 * Method called when no NFC hardware is found
	 *
	 */

	protected void onNfcFeatureNotFound() {
		CommonDialog comDialog = new CommonDialog(NfcReaderActivity_v3.this);
		comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener() {
			@Override
			public void CommonDialog_v3_onClickListener_onClick(View v,CommonDialog dlg) {
			}
		});
		comDialog.setIconImage(R.drawable.v3_popup_notice);
		comDialog.setMessage(R.string.MSG_NFC_ERR);
		comDialog.showDialog();	
	}
	
	public boolean isDetecting() {
		return detecting;
	}

	public void setDetecting(boolean detecting) {
		this.detecting = detecting;
	}
	
	public void processIntent() {
		Intent intent = getIntent();

		// Only the three tag actions reach nfcIntentDetected; launcher or view intents are logged
		// and ignored.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			Log.d(TAG, "Process NDEF discovered action");
			nfcIntentDetected(intent, NfcAdapter.ACTION_NDEF_DISCOVERED);
		} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			Log.d(TAG, "Process TAG discovered action");
			nfcIntentDetected(intent, NfcAdapter.ACTION_TAG_DISCOVERED);
		} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			Log.d(TAG, "Process TECH discovered action");
			nfcIntentDetected(intent, NfcAdapter.ACTION_TECH_DISCOVERED);
		} else {
			Log.d(TAG, "Ignore action " + intent.getAction());
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		// Clearing the flag and replacing getIntent() lets the onResume that follows process this
		// tag.
		intentProcessed = false;
		setIntent(intent);
		Log.d("555555555555555","onNewIntent");
	}
}
