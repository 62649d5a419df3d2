/*
 * Lets the user pick a book from a grid, and files a captured image into that book as new content.
 * The image path arrives as an intent extra in onCreate. onResume fills the grid from the
 * application's found-book list and gives the adapter a message handler. When the adapter posts
 * message 1975 with arg1 1 and a BookItem, the handler shows a progress dialog and starts
 * AddBookContent. That task copies the image into the book's folder, records it through
 * MainApplication and deletes the capture. Cancel and onDestroy also try to remove the capture
 * file.
 */
package com.soltaza.thechaek.v3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.adapter.SmartPaperContentAddBookListAdapter_v3;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.soltaza.thechaek.v3.smartpaper.data.BookContentItem;
import com.soltaza.thechaek.v3.smartpaper.data.BookItem;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.libs.XMBitmap;
import com.soltaza.thechaek.v3.smartpaper.libs.XMFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class SmartPaperContentAddBookListActivity_v3 extends DefaultActivity_v3 implements View.OnClickListener
{
    private static String TAG = SmartPaperContentAddBookListActivity_v3.class.getName();
    private SmartPaperContentAddBookListActivityMsgHandler_v3 m_handler = null;

    private GridView m_gvBook = null;
	private SmartPaperContentAddBookListAdapter_v3 m_adapterBook = null;
	
	private String m_strFilePathName = "";
	
     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
    	 	// The no-title feature must be requested before any content view is set, so it comes
    	 	// ahead of super.onCreate and setContentView; color 0 makes the window background
    	 	// fully transparent.
    	 	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 	getWindow().setBackgroundDrawable(new ColorDrawable(0));
    	 	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.v3_activity_select_note);
        
        setTopMenu(9, this);
        
        m_gvBook = (GridView) findViewById(R.id.m_listBook);
        
        Intent intent = getIntent();
        // A null or blank path leaves the grid unfilled in onResume and skips every delete of the
        // capture file.
        m_strFilePathName = intent.getStringExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME);
        
        // Create a new handler
        m_handler = new SmartPaperContentAddBookListActivityMsgHandler_v3();
     }
     
     @Override
     protected void onResume()
     {
         super.onResume();
         TextView txtTitle = (TextView) findViewById(R.id.m_txtTitle);
         // The adapter is rebuilt on each resume, so the grid always reflects the application's
         // current found-book list.
         if (m_strFilePathName != null && m_strFilePathName.trim().length() > 0)
         {
             setTitle(getResources().getString(R.string.MSG_SELECT_BOOK));
             ArrayList<BookItem> listBookItem = MainApplication.getApp().getFindBookItemList();
             m_adapterBook = new SmartPaperContentAddBookListAdapter_v3(this, listBookItem, m_handler);
             m_gvBook.setAdapter(m_adapterBook);
         }
     }
     
     @Override
     protected void onDestroy()
     {
     	super.onDestroy();
     	
     	// This runs on every exit, whether the user cancelled or the add succeeded, so any capture
     	// file still on disk is removed here; errors are only printed.
     	try
     	{
	    	if (m_strFilePathName != null && m_strFilePathName.trim().length() > 0)
	    	{
		 		File f = new File(m_strFilePathName);
				
				if (f.exists())
					f.delete();    		
	    	}
     	}
     	catch(Exception ex)
     	{
     		ex.printStackTrace();
     	}
     }
     
    // The back key is swallowed here
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed without action, so the only ways out are the confirmed cancel button or
        // a successful add.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Created in onCreate, so messages are handled on the main thread; msg.obj must be the chosen
     * BookItem because AddBookContent casts it.
     */
    public class SmartPaperContentAddBookListActivityMsgHandler_v3 extends Handler
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == 1975)
            {
                if (msg.arg1 == 1)
                {
                	ProgressDialog progressDialog = ProgressDialog.show(SmartPaperContentAddBookListActivity_v3.this, getResources().getString(R.string.APP_NAME), getResources().getString(R.string.MSG_IMG_SAVE));
                    new AddBookContent(progressDialog).execute(msg.obj);
                }
            }
        }
    }
    
    @Override
	public void onClick(View v)
	{
         switch (v.getId())
         {
             // Yes deletes the capture file and closes the screen; No is given no listener, so it
             // adds no action of its own.
             case R.id.bt_cancel:
            	 CommonDialog comDialog = new CommonDialog(this);
            	 comDialog.setMessage(R.string.MSG_NOSELECT_BOOK);
                 comDialog.setOnButton1(getString(R.string.TEXT_YES), new Listener.CommonDialog_v3_onClickListener()
                 {
         	           public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg)
         	           {
         	        	   if (m_strFilePathName != null && m_strFilePathName.trim().length() > 0)
         	        	   {
         	        		   File f = new File(m_strFilePathName);
         	        		   if (f.exists())
         	        			   f.delete();    		
         	        	   }
                 
         	        	   finish();
         	           }
                 });  
         	 
                 comDialog.setOnButton2(getString(R.string.TEXT_NO), null);
                 
                 comDialog.showDialog();
           	  	break;
            default:
                break;
        }
    }
    
    /**
     * doInBackground returns true only if every step ran without throwing. onPostExecute then
     * dismisses the progress dialog and finishes only on success, so after a failure the user
     * stays on the grid to retry or cancel.
     */
    private class AddBookContent extends AsyncTask<Object, Void, Boolean>
    {
        ProgressDialog proDlg;
        public AddBookContent(ProgressDialog dialog)
        {
            this.proDlg = dialog;
        }
        @Override
        protected Boolean doInBackground(Object... val)
        {
        	BookItem bItem = (BookItem) val[0];
        	
        	try
        	{
	              UUID uuidClass = UUID.randomUUID();
	              // A random UUID file name inside the book's own folder keeps each added image
	              // from overwriting earlier ones.
	              String strTempFileName = new File(bItem.get_BookPath(), uuidClass.toString() + ".png").getAbsolutePath();
	              BookContentItem bci = new BookContentItem();
	
	              bci.set_CaptureDate(new Date());
	              
	              Bitmap bmThumb = XMBitmap.getThumbnail(SmartPaperContentAddBookListActivity_v3.this, Uri.fromFile(new File(m_strFilePathName)), XMBMConfig.DEF_THUMNAIL_RECT.width(), XMBMConfig.DEF_THUMNAIL_RECT.height());
	              
	              bci.set_ThumbImage(bmThumb);
	              InputStream is = new FileInputStream(m_strFilePathName);
	              // The copy, not the original, becomes the content's image path, because the
	              // original is deleted at the end of this method.
	              XMFileUtil.copyFile(m_strFilePathName, strTempFileName);
	              is.close();
	              bci.set_BookDBIndex(bItem.get_DBIndex());
	              bci.set_ContentItemOrderNum(9999L);
	              bci.set_CaptureImagePath(strTempFileName);
	              bci.set_Location(MainApplication.getApp().getAddressLocation());
	              
	              if (bItem.get_BookType() != null && bItem.get_BookType().toLowerCase().equals("diary")){
	              }
	              
	              MainApplication.getApp().addBookContent(bItem, bci);
	              // Book bookkeeping runs only when the content item's DB index is not -1 after
	              // addBookContent. The content-added bit is OR'd into the existing modified flags
	              // without clearing the others, then the change is written to the database.
	              if (bci.get_DBIndex() != -1)
	              {
	                  bItem.set_DTModify(new Date());
	                  bItem.set_Modified(bItem.get_Modified() | XMBMConfig.DEF_CONTENT_ADDED);
	                  
	                  MainApplication.getApp().getDBObject().UpdateBookContentModify(bItem);
	              
	                  MainApplication.getApp().setModifiedBookItem(bItem);
	              }
	
	              // This is reached whether or not the insert produced a DB index.
	              MainApplication.getApp().setBookContentItems(null);
	              
	              if (m_strFilePathName.length() > 0)
	              {
	                  File f = new File(m_strFilePathName);
	                  // If the immediate delete fails, deletion is deferred until the VM exits.
	                  if (f.exists())
	                     if (!f.delete())
	                     {
	                         f.deleteOnExit();
	                     }
	              }
        	}
        	catch(Exception ex)
        	{
        		// String.valueOf keeps a null exception message from breaking the log call.
        		Log.d(TAG, String.valueOf(ex.getMessage()), ex);
        		return false;
        	}
              
              return true;
          }
        @Override
        protected void onPostExecute(Boolean result)
        {
        	super.onPostExecute(result);
        	
            m_adapterBook.notifyDataSetInvalidated();
            proDlg.dismiss();
            if (result)
                finish();
        }
    }
}
