package com.elnovio.resourcepick.photopicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.interact.InteractUserActivity;
import com.elnovio.webview.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.util.IntentLauncher;
import app.util.QrCodeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image viewer's QR action: a long press on a picture holding a user's QR code (as the app draws it) offers
 * to read it, and reading it opens that user's page; a picture without a code only offers saving, which copies the
 * viewed picture (the cached copy of its address) into Pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class QrDecodeJobTest {

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Opens the viewer on a picture (kept in the image cache, as the chat keeps pictures) and long-presses it. */
    private static ImageViewActivity longPress(String url, Bitmap picture) throws Exception {
        try (FileOutputStream out = new FileOutputStream(SessionHelper.getCachePath(url))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> images = new ArrayList<>();
        images.add(url);
        IntentLauncher.showImages(chat, images, 0);
        Intent open = shadowOf(chat).getNextStartedActivity();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, open).setup().visible().get();
        idleUntil(() -> page(viewer) != null);
        Dialog before = ShadowDialog.getLatestDialog();
        page(viewer).performLongClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        return viewer;
    }

    private static ImageView page(Activity viewer) {
        return find((ViewGroup) viewer.getWindow().getDecorView());
    }

    private static ImageView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ImageView && v.isLongClickable()) return (ImageView) v;
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    private static ViewGroup actions() {
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void aUsersQrCodeOpensHisPage() throws Exception {
        ImageViewActivity viewer = longPress("http://127.0.0.1:9/qr_10042.png", QrCodeUtils.createTypeOneQrCode(10042, 460, 460, null));
        assertEquals(2, actions().getChildCount());
        actions().getChildAt(1).performClick();
        Intent profile = shadowOf(viewer).getNextStartedActivity();
        assertNotNull(profile);
        assertEquals(InteractUserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(10042, profile.getLongExtra("user_id", 0));
    }

    @Test
    public void aPictureWithoutACodeOnlyOffersSaving() throws Exception {
        Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        plain.eraseColor(0xff3366aa);
        ImageViewActivity viewer = longPress("http://127.0.0.1:9/plain.png", plain);
        assertEquals(1, actions().getChildCount());
        assertEquals("保存", ((TextView) actions().getChildAt(0)).getText().toString());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void savingAViewedPictureCopiesItToPictures() throws Exception {
        Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        longPress("http://127.0.0.1:9/saved.png", plain);
        actions().getChildAt(0).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "saved.png");
        idleUntil(saved::isFile);
        assertTrue(saved.length() > 0);
    }
}
