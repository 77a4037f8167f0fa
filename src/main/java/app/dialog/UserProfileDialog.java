/*
 * Shows the signed-in user's card with nickname, location, and a QR code built from their user id
 * over a blurred copy of their avatar. The QR image only appears once the avatar bitmap arrives
 * through the WebImageView delegate. A long press on it saves the image to a file, adds it to the
 * media store and asks the media scanner to index it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.BitmapSaver;
import app.util.QrCodeUtils;
import app.util.StringUtils;
import util.UiUtils;

import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.io.FileNotFoundException;

public class UserProfileDialog extends Dialog {

    public UserProfileDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.T3);
        // Assumes a current user exists; the contact is read once and reused by the callbacks
        // below.
        SocialContact contact = SessionManager.getInstance().getCurrentUser();
        TextView nickname = findViewById(R.id.Sh);
        nickname.setText(contact.getNickname());
        TextView geo = findViewById(R.id.Rh);
        // Location shows only when both country and city are non-empty and country is not the
        // literal text "null". For example, country "null" with any city gives an empty line.
        if (StringUtils.isNotEmpty(contact.getCountry()) && StringUtils.isNotEmpty(contact.getCity()) && !"null".equals(contact.getCountry())) {
            geo.setText(contact.getCountry() + " " + contact.getCity());
        } else {
            geo.setText("");
        }

        WebImageView avatar = findViewById(R.id.Th);
        ImageView qrCode = findViewById(R.id.T0);
        qrCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Before the avatar loads, the QR view may hold no bitmap drawable; the
                    // resulting exception is caught below and shows toast Pe.
                    BitmapDrawable drawable = (BitmapDrawable) qrCode.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    File file = new File(SessionHelper.getStoragePath("png"));
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    BitmapSaver.save(bitmap, file);
                    // A FileNotFoundException from the media store insert is logged on its own, so
                    // the scan and the success toast still happen.
                    try {
                        MediaStore.Images.Media.insertImage(getContext().getContentResolver(), file.getAbsolutePath(), String.valueOf(System.currentTimeMillis()), null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    MediaScannerConnection.scanFile(SlothChat.getInstance().getAppContext(),
                            new String[]{file.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                }
                            });
                    UiUtils.showToast(R.string.Qe, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtils.showToast(R.string.Pe, Toast.LENGTH_SHORT);
                }
                // Returning true consumes the long press in every case, success or failure.
                return true;
            }
        });
        avatar.setBitmapSetDelegate(new WebImageView.BitmapSetDelegate() {
            @Override
            public void onBitmapSet(WebImageView imageView, Bitmap bitmap) {
                // The QR code is rebuilt each time the avatar delivers a bitmap: a blurred copy
                // and the user id go into createTypeOneQrCode with the size arguments 460 and 460.
                Bitmap blurredBitmap = UiUtils.blurBitmap(bitmap, 30);
                Bitmap qrBitmap = QrCodeUtils.createTypeOneQrCode(contact.getUserId(), 460, 460, blurredBitmap);
                qrCode.setImageBitmap(qrBitmap);
            }
        });
        avatar.loadUrl(contact.getHeadIcon(),UiUtils.dpToPx(15));

    }
}
