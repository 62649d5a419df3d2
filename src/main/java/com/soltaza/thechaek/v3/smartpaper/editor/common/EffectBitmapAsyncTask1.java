/*
 * Runs a caller-chosen GPUImageFilter over an image in the background and overwrites the file at
 * m_strBitmapFileName with the result as JPEG. The task shows a progress dialog during the work.
 * EFFECT_TYPE, fixed by the constructor, decides whether the image is loaded from that file or
 * whether a GPUImage prepared by the caller is used as given. On completion, the task posts a
 * Message carrying only the job type and releases the GPU image. Receivers must reread the file to
 * see the result.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class EffectBitmapAsyncTask1 extends AsyncTask<Void, Void, Void> {
    int m_nJobType = -1;
    Handler m_handler = null;
    Context m_context = null;
    GPUImage m_gpuImage = null;
    String m_strBitmapFileName = "";
    static String TAG = EffectBitmapAsyncTask1.class.getName();
    ProgressDialog m_progressDlg = null;
    Bitmap m_bitmap = null;
    boolean m_bImageLoad = false;
    GPUImageFilter m_filter = null;

    /**
     * Chooses in doInBackground where the image and filter come from.
     */
    enum EFFECT_TYPE
    {
        FILE,
        BITMAP,
        GPUIMAGE
    }

    EFFECT_TYPE TYPE = EFFECT_TYPE.FILE;

    /**
     * File mode: doInBackground reloads the image from strBitmapFileName, applies filter, and
     * writes back to that same path.
     */
    public EffectBitmapAsyncTask1(Context context, String strBitmapFileName, Bitmap OriginalBitmap, GPUImageFilter filter, int nJobType, Handler handler)
    {
        TYPE = EFFECT_TYPE.FILE;

        m_bImageLoad = false;
        m_handler = handler;
        m_context = context;
        m_filter = filter;

        m_nJobType = nJobType;
        m_strBitmapFileName = strBitmapFileName;
        m_bitmap = OriginalBitmap;
        m_gpuImage = new GPUImage(m_context);
        m_gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
    }

    /**
     * The task uses gpuImage exactly as supplied and deletes its image in onPostExecute, so the
     * caller must not reuse it afterwards.
     */
    public EffectBitmapAsyncTask1(Context context, String strBitmapFileName, GPUImage gpuImage, int nJobType, Handler handler)
    {
        TYPE = EFFECT_TYPE.GPUIMAGE;

        m_bImageLoad = false;
        m_handler = handler;
        m_context = context;

        m_nJobType = nJobType;
        m_strBitmapFileName = strBitmapFileName;
        m_gpuImage = gpuImage;
    }
    /**
     * File mode, the same as the first constructor: the image is loaded from the path and filtered
     * with filter.
     */
    public EffectBitmapAsyncTask1(Context context, String strBitmapFileName, GPUImageFilter filter, int nJobType, Handler handler) {
        TYPE = EFFECT_TYPE.FILE;

        m_bImageLoad = false;
        m_handler = handler;
        m_context = context;
        m_filter = filter;

        m_nJobType = nJobType;
        m_strBitmapFileName = strBitmapFileName;
        m_gpuImage = new GPUImage(m_context);
        m_gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
    }

    /**
     * Shows a non-cancelable progress dialog on the UI thread; its text depends on whether this is
     * a thumbnail job, and failures are only printed.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            if (m_nJobType == XMBMConfig.JOB_THUMBNAIL)
                m_progressDlg = ProgressDialog.show(m_context, m_context.getResources().getText(R.string.APP_NAME), m_context.getResources().getText(R.string.MSG_IMG_CONVERT), true, false);
            else
                m_progressDlg = ProgressDialog.show(m_context, m_context.getResources().getText(R.string.APP_NAME), m_context.getResources().getText(R.string.MSG_IMG_SAVE), true, false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always returns null; completion is signalled only through the handler message. Any exception
     * during loading or writing is printed, and the task still reaches onPostExecute.
     */
    @Override
    protected Void doInBackground(Void... params) {
        try {

			if( TYPE == EFFECT_TYPE.FILE )
            {
                m_gpuImage.setImage(new File(m_strBitmapFileName));
                m_gpuImage.setFilter(m_filter);
			}
			else if( TYPE == EFFECT_TYPE.GPUIMAGE )
			{
                // the supplied GPUImage already holds its image and filter
			}
			else if( TYPE == EFFECT_TYPE.BITMAP )
			{
                m_gpuImage.setImage(m_bitmap);
                m_gpuImage.setFilter(m_filter);
            }

            // If the file did not load, bmp may be null and nothing is written, so the file is
            // left as it was.
            Bitmap bmp = m_gpuImage.getBitmapWithFilterApplied();
            if (bmp == null)
                return null;

            // The output replaces the source file in place as JPEG at quality 100.
            FileOutputStream fos = new FileOutputStream(m_strBitmapFileName);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

			bmp.recycle();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try
        {
            // Only requests a collection after the large bitmap has been recycled; the JVM may
            // ignore it.
            System.gc();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The message carries only the job type, with no bitmap. After sending, the GPU image is
     * freed, so this task holds no image afterwards.
     */
    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        m_progressDlg.dismiss();
        m_progressDlg = null;

        Message msg = new Message();
        msg.what = m_nJobType;

        m_gpuImage.deleteImage();
        m_gpuImage = null;

        m_handler.sendMessage(msg);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
