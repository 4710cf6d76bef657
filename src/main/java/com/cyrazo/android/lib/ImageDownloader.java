/*
 * Loads remote images into ImageViews, backed by a disk cache of JPEG files in the app's private
 * storage named from a prefix and the URL. download tags the view with the URL, cancels an
 * in-flight task for a different URL, puts a gray DownloadedDrawable placeholder that points back
 * at the new task, and starts a BitmapDownloaderTask. That task reads the disk cache first and
 * falls back to HTTP, then saves the result and binds it only if it is still the view's current
 * task and the URL still matches the tag. downloadWithGlide is a separate path that leaves tags
 * and placeholders untouched, and cleanUpDiskCache removes cached files not read or written for
 * over seven days.
 */
package com.cyrazo.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyrazo.android.data.rest.RestUtils;
import com.cyrazo.android.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Utility class to handle downloading and caching of bitmaps offline
 *
 */
public class ImageDownloader {

    private static final String LOG_TAG = "ImageDownloader";

    private Context mContext;

    private String mCacheFilePrefix;

    public ImageDownloader(Context context, String cacheFilePrefix) {
        this.mContext = context;
        this.mCacheFilePrefix = cacheFilePrefix;
    }

    /**
     * The view's tag holds the last URL requested for it; spinnerView, if given, is shown in place
     * of the image while loading, and scaleTypeCenterCrop makes the loaded bitmap use CENTER_CROP.
     */
    public void download(String url, ImageView imageView, View spinnerView, boolean scaleTypeCenterCrop) {

        final String tag = (String) imageView.getTag();

        // do not download/set the image if its already set
        if (url != null && url.equals(tag)) {
            imageView.setVisibility(View.VISIBLE);
            if (spinnerView != null) {
                spinnerView.setVisibility(View.GONE);
            }
            return;
        }

        // The tag is set before the task starts so onPostExecute can tell whether the view was
        // re-bound to another URL meanwhile.
        imageView.setTag(url);

        // False means the same URL is already downloading for this view, so no second task is
        // started and the existing placeholder stays.
        if (cancelPotentialDownload(url, imageView)) {
            BitmapDownloaderTask task = null;
            if(scaleTypeCenterCrop){
                // Landscape-only is false on both paths, so the scale type, when given, is applied
                // to every loaded bitmap.
                task = new BitmapDownloaderTask(imageView, spinnerView, ScaleType.CENTER_CROP,false);
            } else{
                task = new BitmapDownloaderTask(imageView, spinnerView, null, false);
            }
            DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
            imageView.setImageDrawable(downloadedDrawable);
            if (spinnerView != null) {
                imageView.setVisibility(View.GONE);
                spinnerView.setVisibility(View.VISIBLE);
            }
            else {
            	// set height equal to default size
            	imageView.setAdjustViewBounds(false);
            	// Without a spinner the gray placeholder stays visible, held at a minimum height
            	// of 156 pixels until the bitmap arrives.
            	imageView.setMinimumHeight(156);
            }
            task.execute(url);
        }
    }

    /**
     * Loads the specified image using the glide library and binds it to the provided
     * ImageView, using the image's intrinsic size as the view's minimum size.
     * 
     * @param url The image URL
     * @param innerImageView The ImageView to bind the downloaded image to
     */
    public void downloadWithGlide(final String url, final ImageView innerImageView) {

        // DiskCacheStrategy.ALL lets Glide cache both the source and the transformed image; this
        // path does not share the file cache used by download.
        Glide.with(innerImageView.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                int width = resource.getIntrinsicWidth();
                int height = resource.getIntrinsicHeight();

                innerImageView.setImageDrawable(resource);
                innerImageView.setMinimumHeight(height);
                innerImageView.setMinimumWidth(width);
            }
        });
    }

    /**
     * Retrieves the downloaded bitmap from disk for the provided URL. 
     * If no bitmap is found null is returned.
     * 
     * @param url URL
     * @return the bitmap if found, null otherwise
     */
    private Bitmap getBitmapFromDisk(String url) {
        String fileName = this.mCacheFilePrefix+"_"+url.replaceAll("/", "-");
        File file = mContext.getFileStreamPath(fileName);
        if (file != null && file.exists()) {
            Bitmap bitmap = null;
            // touch the file
            file.setLastModified(new Date().getTime());
            try {
                // Throwable also catches OutOfMemoryError; the bitmap then stays null and the
                // caller falls back to a network download.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (Throwable e) {
                System.gc();
                LogUtils.log(LOG_TAG, e.getMessage(), e);
            }
            return bitmap;
        }
        return null;
    }

    private void saveBitmapToDisk(String url, Bitmap bitmap) {
        if (bitmap != null) {
            String fileName = this.mCacheFilePrefix+"_"+url.replaceAll("/", "-");
            File file = mContext.getFileStreamPath(fileName);
            // An existing cache file is never overwritten, so the first saved copy for a URL is
            // kept.
            if (file == null || !file.exists()) {
                FileOutputStream fos = null;
                try {
                    fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                    // Every image is re-encoded as JPEG at quality 85, so any transparency is lost
                    // in the cached copy.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                } catch (FileNotFoundException e) {
                    LogUtils.log(LOG_TAG, "Error saving image cache to file", e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException ioe) {
                            LogUtils.log(LOG_TAG, "Error clossing file stream", ioe);
                        }
                    }
                }
            }
        }
    }

    public void cleanUpDiskCache() {
        String[] files = mContext.fileList();
        File file;
        // 604800000 ms is 7 × 24 × 60 × 60 × 1000.
        long length = 604800000; // 7 days
        for (String filename : files) {
            // Only a prefix match is checked, so any private file whose name starts with the
            // prefix is subject to deletion.
            if (filename.startsWith(this.mCacheFilePrefix)) {
                file = mContext.getFileStreamPath(filename);
                long now = new Date().getTime();
                if ((now - file.lastModified()) > length) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Returns true when a new download should start: no task is attached, or the attached task has
     * a different or not-yet-known URL and has just been cancelled.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.mUrl;
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            }
            else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * Only a DownloadedDrawable placeholder carries a task; once a bitmap is set, or the weak
     * reference has been cleared, this returns null.
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    private Bitmap downloadBitmap(String url) {
        CloseableHttpClient client = RestUtils.getDefaultHttpClient();
        // Only spaces are percent-encoded; other characters are sent unchanged.
        url = url.replace(" ", "%20");
        final HttpGetHC4 getRequest = new HttpGetHC4(url);
        try {
            CloseableHttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 is logged and yields null without reading the body.
            if (statusCode != HttpStatus.SC_OK) {
                LogUtils.w(mContext,LOG_TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    // The wrapper makes skips complete fully, which the decoder relies on when
                    // reading from a network stream.
                    return BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
                } catch (OutOfMemoryError e) {
                    System.gc();
                    LogUtils.log(LOG_TAG, e.getMessage(), e);
                    return null;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // The stream is closed and the entity consumed whether decoding succeeded,
                    // failed or ran out of memory.
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            getRequest.abort();
            LogUtils.w(mContext, LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
        } catch (IllegalStateException e) {
            getRequest.abort();
            LogUtils.w(mContext, LOG_TAG, "Incorrect URL: " + url);
        } catch (Exception e) {
            getRequest.abort();
            LogUtils.w(mContext, LOG_TAG, "Error while retrieving bitmap from " + url, e);
        } finally {
            if ((getRequest != null)) {
                // The connection is released on every path, including the early return for a
                // non-200 status.
                getRequest.releaseConnection();
            }
        }
        return null;
    }

    /*
     * An InputStream that skips the exact number of bytes provided, unless it
     * reaches EOF.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            // The underlying skip may return 0 before the end; reading one byte then tells a stall
            // from EOF. For n = 10, skips of 4 and then 0 followed by a successful read give a
            // total of 5 and the loop continues.
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int bytesRead = read();
                    if (bytesRead < 0) {
                        break; // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * Views are held through weak references so a pending download does not keep a discarded view
     * alive.
     */
    private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private String mUrl;
        private final WeakReference<ImageView> mImageViewReference;
        private final WeakReference<View> mSpinnerViewReference;
        private final ScaleType mScaleType;
        /**
         * When true, the scale type is applied only to bitmaps wider than they are tall.
         */
        private final boolean mScaleTypeLandscapeOnly;

        public BitmapDownloaderTask(ImageView imageView, View spinnerView, ScaleType scaleType, boolean scaleTypeLandscapeOnly) {
            mImageViewReference = new WeakReference<ImageView>(imageView);
            mSpinnerViewReference = new WeakReference<View>(spinnerView);
            mScaleType = scaleType;
            mScaleTypeLandscapeOnly = scaleTypeLandscapeOnly;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // mUrl stays null until this runs, so a repeat request for the same URL made before
            // the task starts cancels it and starts a new one.
            mUrl = params[0];
            Bitmap bitmap = getBitmapFromDisk(mUrl);
            if (bitmap == null) {
                bitmap = downloadBitmap(mUrl);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) { // set bitmap to its
            // imageView
            if (isCancelled()) {
                bitmap = null;
            }

            final ImageView imageView = mImageViewReference.get();
            if (imageView != null) {
                // Saving happens before the ownership check, so a superseded task still fills the
                // cache; a null bitmap is ignored by saveBitmapToDisk.
                saveBitmapToDisk(mUrl, bitmap);
                BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
                // Change bitmap only if this process is still associated to
                // this imageView
                if (this == bitmapDownloaderTask) {
                    // Comparing against the task behind the view's current placeholder means only
                    // the most recently started task binds, whatever order downloads finish in.
                    final View spinnerView = mSpinnerViewReference.get();
                    if (spinnerView != null) {
                        spinnerView.setVisibility(View.GONE);
                    }
                    // A later download call may have changed the tag to another URL, in which case
                    // this result is not shown.
                    if(mUrl.equals(imageView.getTag())){

                        imageView.setAdjustViewBounds(true);
                        imageView.setImageBitmap(bitmap);
                        if (bitmap == null) {
                            // no image was loaded, so the same URL may be requested again
                            imageView.setTag(null);
                        }
                        imageView.setVisibility(View.VISIBLE);
                        if (mScaleType != null && bitmap != null) {
                            // in landscape-only mode, portrait and square images keep their scale type
                            if (bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0
                                    || bitmap.getHeight() < bitmap.getWidth() || !mScaleTypeLandscapeOnly) {
                                imageView.setScaleType(mScaleType);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A fake Drawable that will be attached to the imageView while the
     * download is in progress.
     * <p>
     * Contains a reference to the actual download task, so that a download task
     * can be stopped if a new binding is required, and makes sure that only the
     * last started download process can bind its result, independently of the
     * download finish order.
     * </p>
     */
    static class DownloadedDrawable extends ColorDrawable {
        /**
         * Once the task is collected, getBitmapDownloaderTask returns null and the view is treated
         * as having no pending download.
         */
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            super(Color.GRAY);
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

}
