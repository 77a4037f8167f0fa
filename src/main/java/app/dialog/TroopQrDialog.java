/*
 * Shows a group's name, avatar and a QR code generated from troopId. A long press on the QR image
 * changes the hint text and, 100 ms later, captures qrView's drawing cache. It writes the capture
 * as a PNG to storage, inserts it into MediaStore and triggers a media scan. A toast then reports
 * success or failure.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import util.UiUtils;

import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.Troop;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 群二维码对话框
 *
 */
public class TroopQrDialog extends Dialog{
    /**
     * Used both to look up the group and as the QR code's content.
     */
    private long troopId;
    private TextView hintView;
    private View qrView;

    public TroopQrDialog(Context context, long troopId) {
        super(context);
        this.troopId = troopId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.t2);
        hintView = (TextView) findViewById(R.id.nd);
        qrView = findViewById(R.id.Z7);
        // Enabled up front so getDrawingCache returns a bitmap when the long press captures the
        // view.
        qrView.setDrawingCacheEnabled(true);
        // The result is used without a null check; an unknown id throws a NullPointerException
        // during onCreate.
        Troop troop = ManagerContact.getInstance().getOneTroop(troopId);
        ((TextView) findViewById(R.id.Sh)).setText(troop.gainName());
        ImageView qrImage = (ImageView) findViewById(R.id.T0);
        qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                hintView.setText(R.string.Fk);
                // The capture is posted through the view's handler with a 100 ms delay, so it runs
                // after the current long-press event and the hint change have been handled.
                qrView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap temp = qrView.getDrawingCache();
                            File file = new File(SessionHelper.getStoragePath("png"));
                            // Missing parent directories are created before the file.
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            file.createNewFile();
                            BitmapSaver.save(temp, file);
                            // Kept in its own try, so a failed gallery insert still lets the scan
                            // run and the success toast show.
                            try {
                                MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                                        file.getAbsolutePath(), String.valueOf(System.currentTimeMillis()), null);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The scan uses the application context. When it completes, a scan
                            // broadcast is sent for the returned uri.
                            MediaScannerConnection.scanFile(SlothChat.getInstance().getAppContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                }
                            });
                            UiUtils.showToast(R.string.Qe, Toast.LENGTH_SHORT);

                        } catch (Exception e) {
                            // Any other exception during the capture or the save shows the failure
                            // toast instead.
                            UiUtils.showToast(R.string.Pe, Toast.LENGTH_SHORT);
                        }
                    }
                }, 100);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
        WebImageView avatar = (WebImageView) findViewById(R.id.Th);
        avatar.setCircleAvatarImageUrls(troop.getHeadicon());

        // The bitmap is 460 by 460 pixels and is built on the UI thread during onCreate.
        Bitmap bitmap = QrCodeUtils.createTypeTwoQrCode(troopId, 460, 460,null);
        qrImage.setImageBitmap(bitmap);
    }

}
