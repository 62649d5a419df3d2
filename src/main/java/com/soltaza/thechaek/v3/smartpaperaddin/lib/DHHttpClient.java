/*
 * Runs one HTTP GET or POST through the Apache HttpClient and leaves the outcome in public fields
 * (m_errCode, m_resultHttpEntity, m_strException) for the caller to read after the call returns.
 * The constructor builds the client and the one request object for the chosen method. Setters then
 * supply the post text, an optional file to append, a download target, header parsing and progress
 * callbacks, and these must be set before DoProcess or SendProcess runs. DoProcess can stream a
 * POST reply into a file and can split off a leading header that ends at a blank line and carries
 * a bracketed length. SendProcess uploads the post text plus a file through a temp file wrapped in
 * CustomFileEntity, whose OutputStreamProgress reports the bytes written. Progress and completion
 * go out as Handler messages and as listener calls.
 */
package com.soltaza.thechaek.v3.smartpaperaddin.lib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.smartpaperaddin.lib.util.ByteArrayUtil;
import com.soltaza.thechaek.v3.smartpaperaddin.lib.util.FilePathFunctions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class DHHttpClient 
{
	/**
	 * Fixed at construction; it picks which request object the constructor builds and which branch
	 * DoProcess and SendProcess take.
	 */
	public enum HTTPMETHOD 
	{
		POST,
		GET;
	}
	/**
	 * ERROR_CONNECT covers both a non-200 reply and a 200 reply with no entity; ERROR_UNKNOWN
	 * means an exception was caught, with its message kept in m_strException.
	 */
	public enum DHHTTP_ERRORCODE
	{
		ERROR_SUCCESS,
		ERROR_CONNECT,
		ERROR_UNKNOWN;
	}
	
	/**
	 * Values for Message.what, each with a Long in obj: START carries the total size, ING the
	 * running byte count and END the final count.
	 */
	public static final int DEF_MSG_DHHTTP_DOWNLOAD_PROGRESS_START		= 2;
	public static final int DEF_MSG_DHHTTP_DOWNLOAD_PROGRESS_ING		= 3;
	public static final int DEF_MSG_DHHTTP_DOWNLOAD_PROGRESS_END		= 4;
	/**
	 * Sent once at the end of both DoProcess and SendProcess, with obj set to this client, whether
	 * the request succeeded or failed.
	 */
	public static final int MSG_COMM_FINISHED							= 20;
	

	public static final String TAG = DHHttpClient.class.getSimpleName();
	
	/**
	 * Stays null when the constructor gets no handler, and then no progress or completion messages
	 * are sent.
	 */
	private Handler		m_handler			= null;		
	/**
	 * Only one of the two request objects is built, the one that matches m_httpMethod.
	 */
	private HttpGet		m_httpGet			= null;
	private HttpPost	m_httpPost			= null;
	private HttpClient 	m_httpClient		= null;

	private HTTPMETHOD 	m_httpMethod		= HTTPMETHOD.GET;

	private String 		m_strURI			= null;
	private String 		m_strPostData		= null;	
	/**
	 * When non-null, the POST body becomes the post text followed by this file's bytes instead of
	 * the text alone.
	 */
	private String		m_strPostFilePath	= null;
	public  Object		objTag1				= null;
	public  Object		objTag2				= null;
	

	/**
	 * Read only by the constructor, so a change made after construction does not reach the client
	 * already built.
	 */
	public int				m_nConnetionTimeout	= 1000 * 30;
	public String 			m_strUserAgent		= "Android_DHHttpClient";
		
	/**
	 * Reset to ERROR_CONNECT at the start of each call, so a non-200 reply reads as ERROR_CONNECT
	 * with a null entity.
	 */
	public DHHTTP_ERRORCODE m_errCode			= DHHTTP_ERRORCODE.ERROR_SUCCESS;
	/**
	 * Not cleared at the start of a call, so after a later success it can still hold the message
	 * from an earlier failure.
	 */
	public String			m_strException		= "";
	/**
	 * When DoProcess has copied the reply into m_strDownloadFilePath, this entity's content stream
	 * has already been read to its end.
	 */
	public HttpEntity		m_resultHttpEntity	= null;
	/**
	 * Used only by the POST branch of DoProcess; GET requests and SendProcess ignore it.
	 */
	private String 			m_strDownloadFilePath = null;
	private boolean			m_bDownloadProgress = false;
	/**
	 * Set only when header parsing finds the delimiter; if a bracketed length is present, it keeps
	 * only the text before the last '['.
	 */
	private String			m_strHeader			= "";
	private boolean			m_bDoParseHeader	= false;	
	/**
	 * CR LF CR LF, the blank line that marks the end of the header in a parsed download.
	 */
	private byte[]			m_byteHeaderDelim	= null;

	/**
	 * SendProcess writes the combined upload body to this path and creates its parent directories
	 * if they are missing.
	 */
	private String			m_strTmpPath		= "";
	
	/**
	 * Msg1 is shown when an upload starts and again on each write; Msg2 is shown when the upload
	 * stream is flushed.
	 */
	private String			m_strProgressMsg1	= "";
	private String			m_strProgressMsg2	= "";
	private Listener.CustomProgressDialogListener	m_progressListener	= null;	
	
	
	
	// For Progress Dialog.
	public void SetProgressDialogListener(Listener.CustomProgressDialogListener  progressListener)
	{
		m_progressListener = progressListener;
	}
	
	public void SetProgressMsg1(String strProgressMsg)
	{
		m_strProgressMsg1 = strProgressMsg;
	}
	public void SetProgressMsg2(String strProgressMsg)
	{
		m_strProgressMsg2 = strProgressMsg;
	}
	public void SetTmpPath(String strTmpPath)
	{
		m_strTmpPath = strTmpPath;
	}
    
	public String getHeader()
	{
		return m_strHeader;
	}
	
	
	/**
	 * 	Function Name	:	DHHttpClient
	 * 	Description		:	Init Function.
	 * 	@param String strURL : Web URL.
	 * 	@param HTTPMETHOD httpMethod : HTTP Method.
	 * 	@param Handler a_handler : Message Handler.
	 */	
	public DHHttpClient(String strURL, HTTPMETHOD httpMethod, Handler a_handler)
	{
		try 
		{		
			// If encoding fails here, the delimiter stays null.
			m_byteHeaderDelim = new String("\r\n\r\n").getBytes("UTF-8");
		}
		catch (Exception e) 
		{
			Log.d(TAG, "EX22: " + e.getMessage());			
		}		
		
		m_strURI = strURL;

		if (a_handler != null)
		{			
			m_handler = a_handler;	
		}

		m_httpMethod	= httpMethod;
		
		
		
		// The timeout comes from m_nConnetionTimeout's initial 30 000 ms, since field initializers
		// run before this constructor body.
		HttpParams myParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(myParams, m_nConnetionTimeout);
		m_httpClient	= new DefaultHttpClient(myParams);

		if (m_httpMethod == HTTPMETHOD.GET)
		{			
			m_httpGet = new HttpGet(m_strURI);
		}
		else if (m_httpMethod == HTTPMETHOD.POST)
		{
			m_httpPost = new HttpPost(m_strURI);			
		}		
	}
	
	/**
	 * 	Function Name	:	SetPostData
	 * 	Description		:	Setting POST Data.
	 * 	@param String a_strPostData : POST Data.
	 */
	public void SetPostData(String a_strPostData)
	{
		m_strPostData = a_strPostData;
	}
	//	파일 포스트.
	public void SetPostFilePath(String a_strPostFilePath)
	{
		m_strPostFilePath = a_strPostFilePath;
	}
	
	/**
	 * 	Function Name	:	SetDownloadFilePath
	 * 	Description		:	Download Target File Path.
	 * 	@param String a_strDownloadPath : Target File Path.
	 */
	public void SetDownloadFilePath(String a_strDownloadPath)
	{
		m_strDownloadFilePath = a_strDownloadPath;
	}
	public void SetDownloadProgress(boolean a_bDownloadProgress)
	{
		m_bDownloadProgress = a_bDownloadProgress;
	}
	//	Parsing Header and Size.
	public void SetParseHeader(boolean bParse)
	{
		m_bDoParseHeader = bParse;
	}
	
	/**
	 * 	Function Name	:	DoProcess
	 * 	Description		:	Execute Action.
	 */
	public void DoProcess()
	{
		m_errCode = DHHTTP_ERRORCODE.ERROR_CONNECT;
		m_resultHttpEntity = null;
		HttpResponse response = null;		
		
		try 
		{	
			if (m_httpMethod == HTTPMETHOD.GET)
			{
				// addHeader appends, so each call on the same request adds one more User-Agent
				// header.
				m_httpGet.addHeader("User-Agent", m_strUserAgent);
				response = m_httpClient.execute(m_httpGet);
			
			
				// Any status other than 200 leaves m_errCode as ERROR_CONNECT and m_resultHttpEntity null.
				if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					HttpEntity entity = response.getEntity();
				
					if (entity != null)
					{
						m_errCode = DHHTTP_ERRORCODE.ERROR_SUCCESS;
						
					    m_resultHttpEntity = entity;
					}
					else
					{
						m_errCode = DHHTTP_ERRORCODE.ERROR_CONNECT;
						m_resultHttpEntity = null;
					}					
				}
			}
			else if (m_httpMethod == HTTPMETHOD.POST)
			{
				m_httpPost.addHeader("User-Agent", m_strUserAgent);
				m_httpPost.setHeader("Content-Type", "application/soap+xml;charset=UTF-8"); 
				
				
				
				if (m_strPostFilePath == null)
				{
					// post
					StringEntity se = new StringEntity(m_strPostData, "UTF-8");
					se.setContentType("text/xml");
					m_httpPost.setEntity(se);
					response = m_httpClient.execute(m_httpPost);		
				}
				else
				{
					// XML data followed by the file data in one entity.
					byte[] byteXMLData = m_strPostData.getBytes();
					byte[] byteFileData = FilePathFunctions.readFile(m_strPostFilePath);
					ByteArrayBuffer bb = new ByteArrayBuffer(0);
					bb.append(byteXMLData, 0, byteXMLData.length);
					bb.append(byteFileData, 0, byteFileData.length);
					
					ByteArrayEntity bae = new ByteArrayEntity(bb.toByteArray());
					bae.setContentType("text/xml");
					m_httpPost.setEntity(bae);
					
					response = m_httpClient.execute(m_httpPost);		
				
					// The buffer is emptied once the request has been sent.
					bb.clear();
				}
				
				if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					HttpEntity entity = response.getEntity();
				
					if (entity != null)
					{
						m_errCode = DHHTTP_ERRORCODE.ERROR_SUCCESS;
					
					    m_resultHttpEntity = entity;

					    // Without a download path, the entity is left unread for the caller.
					    if (m_strDownloadFilePath != null)
						{
					    	FileOutputStream 	fileOut 	= null;
					    	 
						    try 
						    {							    	
						        fileOut 		= new FileOutputStream(m_strDownloadFilePath);
						        InputStream 	inStream 	= entity.getContent();						       
						        byte[] 			byteData 	= null;						        
						        boolean			bFindHeader	= false;
						        ByteArrayOutputStream byteMS			= new ByteArrayOutputStream();
						        long			lDataSize	= 0;
						        long			lDownloadedSize = 0;
						        
						        int				nRead		= 0;
						        do 
								{
						        	// A fresh 8192-byte buffer is used for every read.
						        	byteData = new byte[8192];
						            nRead = inStream.read(byteData);						            

						            //	데이터 파싱용.
						            if (m_bDoParseHeader && !bFindHeader)
									{
						            	byteMS.write(byteData, 0, nRead);						            	
						            	
						            	int nIndex = ByteArrayUtil.indexOf(byteMS.toByteArray(), m_byteHeaderDelim);
						            	if (nIndex != -1)
										{
											//	We found Header.
						            		bFindHeader = true;
						            		
						            		// The header length includes the delimiter: with the
						            		// delimiter at index 10, the header is 14 bytes.
						            		byte[] byteHeaderData = new byte[nIndex + m_byteHeaderDelim.length];
						            		System.arraycopy(byteMS.toByteArray(), 0, byteHeaderData, 0, byteHeaderData.length);
						            		
						            		//	Save Header.
						            		m_strHeader = new String(byteHeaderData);
						            		
						            		//	[x]뽑는 작업.
						            		int nLenSIndex = m_strHeader.lastIndexOf("[");
											int nLenEIndex = m_strHeader.lastIndexOf("]");
											
											if(nLenSIndex != -1 && nLenEIndex != -1)
											{
												// For a header ending "[2048]" followed by the blank
												// line, lDataSize becomes 2048. Non-digits between
												// the brackets throw, and the call ends as
												// ERROR_UNKNOWN.
												lDataSize = Long.parseLong( m_strHeader.substring(nLenSIndex+1,nLenEIndex) );
									            
												//	header_ASCII.
												m_strHeader = m_strHeader.substring(0, nLenSIndex);
											}
											
											//	1.Progress.
											if (m_handler != null)
											{
												Message msgDownloadProgress = new Message();
												msgDownloadProgress.what 	= DEF_MSG_DHHTTP_DOWNLOAD_PROGRESS_START;
												// Sends 0 as the size when the header has no
												// bracketed length.
												msgDownloadProgress.obj  	= new Long(lDataSize);
												msgDownloadProgress.arg1 	= 0;
												msgDownloadProgress.arg2 	= 0;
												m_handler.sendMessage(msgDownloadProgress);
											}
											
											// Bytes that arrived after the header in the same
											// reads are the start of the body. For example, an
											// 8192-byte read with a 14-byte header writes 8178
											// bytes.
											if (byteMS.toByteArray().length > byteHeaderData.length)
											{
												//	Write Start Data 1.
												fileOut.write(byteMS.toByteArray(), byteHeaderData.length, byteMS.toByteArray().length - byteHeaderData.length);												
												lDownloadedSize += byteMS.toByteArray().length - byteHeaderData.length;
											}
										}
									}									
						            else
									if (nRead > 0)
									{
										fileOut.write(byteData, 0, nRead);
										
										//	Compute.
										lDownloadedSize += nRead;
										
										//	2.Progress.
										if (m_handler != null)
										{
											Message msgDownloadProgress = new Message();
											msgDownloadProgress.what 	= DEF_MSG_DHHTTP_DOWNLOAD_PROGRESS_ING;
											msgDownloadProgress.obj  	= new Long(lDownloadedSize);
											msgDownloadProgress.arg1 	= 0;
											msgDownloadProgress.arg2 	= 0;
											m_handler.sendMessage(msgDownloadProgress);
										}
									}
						            else
									{
						            	//	3.Last(Complete) Progress.
						        		if (m_handler != null)
						    			{
						        			Message msgDownloadProgress = new Message();
						        			msgDownloadProgress.what 	= DEF_MSG_DHHTTP_DOWNLOAD_PROGRESS_END;
						        			msgDownloadProgress.obj  	= new Long(lDownloadedSize);
						        			msgDownloadProgress.arg1 	= 0;
						        			msgDownloadProgress.arg2 	= 0;
						    				m_handler.sendMessage(msgDownloadProgress);
						    			}
									}
								}
						        while (nRead > 0);
						    }
							finally
							{
								// The file is closed even when a read or write throws; the
								// exception still reaches the outer catch.
								if (fileOut != null) fileOut.close();
							}
						}
					}
					else
					{
						m_errCode = DHHTTP_ERRORCODE.ERROR_CONNECT;
						m_resultHttpEntity = null;						
					}
				}				
			}
		}
		catch (Exception ex) 
		{
			Log.d(TAG, "EX22: " + ex.getMessage());
			
			m_strException		= ex.getMessage();
			m_errCode 			= DHHTTP_ERRORCODE.ERROR_UNKNOWN;
			m_resultHttpEntity 	= null;
		}
		// Runs after the catch, so both success and failure send the completion message, on
		// whatever thread called this method.
		if (m_handler != null)
		{
			Message msgUpdateListBox = m_handler.obtainMessage();
			msgUpdateListBox.what 	= MSG_COMM_FINISHED;
			msgUpdateListBox.obj  	= this;		
			m_handler.sendMessage(msgUpdateListBox);
		}
	}

	
	/**
	 * Same flow and result fields as DoProcess, but a POST with a file writes the text, a CR LF CR
	 * LF separator and the file into m_strTmpPath and streams that file with progress; no reply is
	 * saved to disk.
	 */
	public void SendProcess()
	{
		m_errCode = DHHTTP_ERRORCODE.ERROR_CONNECT;
		m_resultHttpEntity = null;
		HttpResponse response = null;		
		
		try 
		{	
			if (m_httpMethod == HTTPMETHOD.GET)
			{				
				m_httpGet.addHeader("User-Agent", m_strUserAgent);
				response = m_httpClient.execute(m_httpGet);
			
			
				if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					HttpEntity entity = response.getEntity();
				
					if (entity != null)
					{
						m_errCode = DHHTTP_ERRORCODE.ERROR_SUCCESS;
						
					    m_resultHttpEntity = entity;
					}
					else
					{
						m_errCode = DHHTTP_ERRORCODE.ERROR_CONNECT;
						m_resultHttpEntity = null;
					}					
				}
			}
			else if (m_httpMethod == HTTPMETHOD.POST)
			{
				m_httpPost.addHeader("User-Agent", m_strUserAgent);
				m_httpPost.setHeader("Content-Type", "application/soap+xml;charset=UTF-8");
				
				
				
				if (m_strPostFilePath == null)
				{
					// post
					StringEntity se = new StringEntity(m_strPostData, "UTF-8");
					se.setContentType("text/xml");
					m_httpPost.setEntity(se);
					response = m_httpClient.execute(m_httpPost);		
				}
				else
				{					 
					//  \r\n\r\n 로 split 할 예정이다.
					String lineEnd = "\r\n\r\n";
					
					//  tmp file 만들어서 그 곳에 쓴다.
					File f = new File(m_strTmpPath);
			        // Creates the file when missing; FileOutputStream below truncates an existing
			        // file anyway.
			        if (!f.exists()) {
			            if (!f.getParentFile().exists()) {
			                f.getParentFile().mkdirs();
			            }
			            f.createNewFile();
			        }
			        
			        //  끝에 추가로 붙이기 위함.
			        FileOutputStream out = new FileOutputStream(f);
			        // Unlike DoProcess, this branch encodes the post text explicitly as UTF-8.
			        byte[] byteXMLData = m_strPostData.getBytes("UTF-8");
					byte[] byteFileData = FilePathFunctions.readFile(m_strPostFilePath);
					out.write(byteXMLData);
					out.write(lineEnd.getBytes());
					out.write(byteFileData);
					
					out.flush();
		            // The stream is closed before f.length() is read, so the length counts text, 4
		            // separator bytes and file together.
		            out.close();
		            
		            //	1.Progress.
		    		if (m_handler != null)
					{
		    			Message msgDownloadProgress = new Message();
		    			msgDownloadProgress.what = DEF_MSG_DHHTTP_DOWNLOAD_PROGRESS_START; 
		    			msgDownloadProgress.obj  = new Long(f.length());
		    			msgDownloadProgress.arg1 = 0;
		    			msgDownloadProgress.arg2 = 0;
						m_handler.sendMessage(msgDownloadProgress);
					}
		    		progressShow(m_strProgressMsg1, new Long(f.length()));
		                        
		            //make a POST
		            FileEntity fEntity = new CustomFileEntity(f, "text/plain", m_handler);		            
		            m_httpPost.setEntity(fEntity);
		                        
		            response = m_httpClient.execute(m_httpPost);
		                    
		            // deleteOnExit removes the file only when the VM exits, not when this request
		            // ends.
		            f.deleteOnExit();   // Delete temp file on exit.
				}
				
				
				if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					HttpEntity entity = response.getEntity();
				
					if (entity != null)
					{
						m_errCode = DHHTTP_ERRORCODE.ERROR_SUCCESS;
					
					    m_resultHttpEntity = entity;
					}
					else
					{
						m_errCode = DHHTTP_ERRORCODE.ERROR_CONNECT;
						m_resultHttpEntity = null;						
					}
				}				
			}
		}
		catch (Exception ex) 
		{
			Log.d(TAG, "EX22: " + ex.getMessage());
			
			m_strException		= ex.getMessage();
			m_errCode 			= DHHTTP_ERRORCODE.ERROR_UNKNOWN;
			m_resultHttpEntity 	= null;
		}
		if (m_handler != null)
		{
			Message msgUpdateListBox = m_handler.obtainMessage();
			msgUpdateListBox.what 	= MSG_COMM_FINISHED;
			msgUpdateListBox.obj  	= this;		
			m_handler.sendMessage(msgUpdateListBox);
		}
	}
	
	
	
	// File entity that reports upload progress while being written.
	public class CustomFileEntity extends FileEntity 
	{
		/**
		 * Replaced on each writeTo call, so getProgress returns 0 until the client starts writing
		 * the body.
		 */
		private OutputStreamProgress _outstream;
		private Handler		_handler		= null;
		
	
		//constructor		
		public CustomFileEntity(File file, String contentType, Handler handler) {
		    super(file, contentType);
		    _handler = handler;
		}
		
		@Override    
		public void writeTo(OutputStream outstream) throws IOException 
		{
			_outstream = new OutputStreamProgress(outstream, _handler);    
			super.writeTo(_outstream);
		}
	
		
		/**
		 * Gives a whole percentage: 512 of 2048 bytes written gives 25. It returns 0 when the
		 * length is not positive.
		 */
		public int getProgress()
		{
			int progress = 0;
			if (_outstream != null)
			{    
				long total = getContentLength();    
				if (total > 0)
				{		            
					long writtenLength = _outstream.getWrittenLength();		            
					progress = (int) ((writtenLength * 100) / total);		        
				}
			}
			return progress;
		}	
	}
	
	/**
	 * Forwards every write to the wrapped stream, counts the bytes, and reports the running total
	 * after each write; a flush reports completion.
	 */
	public class OutputStreamProgress extends OutputStream 
	{    
		private final OutputStream _outstream;   
		/**
		 * Volatile so that getProgress, called from another thread, sees the latest count.
		 */
		private volatile long bytesWritten = 0; 
		private Handler	_handler		= null;
	
		public OutputStreamProgress(OutputStream outstream, Handler a_handler) 
		{		        
			_outstream = outstream;	
		    _handler = a_handler;
		}
		
		
		@Override    
		public void write(int oneByte) throws IOException 
		{		        
			_outstream.write(oneByte);		        
			bytesWritten++;		        
			WrittenLength(bytesWritten);		    
		}		    
	
		@Override    
		public void write(byte[] buffer) throws IOException 
		{		        
			_outstream.write(buffer);		        
			// Counts the whole array, because the whole array was written.
			bytesWritten += buffer.length;		        
		
				WrittenLength(bytesWritten);		    
		}		    
	
		@Override    
		public void write(byte[] buffer, int offset, int length) throws IOException 
		{		        
			_outstream.write(buffer, offset, length);		        
			bytesWritten += length;		       
			WrittenLength(bytesWritten);		    
		}		    
	
		@Override    
		public void flush() throws IOException 
		{		        
			// Every flush call sends its own END message and shows Msg2.
			_outstream.flush();	
			//	3.Last(Complete) Progress.
			if (m_handler != null)
			{
    			Message msgDownloadProgress = new Message();
    			msgDownloadProgress.what 	= DEF_MSG_DHHTTP_DOWNLOAD_PROGRESS_END;
    			msgDownloadProgress.obj  	= new Long(bytesWritten);
    			msgDownloadProgress.arg1 	= 0;
    			msgDownloadProgress.arg2 	= 0;
    			m_handler.sendMessage(msgDownloadProgress);
			}
			progressShow(m_strProgressMsg2);
		}
		
		
		@Override    
		public void close() throws IOException {        
			// Only forwards the close; it sends no progress.
			_outstream.close();    
		}		    
	
		public long getWrittenLength() {        
			return bytesWritten;    
		}	
		
		//	Progress Msg.
		public void WrittenLength(long a_lenght) {
			//	2.Progress.
			if (_handler != null)
			{
				Message msgDownloadProgress = new Message();
				msgDownloadProgress.what 	= DEF_MSG_DHHTTP_DOWNLOAD_PROGRESS_ING;
				msgDownloadProgress.obj  	= new Long(a_lenght);
				msgDownloadProgress.arg1 	= 0;
				msgDownloadProgress.arg2 	= 0;
				m_handler.sendMessage(msgDownloadProgress);
			}
			
			progressIng(m_strProgressMsg1, new Long(a_lenght));
	    }    
	
	}
	
	
	/**
	 * These progress helpers do nothing when no listener has been set.
	 */
	public void progressShow(String strProgressMsg)
	{
		if (m_progressListener != null)
		{
			m_progressListener.CustomProgressDialogListener_show( strProgressMsg );
		}
	}
	public void progressShow(String strProgressMsg, long length)
	{
		if (m_progressListener != null)
		{
			m_progressListener.CustomProgressDialogListener_show( strProgressMsg, length );
		}
	}
	public void progressIng(String strProgressMsg, long length)
	{
		if (m_progressListener != null)
		{
			m_progressListener.CustomProgressDialogListener_ing( strProgressMsg, length );
		}
	}
	public void progressHide()
	{
		if (m_progressListener != null)
		{
			m_progressListener.CustomProgressDialogListener_hide();
		}
	}
}
