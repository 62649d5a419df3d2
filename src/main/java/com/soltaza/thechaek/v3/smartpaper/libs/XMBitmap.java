/*
 * Static helpers for loading and processing bitmaps: downsampled decoding from a content URI, a
 * file path or a file stream, grayscale and two-level threshold conversion, a color dodge step on
 * one channel value, EXIF rotation lookup, rotating a file in place and saving JPEG files. The
 * decoders read the image bounds first and then decode with a power-of-two sample size, so large
 * images are not loaded at full resolution. The helpers share no state beyond the log tag, and
 * each call stands alone.
 */
package com.soltaza.thechaek.v3.smartpaper.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XMBitmap {
    public static String TAG = XMBitmap.class.getSimpleName();
    
    public static Bitmap getThumbnail(Context ctx, Uri uri, final int width, final int height) throws FileNotFoundException, IOException{
        
        InputStream input = ctx.getContentResolver().openInputStream(uri);
        
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        // This pass only fills outWidth and outHeight; it consumes the stream, which is why the
        // stream is closed and reopened before the real decode.
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        
        // -1 means the data could not be read as an image, so there is nothing to scale.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;
        
        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;
        
        // Both operands are ints, so the ratio is a whole-number quotient: a 3000-pixel long side
        // with height 800 gives 3, and a side no larger than height gives 1. height must be
        // nonzero, or the division throws.
        double ratio = (originalSize > height) ? (originalSize / height) : 1.0;
        
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Continuing that example, 3 becomes inSampleSize 2, so the decode yields about half the
        // original size.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = false;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        bitmapOptions.inPreferQualityOverSpeed = true;
    
        input = ctx.getContentResolver().openInputStream(uri);
        Bitmap bitmap, bitmap2;
        bitmap2 = BitmapFactory.decodeStream(input, null, bitmapOptions);
        // The sampled bitmap is then stretched to exactly width by height, without keeping the
        // aspect ratio.
        bitmap = Bitmap.createScaledBitmap(bitmap2, width, height, true);
        input.close();
        return bitmap;
    }
  
    private static int getPowerOfTwoForSampleRatio(double ratio){
        // highestOneBit gives the largest power of two not above the floored ratio, so 5.7 floors
        // to 5 and gives 4; ratios below 1 floor to 0 and are mapped to 1, meaning no sampling.
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if(k==0) return 1;
        else return k;
    }

    public static Bitmap createGrayscale(Bitmap src){

        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bmOut);
        final ColorMatrix ma = new ColorMatrix();
        // Saturation 0 turns each pixel into its gray value while keeping alpha; src is left
        // unchanged and the result is a new ARGB_8888 bitmap of the same size.
        ma.setSaturation(0f);
        final Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(ma));
        canvas.drawBitmap(src, 0f, 0f, paint);

        return bmOut;
    }
    
    public static Bitmap createBlackAndWhite(Bitmap src) {
        
        int nWidth = src.getWidth();
        int nHeight = src.getHeight();
        
        int[] nPixels = createBinaryImage(src);
        
        // Each pixel from createBinaryImage is either fully transparent 0x00000000 or opaque
        // white, both of which ARGB_4444 can hold.
        Bitmap bmpMonochrome = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_4444);

        bmpMonochrome.setPixels(nPixels, 0, nWidth, 0, 0 , nWidth, nHeight);

        return bmpMonochrome;

    }

    public static int[] createBinaryImage(Bitmap bmSrc) {
        
        long startTime = System.currentTimeMillis();
        
        int nWidth = bmSrc.getWidth();
        int nHeight = bmSrc.getHeight();
        
        int nImgSize = nWidth * nHeight;        
        int[] nPixels = new int[nImgSize];        
        bmSrc.getPixels(nPixels, 0, nWidth, 0, 0, nWidth, nHeight);

        long gLightness = 0;

        for(int i=0; i < nImgSize; i++) {            
            int c = nPixels[i];
            // Lightness here is the plain sum R+G+B, from 0 to 765, with alpha ignored; the pixel
            // array is reused to hold these sums.
            int lLightness = ((c & 0x00ff0000) >> 16) + ((c & 0x0000ff00) >> 8) + (c & 0x000000ff);
            nPixels[i] = lLightness;
            gLightness += lLightness;
        }        
        // The running sum is a long because width times height times 765 can pass the int range: a
        // 2000 by 2000 image can reach about 3.06 billion.
        gLightness /= nWidth * nHeight;
        // threshold is 5/6 of the average lightness
        gLightness = gLightness * 5 / 6;
        for(int i=0; i < nImgSize; i++) {            
            // With a mean of 600 the threshold is 500, so a pixel summing to 500 becomes
            // 0x00000000 and one at 501 becomes 0xffffffff.
            nPixels[i] = nPixels[i] <= gLightness ? 0x00000000 : 0xffffffff;
        }
        
        long endTime = System.currentTimeMillis();
        Log.d("ELAPSED: ", String.valueOf(endTime - startTime) + " ms");
        return nPixels;
    }
    public static int[] createBinaryImage2(Bitmap bmSrc) {
        
        long startTime = System.currentTimeMillis();
        
        int nWidth = bmSrc.getWidth();
        int nHeight = bmSrc.getHeight();
        
        int nImgSize = nWidth * nHeight;        
        int[] nPixels = new int[nImgSize];        
        bmSrc.getPixels(nPixels, 0, nWidth, 0, 0, nWidth, nHeight);

        int A, R, G, B, avg;
        
        for(int i=0; i < nImgSize; i++) {
            A = Color.alpha(nPixels[i]);
            R = Color.red(nPixels[i]);
            G = Color.green(nPixels[i]);
            B = Color.blue(nPixels[i]);
            
            // Weights the channels by luminance and truncates, so pure white gives 254 and pure
            // green 149; only values above 128 count as light.
            avg = (int)(0.2989 * R + 0.5870 * G + 0.1140 * B);    
            if (avg > 0x80) {
                // Entries are the single values 0xFF or 0x00, not the full ARGB colors that
                // createBinaryImage writes.
                nPixels[i] = 0xFF;
            }
            else {
                nPixels[i] = 0x00;
            }
        }
        
        long endTime = System.currentTimeMillis();
        Log.d("ELAPSED: ", String.valueOf(endTime - startTime) + " ms");
        return nPixels;
    }
    /**
     * colordodge
     *
     * @param nMask base image (pixel)
     * @param nImage overlay image (pixel)
     * @return ret
     */
    private static int colordodge(int nMask, int nImage) {
        
        float fResult = nImage;
        
        float fMask = nMask;
        
        // An overlay of 255 returns 255 directly, which avoids dividing by zero; otherwise the
        // result is mask*256/(255-overlay) capped at 255, so mask 50 with overlay 155 gives
        // 12800/100 = 128, and mask 100 gives 256, capped to 255.
        if (fResult != 255)
            fResult = Math.min(255, ((long)fMask << 8) / (255 - fResult));
        
        
        return (int)fResult;
    }
    
    /**
    * Decodes the bitmap scaled down by a power of two to keep memory use low.
    * 
    * @param strFileName
    *            Bitmap file path
    * @param nWidth
    *            Bitmap new width
    * @param nHeight
    *            Bitmap new height
    * 
    * @return Bitmap scaled to the new dimensions or the original Bitmap if it
    *         has no larger dimensions
    */
    public static Bitmap getBitmap(String strFileName, int nWidth, int nHeight) {
   
        Bitmap bm = null;
        
        try {            
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode reads the stored size without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strFileName, o);
   
            // The new size we want to scale to
            final int REQUIRED_WIDTH = nWidth;
            final int REQUIRED_HEIGHT = nHeight;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            
            try {
                while (true) {
                    // Doubles the scale while one more halving still leaves both sides at least
                    // the requested size: 4000x3000 asked at 1000x700 goes to 2, then 4, and stops
                    // because 500 is below 1000, giving about 1000x750 rather than exactly the
                    // requested size.
                    if (o.outWidth / scale / 2 >= REQUIRED_WIDTH && o.outHeight / scale / 2 >= REQUIRED_HEIGHT)
                        scale *= 2;
                    else 
                        break;
                }
                } catch (Exception ex) { Log.d(TAG, "EX0: " + ex.getMessage()); }
   
            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            
            o2.inSampleSize = scale;
            o2.inDither = true;
            o2.inPurgeable = true;
            // Gives the decoder a 32 KB scratch buffer.
            o2.inTempStorage = new byte[32 * 1024];
            
            try {
                bm = BitmapFactory.decodeFile(strFileName, o2);
            } catch (Exception ex) { Log.d(TAG, "EX1: " + ex.getMessage()); }
            
            // When the sampled decode yields null, it waits 100 ms and tries once more at full
            // size with default options; a second failure returns null.
            if (bm == null) {
                Thread.sleep(100);
                bm = BitmapFactory.decodeFile(strFileName);
            }

        } catch (Exception ex) { Log.d(TAG, "EX1: " + ex.getMessage()); }
        
        return bm;
    }
   
    /**
     * Decodes the bitmap scaled down by a power of two to keep memory use low.
     * 
     * @param is
     *            Stream of the bitmap file
     * @param nWidth
     *            Bitmap new width
     * @param nHeight
     *            Bitmap new height
     * 
     * @return Bitmap scaled to the new dimensions or the original Bitmap if it
     *         has no larger dimensions
     */
     public static Bitmap getBitmap(FileInputStream is, int nWidth, int nHeight) {

         Bitmap bm = null;
         
         try {            
             // Decode image size
             is.getChannel().position(0);
             BitmapFactory.Options o = new BitmapFactory.Options();
             o.inJustDecodeBounds = true;
             BitmapFactory.decodeStream(is, null, o);
             is.getChannel().position(0);


             // The new size we want to scale to
             final int REQUIRED_WIDTH = nWidth;
             final int REQUIRED_HEIGHT = nHeight;


             // Find the correct scale value. It should be the power of 2.
             int scale = 1;
            
            try {
                while (true) {
                    if (o.outWidth / scale / 2 >= REQUIRED_WIDTH && o.outHeight / scale / 2 >= REQUIRED_HEIGHT)
                        scale *= 2;
                    else 
                        break;
                }
                } catch (Exception ex) { Log.d(TAG, "EX0: " + ex.getMessage()); }
   
            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            
            o2.inSampleSize = scale;
            o2.inDither = true;
            o2.inPurgeable = true;
            o2.inTempStorage = new byte[32 * 1024];
            
            try {
                bm = BitmapFactory.decodeStream(is, null, o2);
            } catch (Exception ex) { Log.d(TAG, "EX1: " + ex.getMessage());
            }
            
            // As in the path version, a null decode is followed by one retry after 100 ms, here
            // reading from the stream's current position with default options.
            if (bm == null) {
                Thread.sleep(100);
                bm = BitmapFactory.decodeStream(is);
            }
        } catch (Exception ex) { Log.d(TAG, "EX2: " + ex.getMessage()); }
        
        return bm;
    }
     public static int GetExifOrientation(String filepath) 
     {  
         int degree = 0;
         ExifInterface exif = null;  

         try 
         {  
             exif = new ExifInterface(filepath);  
         } 
         catch (IOException ex) 
         {  
             Log.e("TAG", "cannot read exif");  
             ex.printStackTrace();  
         }

         if (exif != null) 
         {  
             // -1 stands for a missing tag; both that case and an unreadable file leave the result
             // at 0.
             int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);  
             if (orientation != -1) 
             {  
                 // We only recognize a subset of orientation tag values.  
                 switch(orientation) 
                 {  
                     case ExifInterface.ORIENTATION_ROTATE_90: { degree = 90; break; }
                     case ExifInterface.ORIENTATION_ROTATE_180: { degree = 180; break; }  
                     case ExifInterface.ORIENTATION_ROTATE_270: { degree = 270; break; }  
                     // Other values, such as normal or the mirrored orientations, give 0.
                     default: break;  
                 }  
             }
         }

         return degree;
     }

      public static void SetRotatedBitmap(String strFilePath)
      {
          // The angle is fixed at 90, so every call turns the image a quarter turn clockwise and
          // the check below always passes.
          int degrees = 90;
          Matrix m = new Matrix();
          
          if (degrees != 0)
          {
              
              // The whole file is decoded at full size; if it cannot be decoded, the null bitmap
              // throws inside the try below and the file is left untouched.
              Bitmap bitmap = BitmapFactory.decodeFile(strFilePath);

              m.setRotate(degrees);
              try {
                  Bitmap b2 = Bitmap.createBitmap(bitmap, 
                          0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                  // createBitmap can return the same instance, so the source is recycled only when
                  // a new bitmap was made.
                  if (bitmap != b2) {
                      bitmap.recycle();
                      bitmap = b2;
                  }

                  // Overwrites the original path with JPEG data at quality 100, whatever the
                  // file's earlier format was.
                  FileOutputStream out = new FileOutputStream(strFilePath);
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                  out.close();
              } catch (Exception e) {
                  Log.e("TAG", String.valueOf(e.getMessage()));
              }

              
          }
      }

     public static void saveBitmap(Bitmap bmp, String strSavePath)
      {
          OutputStream out = null;
          
          File fileCacheItem = new File(strSavePath); 
          try 
          {
              try 
              { 
                  // Parent folders are created only when the file is missing; an existing file is
                  // reused and truncated by the FileOutputStream.
                  if (!fileCacheItem.exists())  
                      fileCacheItem.getParentFile().mkdirs();  
                  
                  fileCacheItem.createNewFile();
                  out = new FileOutputStream(fileCacheItem);
                  bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
              }
              catch (Exception e)
              { 
                  e.printStackTrace();
              }
              finally
              { 
                  try
                  { 
                      // Close runs even when compression fails, and errors from close are only
                      // printed.
                      if (out != null)
                          out.close();
                  } 
                  catch (IOException e)
                  {
                      e.printStackTrace();
                  }
              } 
          }
          finally { }
      }
}
