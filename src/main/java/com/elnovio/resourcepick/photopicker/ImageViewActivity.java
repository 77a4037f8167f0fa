/*
 * Full-screen viewer that pages through image paths or URLs passed in the launching Intent, one
 * page per entry, starting at the requested position. The adapter builds each page from the form
 * of its entry: GIFs go to a GifView, and content URIs, http URLs and plain file paths go to a
 * zoomable TouchImageView. Below the pager it shows one dot per page for two to five images, or a
 * "position/count" label for six or more. The page-change listener keeps whichever of the two
 * exists up to date. Tapping an image page closes the viewer, and a long press opens a picker that
 * can save the current image or act on QR content parsed by QrCodeUtils.
 */
package com.elnovio.resourcepick.photopicker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog.ItemPickerDialog;
import app.util.IntentLauncher;
import app.util.PrefsStore;
import app.util.QrCodeUtils;
import app.util.ScreenUtil;
import app.util.StringUtils;
import util.UiUtils;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.GifView;
import com.elnovio.customview.TouchImageView;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.utils.FileTypeUtils;
import com.elnovio.webview.SessionHelper;
import com.google.zxing.activity.b_2;

import java.io.File;
import java.util.List;

/**
 * Acts as the click listener for image pages and as the bitmap delegate for pages loaded from a
 * URL.
 */
public class ImageViewActivity extends BasicActivity implements View.OnClickListener, WebImageView.BitmapSetDelegate{
    private ViewPager pager;
    /**
     * Entries are read as String paths or URLs from the "images" extra; when the extra is absent
     * this stays null and the pager gets no pages.
     */
    private List images;
    /**
     * Set from the "mode" extra in onCreate, 0 when absent.
     */
    private int mode = 0;

    private PagerAdapter adapter;

    /**
     * Created only for two to five images; otherwise it stays null, which makes updateIndicator do
     * nothing.
     */
    private LinearLayout indicatorLayout;
    /**
     * Created only for six or more images; otherwise it stays null, which makes updatePageNumber
     * return at once.
     */
    private TextView pageNumberView;

    /**
     * Hands imagePath to b_2.a with a callback; both callback branches open an ItemPickerDialog
     * whose item 0 saves the image the pager currently shows.
     */
    private void showImageActions(final String imagePath) {
        b_2.a(imagePath, new b_2.a_2() {
            @Override
            public void a(Bitmap bitmap, String text) {
                // The text handed back is parsed here. Type 1 adds a second picker item, and the
                // parsed subtype later decides what that item opens.
                final QrCodeUtils.ParsedQr parsedQr = QrCodeUtils.parseQrContent(text);
                String[] items;
                if(parsedQr.getType() == 1) {
                    items = new String[]{"保存", "识别二维码"};
                } else {
                    items = new String[]{"保存"};
                }
                ItemPickerDialog dialog = new ItemPickerDialog(ImageViewActivity.this, items);
                dialog.setItemSelectListener(new ItemPickerDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(Dialog dialog, int position) {
                        if(position == 0){
                            // Saves the pager's current list entry, not the cache path the picker
                            // was opened with. The save runs on a new thread so it does not block
                            // the UI thread; result 0 shows Qe, -1 shows Pe and any other value
                            // Oe.
                            final String imagePath = (String) images.get(pager.getCurrentItem());
                            new Thread(
                                    new Runnable() {
                                            @Override
                                            public void run() {
                                                int state = PrefsStore.saveImage(imagePath);
                                                if (state == 0)
                                                    UiUtils.showToast(R.string.Qe, Toast.LENGTH_SHORT);
                                                else if (state == -1)
                                                    UiUtils.showToast(R.string.Pe, Toast.LENGTH_SHORT);
                                                else
                                                    UiUtils.showToast(R.string.Oe, Toast.LENGTH_SHORT);
                                            }
                                        }
                            ).start();
                        } else if(position == 1){
                            // Subtypes 1 and 2 read the content as a number, with 0 when it does
                            // not parse: "12345" gives 12345 and "abc" gives 0. Subtype 0 passes
                            // the raw content on, and any other subtype only shows a message.
                            if(parsedQr.getSubType() == 1){
                                long uin = StringUtils.parseLongOrDefault(parsedQr.getContent(), 0L);
                                IntentLauncher.startUserInteract(ImageViewActivity.this, uin, 2, 0L);
                            } else if(parsedQr.getSubType() == 0){
                                IntentLauncher.openQrContent(ImageViewActivity.this, parsedQr.getContent());
                            } else if(parsedQr.getSubType() == 2){
                                long uin = StringUtils.parseLongOrDefault(parsedQr.getContent(), 0L);
                                IntentLauncher.startTroopInfoDetail(ImageViewActivity.this, uin, "", "", "");
                            } else {
                                UiUtils.showMessage("无法识别二维码");
                            }
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void b() {
                // This branch offers only the save item, so position 0 is the only case handled.
                ItemPickerDialog dialog = new ItemPickerDialog(ImageViewActivity.this, new String[]{"保存"});
                dialog.setItemSelectListener(new ItemPickerDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(Dialog dialog, int position) {
                        if(position == 0){
                            final String imagePath = (String) images.get(pager.getCurrentItem());
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            int state = PrefsStore.saveImage(imagePath);
                                            if (state == 0)
                                                UiUtils.showToast(R.string.Qe, Toast.LENGTH_SHORT);
                                            else if (state == -1)
                                                UiUtils.showToast(R.string.Pe, Toast.LENGTH_SHORT);
                                            else
                                                UiUtils.showToast(R.string.Oe, Toast.LENGTH_SHORT);
                                        }
                                    }
                            ).start();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Reads the pager inputs from the Intent, adds the ViewPager to fill layout, then adds either
     * the dot row or the page label, centred along the bottom edge.
     */
    private void setupViews(RelativeLayout layout, Context context){
        Intent intent = getIntent();
        images = (List) intent.getSerializableExtra("images");
        // Defaults to 0 and is applied through setCurrentItem, which clamps it into the page
        // range.
        int startIndex = intent.getIntExtra("position", 0);
        // Captured once for getCount, so later changes to images do not change the page count.
        final int imageCount = images == null ? 0 : images.size();
        pager = new ViewPager(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(pager, lp);
        // Each page's object is the view added to the container itself, so isViewFromObject
        // compares by identity and destroyItem only has to remove that view.
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return imageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if(object != null && object instanceof View) {
                    container.removeView((View) object);
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TouchImageView imageView = new TouchImageView(getApplicationContext());
                // The bitmap cap is 80% of the longer screen side; a 1080x1920 screen gives max =
                // 1920 and (int)(1920 * 0.8) = 1536.
                int maxScreenSize = Math.max(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
                int maxImageSize = (int) (maxScreenSize * 0.8);
                imageView.setMaxBitmapSize(maxImageSize);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setDefaultDrawable(R.mipmap.g);
                String imagePath = (String) images.get(position);
                if (StringUtils.isNotEmpty(imagePath)) {
                    // Stays empty unless the entry is a GIF: either its own name ends in ".gif",
                    // or it is a content URI whose resolved file path does. The check is
                    // case-sensitive, so "a.GIF" is shown as a still image.
                    String gifPath = "";
                    if (imagePath.endsWith(".gif")) {
                        gifPath = imagePath;
                    } else if (imagePath.startsWith("content://")) {
                        Uri uri = Uri.parse(imagePath);
                        String path = FileTypeUtils.getFilePath(ImageViewActivity.this, uri);
                        if (path.endsWith(".gif")) {
                            gifPath = path;
                        }
                    }
                    // GIF pages are wrapped in a centred FrameLayout, and that frame is returned.
                    // They get no click or long-press listener, so taps on them neither close the
                    // viewer nor open the picker.
                    if (!gifPath.equals("")) {
                        GifView gifView = new GifView(getApplicationContext());
                        FrameLayout layout = new FrameLayout(getApplicationContext());
                        gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        FrameLayout.LayoutParams gifParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        gifParams.gravity = Gravity.CENTER;
                        layout.addView(gifView, gifParams);
                        container.addView(layout);
                        if (gifPath.startsWith("http")) {
                            // Prefer the cached copy of a remote gif when it is already on disk
                            String cachePath = SessionHelper.getCachePath(gifPath);
                            if (PrefsStore.isFileReady(new File(cachePath))) {
                                gifView.setGifFilePath(cachePath);
                            } else {
                                gifView.setGifUrl(gifPath);
                            }
                        } else {
                            // A local GIF path that is missing or not a regular file falls back to
                            // the same default drawable the TouchImageView uses.
                            File gifFile = new File(gifPath);
                            if (gifFile.exists() && gifFile.isFile()) {
                                gifView.setGifFilePath(gifPath);
                            } else {
                                gifView.setDefaultDrawable(R.mipmap.g);
                            }
                        }
                        return layout;
                    } else if (imagePath.startsWith("content://")) {
                        imageView.setImageURI(Uri.parse(imagePath));
                    } else if (imagePath.startsWith("http")) {
                        // Only URL-loaded pages register the delegate, so onBitmapSet adjusts
                        // scaling for remote bitmaps alone; it is set before setImageUrl so it is
                        // in place for whatever load that call starts.
                        imageView.setBitmapSetDelegate(ImageViewActivity.this);
                        imageView.setImageUrl(imagePath);
                    } else {
                        // Plain file paths are decoded here with the longer screen side as the
                        // size bound, not the 80% cap.
                        Bitmap bitmap = UiUtils.loadBitmap(imagePath, maxScreenSize);
                        imageView.setImageBitmap(bitmap);
                    }
                    imageView.setOnClickListener(ImageViewActivity.this);
                    // The long press ignores this page's position and uses whichever page the
                    // pager shows, passing that entry through SessionHelper.getCachePath before
                    // the actions are offered.
                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showImageActions(SessionHelper.getCachePath((String) images.get(pager.getCurrentItem())));
                            return true;
                        }
                    });
                    container.addView(imageView);
                    return imageView;
                } else {
                    imageView.setOnClickListener(ImageViewActivity.this);
                    container.addView(imageView);
                    return imageView;
                }
            }
        };
        pager.setAdapter(adapter);
        if (adapter.getCount() > 1) {
            // Keeps up to three neighbours alive on each side, capped by how many other pages
            // exist: 2 images give 1, and 10 images give 3.
            pager.setOffscreenPageLimit(Math.min(adapter.getCount() - 1, 3));
        }
        // Registered before setCurrentItem, so a selection event fired for startIndex arrives
        // while indicatorLayout and pageNumberView are still null and does nothing. Their first
        // state is drawn from getCurrentItem below.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                updatePageNumber(position);
            }
        });
        pager.setCurrentItem(startIndex);

        // Two to five images get one square dot of d = 4dp per page, with S1 on the current page
        // and R1 on the rest. A single image gets no indicator at all.
        if (imageCount > 1 && imageCount < 6) {
            int pageIndicatorSize = UiUtils.dp(4);
            indicatorLayout = new LinearLayout(context);
            indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < imageCount; i++) {
                View view = new View(context);
                view.setBackgroundResource(
                        i == pager.getCurrentItem()
                                ? R.drawable.S1
                                : R.drawable.R1
                );
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageIndicatorSize, pageIndicatorSize);
                if (i > 0) {
                    params.leftMargin = pageIndicatorSize;
                }
                indicatorLayout.addView(view, params);
            }
            // The row width is the dots plus the gaps between them. For 3 images that is 3d + 2d =
            // 5d, which matches the left margin given to every dot after the first.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (pageIndicatorSize * imageCount) + ((imageCount - 1) * pageIndicatorSize),
                    pageIndicatorSize
            );
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = UiUtils.dp(10);
            layout.addView(indicatorLayout, layoutParams);
        } else if (imageCount >= 6) {
            pageNumberView = new TextView(context);
            pageNumberView.setTextColor(context.getResources().getColor(R.color.c));
            pageNumberView.setTextSize(11);
            pageNumberView.setText((pager.getCurrentItem() + 1) + "/" + imageCount);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = UiUtils.dp(10);

            layout.addView(pageNumberView, layoutParams);
        }
    }
    /**
     * Shows a 1-based page number, so index 4 of 8 reads "5/8".
     */
    private void updatePageNumber(int index) {
        if (pageNumberView == null) return;
        pageNumberView.setText((index + 1) + "/" + images.size());
    }

    /**
     * Repaints every dot, so afterwards only the dot at index carries S1.
     */
    private void updateIndicator(int index) {
        if (indicatorLayout != null) {
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                indicatorLayout.getChildAt(i).setBackgroundResource(i == index ? R.drawable.S1 : R.drawable.R1);
            }
        }
    }
    /**
     * A bitmap smaller than a third of the screen width on both sides is shown unscaled with
     * CENTER_INSIDE, provided the cap is at least three quarters of the screen width; any other
     * bitmap is fitted. On a 1080-wide screen the limits are 360 and 810, so a 300x200 bitmap with
     * cap 1536 stays at natural size, while 400x200 is fitted.
     */
    @Override
    public void onBitmapSet(WebImageView imageView, Bitmap bitmap) {
        int screenWidth = ScreenUtil.screenWidth;
        if (bitmap.getWidth() < screenWidth / 3 && bitmap.getHeight() < screenWidth / 3 && imageView.getMaxBitmapSize() >= ((screenWidth * 3) / 4)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    protected View myLayoutView() {
        RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
        setupViews(relativeLayout, getApplicationContext());
        return relativeLayout;
    }
    @Override
    protected boolean needTitleBar() {
        return false;
    }
    @Override
    public void onClick(View v) {
        if(v instanceof WebImageView){
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        // Read before super.onCreate, so mode is already set when the superclass starts creating
        // the screen.
        this.mode = intent.getIntExtra("mode", 0);
        super.onCreate(bundle);
    }
}
