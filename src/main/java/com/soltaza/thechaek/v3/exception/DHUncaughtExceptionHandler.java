/*
 * Writes each uncaught exception's time and stack trace to a log file, then passes the exception
 * on to the default handler that existed when this object was constructed. The trace is first
 * built in memory, so the file is opened only once the text is ready.
 */
package com.soltaza.thechaek.v3.exception;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DHUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private Context								m_context	= null;
	private Thread.UncaughtExceptionHandler		m_defUCEH	= null;
	private String								m_strLogFilePath;
	
	public DHUncaughtExceptionHandler(Context c, String strLogFilePath)
	{
		m_context = c;
		// The previous default is captured here, so an instance built after another instance was
		// installed as default would forward to that instance.
		m_defUCEH = Thread.getDefaultUncaughtExceptionHandler();
		m_strLogFilePath = strLogFilePath;
	}
	
	public static SimpleDateFormat GetDateFormat()
	{
		return new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
	}
	
	@Override
	public void uncaughtException(Thread paramThread, Throwable paramThrowable)
	{
		final String strDateTime = GetDateFormat().format(new Date());
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		
		printWriter.write(strDateTime + ":" + "\r\n");
		paramThrowable.printStackTrace(printWriter);
		final String stacktrace = result.toString();
		printWriter.close();

		// save to log file
		try
		{
			// FileWriter without the append flag truncates the file, so it keeps only the latest
			// crash.
			BufferedWriter bos = new BufferedWriter(new FileWriter(m_strLogFilePath));
			bos.write(stacktrace);
			bos.flush();
			bos.close();
		}
		catch(Exception e)
		{
			// A write failure is only printed, so the forwarding call below still runs.
			e.printStackTrace();
		}
		
		m_defUCEH.uncaughtException(paramThread, paramThrowable);
	}
}
