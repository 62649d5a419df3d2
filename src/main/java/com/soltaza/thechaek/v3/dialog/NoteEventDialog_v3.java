/*
 * Collects a name, email and phone number in a dialog, shows a thumbnail of an image file, and
 * reports the outcome to a listener as a Bundle. The constructor pre-fills the fields from values
 * stored under EVT_ keys. The email falls back to the last Google account name that getEmail
 * finds. OK checks that the fields are not empty, then checks the email format, then sends RESULT
 * true with the fields, FILENAME and the SAVE checkbox state. It then calls cancel, which recycles
 * the thumbnail. A back press sends RESULT false with only FILENAME.
 */
package com.soltaza.thechaek.v3.dialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.libs.XMBitmap;
import com.talviza.android.common.util.CommonUtil;

import java.io.File;

public class NoteEventDialog_v3 extends Dialog implements View.OnClickListener
{
	/**
	 * Image path from the constructor, used to build the thumbnail and returned as FILENAME in
	 * every Bundle the listener gets.
	 */
	private String m_strFileName;

	/**
	 * Thumbnail of the image file; stays null when thumbnail creation throws, and is recycled and
	 * cleared in cancel.
	 */
	private Bitmap m_bitmap = null;

	private EditText m_etName = null;

	private EditText m_etEmail = null;

	private EditText m_etNumber = null;

	private EditText m_etAddress = null;

	private Button m_btnOk = null;

	private ImageView m_eventIMG = null;

	private Context m_context;

	private RelativeLayout m_checkLayout = null;

	private CheckBox m_chkbox = null;

	private ImageView m_checkIV = null;

	private String m_strName;

	private String m_strEmail;

	private String m_strNumber;

	private String m_strAddress;

	private Activity m_activity = null;

	/**
	 * May be null; then neither OK nor back reports anything, though OK still closes the dialog.
	 */
	private SetOnNoteEventListener m_setOnNoteEventListener = null;

	/**
	 * Receives one Bundle per outcome; its RESULT boolean tells an accepted form (true) from a
	 * back press (false).
	 */
	public interface SetOnNoteEventListener
	{
		void SetOnNoteEventListener_OnClick(Bundle bundle);
	}

	public NoteEventDialog_v3(Context context, String strImageFile, SetOnNoteEventListener _setOnNoteEventListener)
	{
		super(context);

		m_context = context;
		m_setOnNoteEventListener = _setOnNoteEventListener;

		// 다이얼로그를 화면 가운데에 배치
		getWindow().setGravity(Gravity.CENTER);

		// 다이얼로그 제목을 안보이게...
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The content is set only after requestWindowFeature, because Android rejects window
		// features once content exists.
		setContentView(R.layout.v3_dialog_note_event);
		// 다이얼로그의 배경을 투명으로 만듭니다.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// The account email serves only as the default for the stored EVT_EMAIL value below.
		m_strEmail = getEmail();

		m_etName = (EditText)findViewById(R.id.m_etName);
		m_etEmail = (EditText)findViewById(R.id.m_etEmail);
		m_etNumber = (EditText)findViewById(R.id.m_etNumber);
		m_etAddress = (EditText)findViewById(R.id.m_etAddress);
		// The address field is hidden but still filled and read, so ADDRESS carries the stored
		// value or an empty string.
		m_etAddress.setVisibility(View.GONE);
		
		m_btnOk = (Button)findViewById(R.id.m_btnOk);

		m_checkLayout = (RelativeLayout)findViewById(R.id.m_checkLayout);
		m_chkbox = (CheckBox)findViewById(R.id.m_chkbox);
		m_checkIV = (ImageView)findViewById(R.id.m_checkIV);

		// Tapping anywhere on the row flips the checkbox and shows or hides the check image with
		// it, so the two never disagree.
		m_checkLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (m_chkbox.isChecked())
				{
					m_chkbox.setChecked(false);
					m_checkIV.setVisibility(View.GONE);
				}
				else
				{
					m_chkbox.setChecked(true);
					m_checkIV.setVisibility(View.VISIBLE);
				}
			}
		});

		m_strName = CommonUtil.getEnv(m_context, "EVT_NAME", "");
		m_strEmail = CommonUtil.getEnv(m_context, "EVT_EMAIL", m_strEmail);
		// m_strNumber has not been assigned yet at this point, so the default passed here is null.
		m_strNumber = CommonUtil.getEnv(m_context, "EVT_NUMBER", m_strNumber);
		m_strAddress = CommonUtil.getEnv(m_context, "EVT_ADDRESS", "");

		// Boolean.valueOf gives true only for "true" in any letter case; a missing or other value
		// leaves the box unchecked.
		boolean bVal = Boolean.valueOf(CommonUtil.getEnv(m_context, "EVT_SAVE", "false"));
		if (bVal)
		{
			m_chkbox.setChecked(true);
			m_checkIV.setVisibility(View.VISIBLE);
		}
		else
		{
			m_chkbox.setChecked(false);
			m_checkIV.setVisibility(View.GONE);
		}

		m_etName.setText(m_strName);
		m_etEmail.setText(m_strEmail);
		m_etNumber.setText(m_strNumber);
		m_etAddress.setText(m_strAddress);

		m_btnOk.setOnClickListener(this);

		m_strFileName = strImageFile;
		m_eventIMG = (ImageView)findViewById(R.id.m_eventIMG);
		try
		{
			// The thumbnail is scaled to the width and height of DEF_THUMNAIL_RECT.
			m_bitmap = XMBitmap.getThumbnail(context, Uri.fromFile(new File(m_strFileName)),
						XMBMConfig.DEF_THUMNAIL_RECT.width(), XMBMConfig.DEF_THUMNAIL_RECT.height());
		}
		catch (Exception e)
		{
			// 썸네일 생성 실패 시 이미지를 숨긴다
		}

		// Covers both an exception and a null result: without a bitmap the image view is hidden.
		if (m_bitmap != null)
		{
			m_eventIMG.setImageBitmap(m_bitmap);
		}
		else
		{
			m_eventIMG.setVisibility(View.GONE);
		}

	}

	@Override
	public void onBackPressed()
	{
		// Dialog's back handling cancels a cancelable dialog, which runs the cancel override below
		// and recycles the bitmap before the listener is told.
		super.onBackPressed();

		if (m_setOnNoteEventListener != null)
		{
			Bundle b = new Bundle();
			b.putBoolean("RESULT", false);
			b.putString("FILENAME", m_strFileName);

			m_setOnNoteEventListener.SetOnNoteEventListener_OnClick(b);
		}

	}

	@Override
	public void cancel()
	{
		super.cancel();

		if (m_bitmap != null)
		{
			m_bitmap.recycle();
			m_bitmap = null;
		}
	}

	/**
	 * Walks every account on the device, and each Google account overwrites the previous one, so
	 * the last one wins; returns an empty string when there is none.
	 */
	public String getEmail()
	{
		String strRev = "";

		AccountManager manager = AccountManager.get(m_context);
		Account[] accounts = manager.getAccounts();

		for (Account account : accounts)
		{
			Log.d("HSGIL", "Account - name: " + account.name + ", type :" + account.type);

			// 마지막 구글 계정 이름을 기본 이메일로 사용
			if (account.type.equals("com.google"))
			{
				strRev = account.name;
			}
		}

		return strRev;
	}

	@Override
	public void onClick(View v)
	{
		// Registered only on the OK button, so every click here is a submit attempt.
		m_strName = m_etName.getText().toString().trim();
		m_strEmail = m_etEmail.getText().toString().trim();
		m_strNumber = m_etNumber.getText().toString().trim();
		m_strAddress = m_etAddress.getText().toString().trim();

		// Checks name, then email, then number; the first empty one gets focus and a toast, and
		// nothing is reported.
		if (m_strName.length() == 0)
		{
			m_etName.requestFocus();
			Toast.makeText(m_context, m_context.getString(R.string.MSG_validation_name), Toast.LENGTH_LONG).show();
		}
		else if (m_strEmail.length() == 0)
		{
			m_etEmail.requestFocus();
			Toast.makeText(m_context, m_context.getString(R.string.MSG_validation_email_2), Toast.LENGTH_LONG).show();
		}
		else if (m_strNumber.length() == 0)
		{
			m_etNumber.requestFocus();
			Toast.makeText(m_context, m_context.getString(R.string.MSG_validation_phone), Toast.LENGTH_LONG).show();
		}
		else
		{
			// isValidEmail shows its own toast, so only focus is set here.
			if (!isValidEmail(m_strEmail))
			{
				m_etEmail.requestFocus();
				return;
			}
			else
			{
				Boolean bVal = m_chkbox.isChecked();

				if (m_setOnNoteEventListener != null)
				{
					Bundle b = new Bundle();
					b.putBoolean("RESULT", true);
					b.putString("NAME", m_strName);
					b.putString("EMAIL", m_strEmail);
					b.putString("NUMBER", m_strNumber);
					b.putString("ADDRESS", m_strAddress);
					b.putString("FILENAME", m_strFileName);
					b.putBoolean("SAVE", bVal);

					m_setOnNoteEventListener.SetOnNoteEventListener_OnClick(b);
				}
				// Runs whether or not a listener exists; cancel dismisses the dialog and frees the
				// thumbnail.
				cancel();
			}
		}
	}

	public final boolean isValidEmail(CharSequence target)
	{
		boolean bVal = true;

		if (target == null || target.toString().trim().length() < 1)
		{
			Toast.makeText(m_context, m_context.getString(R.string.MSG_validation_email_2), Toast.LENGTH_LONG).show();
			bVal = false;
		}
		else if (!Patterns.EMAIL_ADDRESS.matcher(target).matches())
		{
			Toast.makeText(m_context, m_context.getString(R.string.MSG_validation_email), Toast.LENGTH_LONG).show();
			bVal = false;
		}

		return bVal;
	}

}
