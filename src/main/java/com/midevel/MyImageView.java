/*
 * Shows an image named by URL, looking first in an ImageCache, then in a bitmap file saved under
 * the URL's MD5, and otherwise downloading it on an AsyncTask. The task downsamples the image,
 * rotates it, saves it under the MD5 name, optionally adds a faded mirrored reflection when flag
 * is set, and puts the result in the cache. onPostExecute shows the result only if the view still
 * holds that URL. Repeated requests for the current URL count as failures and stop the downloading
 * after a few. Bitmaps reach the screen only while FrameActivity.moveFrameLayout is at left 0.
 */
package com.midevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;

import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.common.ImageCache;
import com.common.MD5Utils;
import com.prinorel.FrameActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

public class MyImageView extends ImageView {

	private static final String tag = "MyImageView";
	ImageCache mimageCache;
	private String mUrl;
	private Integer mDefaultImage;
	/**
	 * Once more than this many repeat requests for the same URL arrive, a request tries only the
	 * cache and disk and starts no download.
	 */
	private static int MAX_FAILURES = 3;
	/**
	 * Counts requests made with the URL already in mUrl; it is reset to 0 by a new URL or by
	 * finding a bitmap.
	 */
	private int mFailure;
	private int mPosition;
	private String mCurrentlyGrabbedUrl;
	private ListView mListView;
    private boolean flag = false;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public MyImageView(Context context) {
		super(context);
        // Added to the computed inSampleSize by DownloadTask. This constructor sets 5; the others
        // leave the int default of 0 until the three-argument setImageUrl sets it.
        mSample = 5;
	}
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Works like the two-argument overload but first stores sample, which a download started by
	 * this call adds to its sample size.
	 */
	public void setImageUrl(String url, ImageCache icCache, int sample)
	{
		if(icCache == null)
		{
			Log.e(tag, "icCache == null+++url = " + url);
			return;
		}
        mSample = sample;
		// Only the first cache given is kept for writes; later calls read through icCache but put
		// bitmaps into mimageCache.
		if(mimageCache == null)
		{
			mimageCache = icCache;
		}
		
		if(url == null)
		{
			return;
		}
		else if(mUrl != null && mUrl.equals(url))
		{
			// A repeat of the current URL raises mFailure. Repeats 1 to 3 still fall through to a
			// normal lookup and may download again; the fourth gives 4 > 3 and takes the branch
			// below.
			this.mFailure++;
			
			if(mFailure > MAX_FAILURES)
			{
				Log.i(tag, "mFailure > MAX_FAILURES==" + url);
				if(icCache.isCached(url)){
					mFailure = 0;
					setImageBitmap(icCache.get(url));
				}
				else {
					Bitmap tempBmp = GlobalUtils.getBitmap(MD5Utils.getMD5Str(mUrl));
					if(tempBmp != null)
					{
						mFailure = 0;
						mimageCache.put(mUrl, tempBmp);
						setImageBitmap(tempBmp);
					}
				}
				// Returns without downloading even when nothing is found, so mFailure keeps
				// growing on further repeats.
				return;
			}
		}
		else
		{
			mUrl = url;
			mFailure = 0;
		}
		
		// Check to see if the image is cached
			if(icCache.isCached(url)){
				mFailure = 0;
				setImageBitmap(icCache.get(url));
			}
			else
			{
				try
				{
					// The disk copy uses the same MD5 name that DownloadTask saves under, so a
					// finished download is found here next time.
					Bitmap tempBmp = GlobalUtils.getBitmap(MD5Utils.getMD5Str(mUrl));
					if(tempBmp != null)
					{
						mimageCache.put(mUrl, tempBmp);
						setImageBitmap(tempBmp);
					}
					else
					{					
						// If the executor refuses the task, the exception is caught and the view
						// keeps what it already shows.
						new DownloadTask().execute(url);
					}
				}
				catch (RejectedExecutionException e)
				{
					Log.e(tag, "new DownloadTask().execute catch exception!!");
				}
			}
	}


	/**
	 * Same lookup without touching mSample; onPostExecute uses this overload to retry.
	 */
	public void setImageUrl(String url, ImageCache icCache)
	{
		if(icCache == null)
		{
			Log.e(tag, "icCache == null+++url = " + url);
			return;
		}
		if(mimageCache == null)
		{
			mimageCache = icCache;
		}
		
		if(url == null)
		{
			return;
		}
		else if(mUrl != null && mUrl.equals(url))
		{
			this.mFailure++;
			
			if(mFailure > MAX_FAILURES)
			{
				Log.i(tag, "mFailure > MAX_FAILURES==" + url);
				if(icCache.isCached(url)){
					mFailure = 0;
					setImageBitmap(icCache.get(url));
				}
				else {
					Bitmap tempBmp = GlobalUtils.getBitmap(MD5Utils.getMD5Str(mUrl));
					if(tempBmp != null)
					{
						mFailure = 0;
						mimageCache.put(mUrl, tempBmp);
						setImageBitmap(tempBmp);
					}
				}
				return;
			}
		}
		else
		{
			mUrl = url;
			mFailure = 0;
		}
		
		// Check to see if the image is cached
			if(icCache.isCached(url)){
				mFailure = 0;
				setImageBitmap(icCache.get(url));
			}
			else
			{
				try
				{
					Bitmap tempBmp = GlobalUtils.getBitmap(MD5Utils.getMD5Str(mUrl));
					if(tempBmp != null)
					{
						mimageCache.put(mUrl, tempBmp);
						setImageBitmap(tempBmp);
					}
					else
					{					
						new DownloadTask().execute(url);
					}
				}
				catch (RejectedExecutionException e)
				{
					Log.e(tag, "new DownloadTask().execute catch exception!!");
				}
			}
	}
	/**
	 * While moveFrameLayout is away from left 0 the bitmap is dropped, not kept, so a later
	 * setImageUrl has to supply it again.
	 */
	@Override
	public void setImageBitmap(Bitmap bm){
		if(FrameActivity.moveFrameLayout.getLeft() == 0)
			super.setImageBitmap(bm);
	}
	
	public void setDefaultImage(Integer resid){
		mDefaultImage = resid;
	}
	
	private void loadDefaultImage()
	{
		if(mDefaultImage != null)
		{
			setImageResource(mDefaultImage);
		}
	}
	
	/**
	 * Recycles only a non-null, not yet recycled bitmap, so calling it twice on one bitmap does
	 * nothing the second time.
	 */
	private void destroyBitmap(Bitmap bm)
	{
		if (bm != null && !bm.isRecycled())
		  bm.recycle();
	}

    int mSample;
    /**
     * Each execute downloads one URL. doInBackground returns that URL so that onPostExecute, on
     * the UI thread, can compare it with mUrl.
     */
    class DownloadTask extends AsyncTask<String, Void, String> {

		private String mTaskUrl;

		@Override
		public void onPreExecute() {
			// Shows the default resource, if one was set, while the download runs.
			loadDefaultImage();
			super.onPreExecute();
		}
		@Override
		public String doInBackground(String... params) {
			mTaskUrl = params[0];
			InputStream is = null;
			
			try {
				URL url = new URL(mTaskUrl);
				
				try {

					is = url.openStream();
					BitmapFactory.Options opts = new BitmapFactory.Options(); 
				    // With inJustDecodeBounds, the first decode only fills outWidth and outHeight;
				    // bmp stays null.
				    opts.inJustDecodeBounds = true;
			         
					Bitmap bmp = null;

					byte[] data = null;
					try
					{
						if(is != null)				
							data = readStream(is);
						
						if(data != null)
							bmp = BitmapFactory.decodeByteArray(data, 0, data.length,opts);
					}
					catch(Exception e2)
					{
						e2.printStackTrace();
					}
					int picWidth = opts.outWidth;
					int picHeight = opts.outHeight; 
					opts.inSampleSize = 1; 

					// The longer side is divided by half the matching screen side, and mSample is
					// added. For example, a 2000x1500 image on a 720-wide screen gives 2000/360 =
					// 5 in integer division, plus 5 = 10.
					if(picWidth > picHeight)
					{
						opts.inSampleSize = picWidth / (GlobalParams.g_ScreenWidth / 2) + mSample;
					}
					else
					{
						opts.inSampleSize = picHeight / (GlobalParams.g_ScreenHeight / 2) + mSample; 
					}
					opts.inJustDecodeBounds = false;
					
					if(data != null)
					{
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts );
					int ori = 0;
					// The raw bytes go to a temporary file so that readPictureDegree can read them
					// from a path; the rotation it returns is applied below, and the file is
					// deleted either way.
					String strTemp = GlobalUtils.saveData(data, MD5Utils.getMD5Str(mTaskUrl) + "temp", false);
					if(strTemp != null)	
						ori = GlobalUtils.readPictureDegree(strTemp);
					GlobalUtils.deleteData(MD5Utils.getMD5Str(mTaskUrl) + "temp");
					if(ori != 0 && bmp != null)	// 解不出图时不转
					{
						Matrix m = new Matrix();
						m.setRotate(ori);
	
							Bitmap bmpTemp = bmp;
	
						// The rotated bitmap is a new copy, so the unrotated one is recycled after
						// it.
						bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
						destroyBitmap(bmpTemp);
					}
					// Saved at quality 80 without any reflection; a later load from disk therefore
					// puts this plain bitmap into the cache.
					GlobalUtils.saveBitmap(bmp,MD5Utils.getMD5Str(mTaskUrl),80);
					}
					try
					{
						if (bmp != null) {
                            // The bottom sixth is flipped vertically and drawn under a 3-pixel
                            // strip below the image. For a 600-pixel-tall image, rows 500 to 599
                            // are mirrored, the canvas is 700 tall, the strip covers 600 to 603,
                            // and the reflection starts at 603.
                            if(MyImageView.this.flag){
                                int width = bmp.getWidth();
                                int height = bmp.getHeight();

                                Matrix matrix = new Matrix();
                                matrix.preScale(1, -1);
                                Bitmap reflectionImage = Bitmap.createBitmap(bmp, 0, height * 5 / 6, width, height / 6, matrix, false);
                                Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 6), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmapWithReflection);
                                canvas.drawBitmap(bmp, 0, 0, null);
                                Paint deafaultPaint = new Paint();
                                // A new Paint draws opaque black, so this fills the separating
                                // strip.
                                canvas.drawRect(0,height,width,height + 3,deafaultPaint);
                                canvas.drawBitmap(reflectionImage, 0, height + 3, null);
                                Paint paint = new Paint();
                                // The gradient runs from alpha 0x70 down to 0. Under DST_IN only
                                // its alpha scales the pixels already drawn, so the strip and
                                // reflection fade from partly visible to transparent.
                                LinearGradient shader = new LinearGradient(0, bmp.getHeight(), 0,bitmapWithReflection.getHeight() +3, 0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
                                paint.setShader(shader);
                                // Set the Transfer mode to be porter duff and destination in
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                                // Draw a rectangle using the paint with our linear gradient

                                canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 3, paint);
                                // The cache holds the composite, so the flipped slice and the
                                // original can be recycled.
                                mimageCache.put(mTaskUrl, bitmapWithReflection);
                                destroyBitmap(reflectionImage);
                                destroyBitmap(bmp);
                            }
                            else
                                mimageCache.put(mTaskUrl, bmp);
						} else {
							Log.e(tag, "bmp == null ----- mTaskUrl=" + mTaskUrl);
						}
					}
					catch(NullPointerException e)
					{
						Log.e(tag, "NullPointerException ----- mTaskUrl=" + mTaskUrl);
					}

				} catch (IOException e1) {
					Log.e(tag, "IOException1 ----- mTaskUrl=" + mTaskUrl);
				}
				finally
				{
					try {
						if(is != null)		
							is.close();
					} catch (IOException e) {
						Log.e(tag, "IOException2 ----- mTaskUrl=" + mTaskUrl);
					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.e(tag, "MalformedURLException ----- mTaskUrl=" + mTaskUrl);
			} catch (OutOfMemoryError e3){
				e3.printStackTrace();
				Log.e(tag, "OutOfMemoryError ----- mTaskUrl=" + mTaskUrl);
			}
			return mTaskUrl;
		}

		@Override
		public void onPostExecute(String url) 
		{
			super.onPostExecute(url);
			// A result for a URL the view no longer wants stays only in the cache. When nothing
			// was cached, the retry counts as a repeat of mUrl, so retries stop once mFailure
			// passes 3.
			if (mTaskUrl.equals(mUrl))
			{
				Bitmap retBmp = mimageCache.get(url);
				if(retBmp == null)
				{
					Log.e(tag, "onPostExecute Load again!!----- mTaskUrl=" + mTaskUrl);
					setImageUrl(url,mimageCache);
				}
				else
					setImageBitmap(retBmp);
			}
		}
		 
	 }
	 
	 /**
	  * Initial sizes up to 8 are rounded up to a power of two, for example 5 becomes 8 and 3
	  * becomes 4. Larger sizes are rounded up to a multiple of 8, for example 13 becomes 16.
	  */
	 public int computeSampleSize(BitmapFactory.Options options,
			 int minSideLength, int maxNumOfPixels) {
		 int initialSize = computeInitialSampleSize(options, minSideLength,
		 maxNumOfPixels);

		 int roundedSize;
		 if (initialSize <= 8) {
		 roundedSize = 1;
		 while (roundedSize < initialSize) {
		roundedSize <<= 1;
		 }
		 } else {
		 roundedSize = (initialSize + 7) / 8 * 8;
		 }
		 return roundedSize;
	 }

	 /**
	  * A value of -1 means no limit. For a 4000x3000 image with a budget of 1,000,000 pixels,
	  * lowerBound is ceil(sqrt(12)) = 4. With minSideLength 500, upperBound is min(8, 6) = 6,
	  * which is returned because 6 >= 4.
	  */
	 private int computeInitialSampleSize(BitmapFactory.Options options,
			 int minSideLength, int maxNumOfPixels) {
		 double w = options.outWidth;
		 double h = options.outHeight;

		 int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
		 .sqrt(w * h / maxNumOfPixels));
		 int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
		 .floor(w / minSideLength), Math.floor(h / minSideLength));

		 if (upperBound < lowerBound) {
		 return lowerBound;
		 }

		 if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
		 return 1;
		 } else if (minSideLength == -1) {
		 return lowerBound;
		 } else {
		 return upperBound;
		 }
	 }
	 
	 /**
	  * Reads the whole stream into memory in 1 KB chunks and closes the input; the caller closes
	  * it again in its finally block.
	  */
	 private byte[] readStream(InputStream inStream) throws Exception{  
		    ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
		    byte[] buffer = new byte[1024];  
		    int len = -1;  
		    while( (len=inStream.read(buffer)) != -1){  
		        outStream.write(buffer, 0, len);  
		    }  
		    outStream.close();  
		    inStream.close();  
		    return outStream.toByteArray();  
		}  
	 
}
