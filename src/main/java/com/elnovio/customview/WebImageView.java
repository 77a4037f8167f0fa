/*
 * An ImageView that loads its picture from a network URL, a local URI or path, a video thumbnail,
 * or a "|"-separated list of avatar URLs combined into one image. Each load records its key in
 * currentUrl and checks the shared BitmapCache, which is keyed by the DomainReplacer-rewritten URL
 * and reused only when the stored size equals maxBitmapSize. While it waits, it shows defaultResId
 * and starts a network request or a background thread. The helper callbacks and runnables compare
 * their URL with currentUrl before displaying, so a stale result does not replace a newer one.
 * Every displayed bitmap goes through setImageBitmap, which applies the configured corner, circle,
 * transform, blur, long-image and resize options.
 */
package com.elnovio.customview;

import imageloader.BitmapCache;
import imageloader.CaptchaImageRequest;

import logging.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnovio.basic.DomainReplacer;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.PrefsStore;
import app.util.ScreenUtil;
import app.util.StringUtils;
import util.UiUtils;
import util.UrlParamParser;

public class WebImageView extends ImageView {

    /**
     * Called from setImageBitmap with the final transformed bitmap just before it is set; it is
     * skipped when blur is on.
     */
    public interface BitmapSetDelegate {
        public void onBitmapSet(WebImageView view, Bitmap bitmap);
    }

    // default image
    protected int defaultResId = 0;

    /**
     * Fixed corner radius in pixels; when positive it takes precedence over cornerRatio in
     * setImageBitmap.
     */
    private int cornerRadius;
    /**
     * Corner radius as a fraction of the bitmap's shorter side; 0.5 together with circleCrop gives
     * a full circle.
     */
    private float cornerRatio = 0;
    private boolean circleCrop = false;
    private boolean transformEnabled;
    /**
     * A non-zero value is passed to UiUtils.transformBitmap, but only when neither corner setting
     * is positive.
     */
    private int transformMode;
    private BitmapSetDelegate bitmapSetDelegate;
    /**
     * When positive, setImageBitmap blurs and shows the bitmap and skips the delegate, the
     * long-image matrix and the resize steps.
     */
    private int blurRadius;
    public boolean scaleEnabled = false;
    /**
     * Bound for decoded and downloaded bitmaps, where 0 means unset and the first load fills it
     * from the screen size. It is also stored with each cache entry, so a bitmap cached at another
     * size is fetched again.
     */
    protected int maxBitmapSize = 0;
    /** A tall image (long screenshot): shown from its top at the view's width instead of cropped around its middle. */
    public boolean longImage = false;
	private boolean resizeToBitmap = false;
	/**
	 * 0 keeps the view's width and derives the height; any other value uses fixedWidth for
	 * landscape bitmaps and keeps the height for the rest.
	 */
	private int resizeMode = 0;
	private int fixedWidth = 0;

    /**
     * The network request started by loadUrl; it is cancelled when a newer loadUrl begins and
     * cleared by UrlLoadCallback.
     */
    CaptchaImageRequest pendingRequest;
    /**
     * Key of the image the view should show now; background results carrying any other key are
     * discarded.
     */
    protected String currentUrl;

	public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	  /** 动态调整视图的大小，以便完全适应斌图
     */
    private void adjustSizeToRatio(final int w, final int h) {
		int layoutWidth = getWidth();
		if(layoutWidth <= 0)
			layoutWidth =  getLayoutParams().width;
		
		// The new size keeps the bitmap's w:h ratio. For example, with resizeMode 0, a view 600 px
		// wide and a 400x300 bitmap give a height of 600*300/400 = 450, using integer division.
		Runnable action = new Runnable() {
			@Override
			public void run() {
				int height;
				int width;
				if(resizeMode==0)
				{
					width = getWidth();
					if (width <= 0)
						width = getLayoutParams().width;
					height = width * h / w;
				}
				else if(Math.abs(w/(float)h) > 1) {
					width = fixedWidth;
					height = width * h / w;
				}
				else {
					height = getHeight();
					if(height <= 0)
						height = getLayoutParams().width;
					width = height * w / h;
				}
				Logger.log("image resize %s h %s", width, height);
				// The cast requires the parent to supply MarginLayoutParams or a subclass;
				// otherwise it throws ClassCastException.
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
				lp.width = width;
				lp.height = height;
				setLayoutParams(lp);
			}
    	};
		// 如果view尚未绘制，就后调整宽高，否则直接调整宽高
		if(layoutWidth <= 0)
			UiUtils.runDelayed(action, 100);
		else
			action.run();
    }
	
    /**
     * Runs on the background thread started by loadThumbnail. It returns null when no thumbnail
     * can be made, and scales the thumbnail down to maxBitmapSize when either side is larger.
     */
    private Bitmap loadVideoThumbnail(final String path) {
        Bitmap tPhoto = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        int w = tPhoto == null ? 0 : tPhoto.getWidth();
        int h = tPhoto == null ? 0 : tPhoto.getHeight();
        Logger.log("getVideoThumbnail %s height %s", w, h, maxBitmapSize);
        if (tPhoto != null && maxBitmapSize > 0 && (w > maxBitmapSize|| h > maxBitmapSize)) {
        	tPhoto = UiUtils.scaleBitmap(tPhoto, maxBitmapSize, maxBitmapSize);
        }
        return tPhoto;
    }

    /**
     * Lookups, writes and removals all pass the URL through DomainReplacer first, so the key used
     * to put an entry matches the key used to read it.
     */
    protected Bitmap loadCachedBitmap(String url) {
        String realUrl = DomainReplacer.getInstance().rewriteToHostUrl(url);
        return BitmapCache.shared.getBitmap(realUrl);
    }

    protected int getCachedBitmapSize(String url) {
        String realUrl = DomainReplacer.getInstance().rewriteToHostUrl(url);
        return BitmapCache.shared.getBitmapSize(realUrl);
    }

    public int getMaxBitmapSize() {
        return maxBitmapSize;
    }

    /**
     * Stores the bitmap together with the current maxBitmapSize, which later loads compare before
     * reusing it. An empty URL or a null bitmap is logged and not stored.
     */
    protected void cacheBitmap(String url, Bitmap bitmap) {
        if (StringUtils.isEmpty(url) || bitmap == null) {
            Logger.log("url = %s, bitmap = %s", url, bitmap);
            return;
        }

        String realUrl = DomainReplacer.getInstance().rewriteToHostUrl(url);
        BitmapCache.shared.put(realUrl, bitmap);
        BitmapCache.shared.putSize(realUrl, maxBitmapSize);
    }

    protected void removeCachedBitmap(String url) {
        String realUrl = DomainReplacer.getInstance().rewriteToHostUrl(url);
        BitmapCache.shared.remove(realUrl);
    }

    /**
     * Loads a network image, rounding its corners by roundPx when roundPx is positive. An empty or
     * unparsable URL shows the default image and clears currentUrl, so pending callbacks no longer
     * match.
     */
    public void loadUrl(String imageUrl, int roundPx) {
        String realUrl = DomainReplacer.getInstance().rewriteToHostUrl(imageUrl);
        if (StringUtils.isEmpty(realUrl)) {
            setImageResource(defaultResId);
            this.currentUrl = null;
            return;
        }

        // 转换URL，包含参数
        URL url = UrlParamParser.toUrl(realUrl);
        if (url == null) {
            setImageResource(defaultResId);
            this.currentUrl = null;
            return;
        }
        // The parsed URL string is both the cache key and the value that UrlLoadCallback compares
        // against.
        currentUrl = url.toString();

        // Cancelling the previous request keeps an older download from landing after this one.
        if (pendingRequest != null) pendingRequest.cancel();

        // On first use the bound is the longer screen side, capped at 1920; for example, a
        // 1080x2400 screen gives 2400, which is capped to 1920.
        if (maxBitmapSize == 0) {
            maxBitmapSize = ScreenUtil.screenWidth > ScreenUtil.screenHeight ? ScreenUtil.screenWidth : ScreenUtil.screenHeight;
            if (maxBitmapSize > 1920) {
                maxBitmapSize = 1920;
            }
        }

        Bitmap cacheBitmap = loadCachedBitmap(currentUrl);
        int cacheSize = getCachedBitmapSize(currentUrl);

        // A cached bitmap counts only if it was stored with the same maxBitmapSize; otherwise the
        // image is downloaded again at the current bound.
        boolean isSameSize = cacheBitmap != null && maxBitmapSize == cacheSize;
        if (cacheBitmap != null && isSameSize) {
            if (roundPx > 0) {
                setImageBitmap(UiUtils.roundCorners(cacheBitmap, roundPx));
            } else {
                setImageBitmap(cacheBitmap);
            }
            return;
        }

        // The default image stays up until UrlLoadCallback delivers the download.
        setImageResource(defaultResId);
        Logger.log("real url = %s", currentUrl);

        pendingRequest = new CaptchaImageRequest(currentUrl, maxBitmapSize, maxBitmapSize,
                new UrlLoadCallback(this, currentUrl, roundPx));
        SessionHelper.getNetworkManager().enqueue(pendingRequest);
    }


    /**
     * Prefers thumbUrl when it starts with http or names an existing file; otherwise it builds a
     * thumbnail from the local video at path.
     */
    public void loadThumbnail(String thumbUrl, final String path) {
        Logger.log("thumbnail %s path %s", thumbUrl, path);

        // 首先使用缩略图
        if (StringUtils.isNotEmpty(thumbUrl) &&
                (thumbUrl.startsWith("http") || PrefsStore.fileExists(new File(thumbUrl)))) {
            setImagePath(thumbUrl);
            return;
        }

        // 本地视频预览图
        if (path == null || StringUtils.isEmpty(path)) {
            setImageResource(defaultResId);
            return;
        }
        // Returns early for the path already shown or being loaded, so the work is not started
        // again.
        if (path.equals(currentUrl)) {
            return;
        }
        currentUrl = path;
        Bitmap t = loadCachedBitmap(path);
        if (t != null) {
            setImageBitmap(t);
            return;
        }
        setImageResource(defaultResId);
        // Extraction runs on a new thread. The result is cached even if the view has moved on, but
        // it is shown only while currentUrl still equals path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap tPhoto = loadVideoThumbnail(path);
                cacheBitmap(path, tPhoto);
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(currentUrl)) {
                            setImageBitmap(tPhoto);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 设置圆形裁剪属性，在setImageBitmap前调用
     *
     * @param transform  是否进行transform
     */
    public void setCircleMode(boolean transform, int cornerSize) {
        // Enables transform with cornerRatio 0.5 and circleCrop, so setImageBitmap crops to a
        // circle whose radius is half the shorter side; calling it with false turns transforms off
        // and resets cornerRadius to 0.
        setTransformParams(transform, 0, 0);
        setTransformOptions(transform, 0, 0.5f, true);
    }

    /**
     * 设置圆角属性，在setImageBitmap前调用
     *
     * @param transform   是否进行transform
     * @param cornerRatio 圆角半径占短边的比例
     */
    public void setCornerRatio(boolean transform, int mode, float cornerRatio) {
        setTransformOptions(transform, 0, cornerRatio, false);
    }

    /**
     * Overwrites transformEnabled and transformMode as set by setTransformParams, and leaves
     * cornerRadius untouched.
     */
    public void setTransformOptions(boolean transform, int mode, float cornerRatio, boolean setCircle) {
        this.transformEnabled = transform;
        this.transformMode = mode;
        this.cornerRatio = cornerRatio;
        this.circleCrop = setCircle;
    }

    /**
     * 设置transform相关参数
     */
    public void setTransformParams(boolean transform, int transformMode, int cornerSize) {
        // Leaves cornerRatio and circleCrop unchanged, so they still apply when cornerRadius is 0.
        this.transformEnabled = transform;
        this.transformMode = transformMode;
        this.cornerRadius = cornerSize;
    }

    public void setBitmapSetDelegate(BitmapSetDelegate delegate) {
        this.bitmapSetDelegate = delegate;
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    /**
     * 支持多个圆形头像
     */
    public void setCircleAvatarImageUrls(String imageUrls) {
        // imageUrls is a "|"-separated list. A single URL is loaded as a circle through
        // setImageUrl. Several URLs are downloaded separately and combined, with the joined string
        // serving as both currentUrl and cache key.
        String fullImgURL = DomainReplacer.getInstance().rewriteToHostUrl(imageUrls);
        if (StringUtils.isEmpty(fullImgURL)) {
            setImageResource(defaultResId);
            return;
        }

        String[] paths = fullImgURL.split("\\|");
        if (paths == null) return;

        // 只有1个头像
        if (paths.length == 1) {
            setCircleMode(true, getResources().getColor(R.color.B));
            setImageUrl(paths[0]);
            return;
        }
        // 多个头像
        setCircleMode(false, 0);
        // Circle mode was switched off just above, so setImageBitmap shows the combined image
        // without transforming it again.
        currentUrl = fullImgURL;
        setImageResource(defaultResId);

        Bitmap cacheBitmap = loadCachedBitmap(fullImgURL);
        int cacheSize = getCachedBitmapSize(fullImgURL);

        if (maxBitmapSize == 0) {
            // This path defaults to half the shorter screen side; for example, 1080x2400 gives
            // 540, and each piece below is requested at 270.
            maxBitmapSize = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight) / 2;
        }

        boolean isSameSize = cacheBitmap != null && maxBitmapSize == cacheSize;
        Logger.log("setCircleAvatarImageUrls isSameSize = %s", isSameSize);
        if (isSameSize) {
            setImageBitmap(cacheBitmap);
            return;
        }

        // 需要表现的头像数量(最多4个)
        int drawCnt = paths.length <= 4 ? paths.length : 4;
        // CircleAvatarCallback fills these slots by index, and URLs after the fourth are not
        // requested.
        final Bitmap[] bitmaps = new Bitmap[drawCnt];
        final AtomicInteger doneCnt = new AtomicInteger();
        for (int i = 0; i < drawCnt; i++) {
            // Whitespace around each "|"-separated part is trimmed before the request.
            String iUrl = paths[i].trim();

            // 目标尺寸
            int targetSize = maxBitmapSize / 2;
            CaptchaImageRequest request = new CaptchaImageRequest(iUrl,
                    targetSize, targetSize, new CircleAvatarCallback(this, bitmaps, i, doneCnt, drawCnt, fullImgURL));
            SessionHelper.getNetworkManager().enqueue(request);
        }
    }

    /**
     * Sets the placeholder used by every load and by a null bitmap, and shows it immediately.
     */
    public void setDefaultDrawable(int res) {
        defaultResId = res;
        setImageResource(res);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap falls back to defaultResId.
        if (bm == null) {
            setImageResource(defaultResId);
            return;
        }
        Bitmap bitmap = bm;

        // Transforms are tried in order: a fixed cornerRadius first, then cornerRatio times the
        // shorter side, then a transformMode, and otherwise a center crop. For example, a 300x200
        // bitmap with ratio 0.5 and circleCrop gets radius 100.
        if (transformEnabled) {
            if (cornerRadius > 0) {
                bitmap = UiUtils.roundCorners(bitmap, cornerRadius);
            } else if (cornerRatio > 0) {
                int v = Math.min(bitmap.getWidth(), bitmap.getHeight());
                if (circleCrop)
                    bitmap = UiUtils.circleCrop(bitmap, cornerRatio * v);
                else
                    bitmap = UiUtils.roundCorners(bitmap, cornerRatio * v);
            } else if (transformMode != 0) {
                bitmap = UiUtils.transformBitmap(bitmap, transformMode);
            } else {
                bitmap = UiUtils.centerCropBitmap(bitmap);
            }
        }

        if (blurRadius > 0) {
            // blur比较特殊，需要单独setImageBitmap
            bitmap = UiUtils.blurBitmap(bitmap, blurRadius);
            // Returning here means blurred images skip the delegate, the long-image matrix and the
            // resizing.
            super.setImageBitmap(bitmap);
            return;
        }

        if (bitmapSetDelegate != null) {
            bitmapSetDelegate.onBitmapSet(this, bitmap);
        }
        super.setImageBitmap(bitmap);
        // Scales the bitmap so its width fills the view; for example, a 1080-wide view and a
        // 720-wide bitmap give a scale of 1.5. The getWidth() check skips this before layout.
        if (longImage && getWidth() > 0 && bitmap.getWidth() > 0) {
            float scale = getWidth() / (float) bitmap.getWidth();
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setScale(scale, scale);
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        // Resizes the view itself to the bitmap's ratio when resizeToBitmap is set.
        if(resizeToBitmap && null != bitmap) {
	        adjustSizeToRatio(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void setImagePath(String imageUrl) {
        // Strings starting with http go to the network loader, and everything else is parsed as a
        // URI.
        if (imageUrl.startsWith("http")) {
            setImageUrl(imageUrl);
        } else {
            setImageURI(Uri.parse(imageUrl));
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri == null || StringUtils.isEmpty(uri.toString())) {
            setImageResource(defaultResId);
            this.currentUrl = null;
            return;
        }
        // Setting the same URI again does nothing, even while that load is still running;
        // setImageURIWithRefresh forces a reload.
        if (uri.toString().equals(this.currentUrl)) {
            return;
        }
        this.currentUrl = uri.toString();

        Bitmap cacheBitmap = loadCachedBitmap(currentUrl);
        int cacheSize = getCachedBitmapSize(currentUrl);

        // maxSize
        if (maxBitmapSize == 0) {
            maxBitmapSize = ScreenUtil.screenWidth > ScreenUtil.screenHeight ? ScreenUtil.screenWidth : ScreenUtil.screenHeight;
            if (maxBitmapSize > 1920) {
                maxBitmapSize = 1920;
            }
        }

        boolean isSameSize = cacheBitmap != null && maxBitmapSize == cacheSize;
        if (cacheBitmap != null && isSameSize) {
            setImageBitmap(cacheBitmap);
            return;
        }
        // 本地图
        setImageResource(defaultResId);
        // Each call starts its own decoding thread, and UriSetRunnable drops the result if
        // currentUrl has changed by then.
        new Thread(new UriLoadTask(this, currentUrl, uri)).start();
    }

    /**
     * 清除缓存后重新加载uri对应的图片
     *
     * @param uri 图片uri
     * @see #setImageURI
     */
    public void setImageURIWithRefresh(Uri uri) {
        if (uri == null || StringUtils.isEmpty(uri.toString())) {
            setImageResource(defaultResId);
            this.currentUrl = null;
            return;
        }

        // There is no same-URI check here, and the cache entry is removed first, so the image is
        // decoded again.
        this.currentUrl = uri.toString();
        removeCachedBitmap(uri.toString());

        if (maxBitmapSize == 0) {
            maxBitmapSize = ScreenUtil.screenWidth > ScreenUtil.screenHeight ? ScreenUtil.screenWidth : ScreenUtil.screenHeight;
            if (maxBitmapSize > 1920) {
                maxBitmapSize = 1920;
            }
        }

        setImageResource(defaultResId);
        new Thread(new UriRefreshTask(this, currentUrl, uri)).start();
    }

    public void setImageUrl(String imageUrl) {
        loadUrl(imageUrl, 0);
    }

    public void setImageVideoPath(String imageUrl) {
        loadThumbnail(null, imageUrl);
    }

    /**
     * Takes effect on the next load. A non-zero value replaces the screen-based defaults and also
     * decides which cache entries match.
     */
    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }
}
