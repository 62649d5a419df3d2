/*
 * Applies a GPU filter to an image off the UI thread. The image comes either from a copied Bitmap
 * or from a file path. onPreExecute shows a blocking progress dialog, and doInBackground picks a
 * brightness, contrast, sketch or grayscale filter from m_nProcWay. For save jobs, doInBackground
 * writes the result back to the path. onPostExecute dismisses the dialog, frees the GPU image and
 * source copy, and posts a Message whose what is the job type and whose arg1 is the process way.
 * For thumbnail jobs the filtered bitmap rides in obj.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;

import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;

public class EffectBitmapAsyncTask extends AsyncTask<Float, Void, Bitmap>
{
    /**
     * Source bitmap owned by this task; it is null when the image comes from m_strBitmapFileName.
     */
    Bitmap m_bmp = null;
    int m_nProcWay = -1;
    int m_nJobType = -1;
    Handler m_handler = null;
    Context m_context = null;
    GPUImage m_gpuImage = null;
    String m_strBitmapFileName = "";
    static String TAG = EffectBitmapAsyncTask.class.getName();
    ProgressDialog m_progressDlg = null;
    boolean m_bImageLoad = false;

    /**
     * Works on a copy, so the caller's bitmap is left alone, and the task recycles the copy when
     * it finishes.
     */
    public EffectBitmapAsyncTask(Context context, Bitmap bmp, int nProcWay, int nJobType, Handler handler)
    {
        m_bmp = bmp.copy(bmp.getConfig(), false);
        m_bImageLoad = false;
        m_handler = handler;
        m_context = context;
        m_nProcWay = nProcWay;
        m_nJobType = nJobType;
        m_gpuImage = new GPUImage(m_context);
        m_gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

    }

    /**
     * The file is decoded only in doInBackground; for save jobs, this same path is overwritten
     * with the filtered JPEG.
     */
    public EffectBitmapAsyncTask(Context context, String strBitmapFileName, int nProcWay, int nJobType, Handler handler)
    {
        m_bmp = null;
        m_bImageLoad = false;
        m_handler = handler;
        m_context = context;
        m_nProcWay = nProcWay;
        m_nJobType = nJobType;
        m_strBitmapFileName = strBitmapFileName;
        m_gpuImage = new GPUImage(m_context);
        m_gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
    }

    /**
     * Runs on the UI thread before the work. The dialog is indeterminate and not cancelable, and
     * its text depends on whether this is a thumbnail job. Any failure to show it is only printed.
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        try
        {
            if (m_nJobType == XMBMConfig.JOB_THUMBNAIL)
                m_progressDlg = ProgressDialog.show(m_context, m_context.getResources().getText(R.string.APP_NAME), m_context.getResources().getText(R.string.MSG_IMG_CONVERT), true, false);
            else
                m_progressDlg = ProgressDialog.show(m_context, m_context.getResources().getText(R.string.APP_NAME), m_context.getResources().getText(R.string.MSG_IMG_SAVE), true, false);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected Bitmap doInBackground(Float...params)
    {
        Bitmap bmp = null;
        // Read before the try block, so execute() needs at least one non-null Float even for
        // sketch or grayscale, which ignore it.
        float fValue = params[0];
        try
        {
            if(m_bmp != null)
            {
                m_gpuImage.setImage(m_bmp);
            }
            else
            {
                // If decoding fails, no image is set on m_gpuImage for this run.
                Bitmap bm = BitmapFactory.decodeFile(m_strBitmapFileName);
                if(bm != null)
                    m_gpuImage.setImage(bm);
            }

            // Any process way other than these four sets no filter here.
            if (m_nProcWay == XMBMConfig.IP_WAY_BRIGHT)
            {
                GPUImageBrightnessFilter brightenssFilter = new GPUImageBrightnessFilter();
                brightenssFilter.setBrightness(fValue);
                m_gpuImage.setFilter(brightenssFilter);
            }
            else if (m_nProcWay == XMBMConfig.IP_WAY_CONTRAST)
            {
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                contrastFilter.setContrast(fValue);
                m_gpuImage.setFilter(contrastFilter);
            }
            else if (m_nProcWay == XMBMConfig.IP_WAY_BW)
            {
		        GPUImageSketchFilter sketchFilter = new GPUImageSketchFilter();
                m_gpuImage.setFilter(sketchFilter);
            }
            else if( m_nProcWay == XMBMConfig.IP_WAY_GRAY )
            {
                GPUImageGrayscaleFilter grayscaleFilter = new GPUImageGrayscaleFilter();
                m_gpuImage.setFilter(grayscaleFilter);
            }


            try
            {
                // A failure here leaves bmp null, and the save step below is then skipped.
                bmp = m_gpuImage.getBitmapWithFilterApplied();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            // Save jobs write JPEG at quality 100, then recycle both bitmaps and return null, so
            // only other job types pass a bitmap to onPostExecute.
            if (m_nJobType == XMBMConfig.JOB_FILESAVE && bmp != null)
            {
                FileOutputStream fos = new FileOutputStream(m_strBitmapFileName);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

                bmp.recycle();
                if(m_bmp != null)
                    m_bmp.recycle();
                m_bmp = null;
                bmp = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return bmp;
    }

    /**
     * Runs on the UI thread after doInBackground. The handler receives the result bitmap only for
     * thumbnail jobs and then owns it. The task's own source copy and GPU image are released
     * before the message is sent.
     */
    @Override
    protected void onPostExecute(Bitmap result)
    {
        super.onPostExecute(result);

        m_progressDlg.dismiss();
        m_progressDlg = null;

        Message msg = new Message();
        msg.what = m_nJobType;
        msg.arg1 = m_nProcWay;

        if (m_nJobType == XMBMConfig.JOB_THUMBNAIL)
            msg.obj = result;

        m_gpuImage.deleteImage();
        m_gpuImage = null;
        if(m_bmp != null)
        {
            m_bmp.recycle();
        }
        m_bmp = null;
        m_handler.sendMessage(msg);
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }
}
