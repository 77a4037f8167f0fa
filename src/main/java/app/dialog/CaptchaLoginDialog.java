/*
 * A login form dialog with up to three text inputs, three buttons and a captcha image fetched from
 * the verify_code endpoint. The constructor binds the views, routes every click to one
 * OnClickListener, sizes the container and starts the first captcha download; tapping the image
 * fetches a new captcha. Callers set up each row by a 1-based index (button text, hint, input
 * type, character filter) and read values back with getInputText. The ActionListener reports which
 * button was pressed, using the same index.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.basic.AppConfig;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import download.DownloadProgressListener;
import imageloader.CaptchaImageRequest;
import app.util.ScreenUtil;
import util.UiUtils;
import util.UrlParamParser;

public class CaptchaLoginDialog extends Dialog implements View.OnClickListener {

    public interface VerifyResult {

    }

    private View captchaContainer;
    private TextView titleView;
    private EditText firstInput;
    private EditText secondInput;
    private EditText thirdInput;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private ImageView captchaImage;

    /**
     * Holds the captcha request while it is pending; it is reset to null when the download
     * succeeds or fails.
     */
    private CaptchaImageRequest verifyRequest;

    private ActionListener actionListener;

    public CaptchaLoginDialog(Context context) {
        this(context, 0);
    }

    public CaptchaLoginDialog(Context context, int defStyleAttr) {
        super(context, defStyleAttr);

        setContentView(R.layout.s5);

        captchaContainer = findViewById(R.id.Ws);
        titleView = (TextView) findViewById(R.id.at);
        firstInput = (EditText) findViewById(R.id.bt);
        secondInput = (EditText) findViewById(R.id.Us);
        thirdInput = (EditText) findViewById(R.id.Ts);
        firstButton = (Button) findViewById(R.id.Xs);
        secondButton = (Button) findViewById(R.id.Ys);
        thirdButton = (Button) findViewById(R.id.Zs);
        captchaImage = (ImageView) findViewById(R.id.Vs);

        captchaImage.setOnClickListener(this);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);

        ViewGroup.LayoutParams contentLayoutParams = captchaContainer.getLayoutParams();
        // Unlike the other dialogs, this uses the raw screen width rather than the shorter side,
        // so the container gets wider in landscape.
        contentLayoutParams.width = ScreenUtil.screenWidth - UiUtils.dp(80);
        captchaContainer.setLayoutParams(contentLayoutParams);

        // Because the load starts in the constructor, the image request is already queued before
        // show is called.
        loadCaptcha();
    }

    /**
     * The index is 1-based, and any other value returns the empty string instead of throwing.
     */
    public String getInputText(int index) {
        String text = "";
        if (index == 1) {
            text = firstInput.getEditableText().toString();
        } else if (index == 2) {
            text = secondInput.getEditableText().toString();
        } else if (index == 3) {
            text = thirdInput.getEditableText().toString();
        }
        return text;
    }

    public void loadCaptcha() {
        String captchaUrl = UrlParamParser.buildUrl(AppConfig.httpBaseUrl + "/api/user/verify_code").toString();
        verifyRequest = new CaptchaImageRequest(captchaUrl, 100, 50, new DownloadProgressListener() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                super.onSuccess(bitmap);
                if (bitmap != null) {
                    // The bitmap is set through a Runnable posted to the main thread; a null
                    // bitmap leaves the previous image in place.
                    UiUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            captchaImage.setImageBitmap(bitmap);
                        }
                    });
                }
                // Cleared so that the field only refers to a request that is still pending.
                verifyRequest = null;
            }

            @Override
            public void onSuccess(Map map, byte[] bodyBytes) {
                super.onSuccess(map, bodyBytes);
                String cookie = (String) map.get("Set-Cookie");
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                super.onFailure(statusCode, errorMessage);
                verifyRequest = null;
            }
        }) {
            @Override
            protected void onBitmapLoaded(Map responseHeaders, Bitmap bitmap) {
                // The header overload receives null for the body bytes here, so it must not rely
                // on them.
                super.onBitmapLoaded(responseHeaders, bitmap);
                // Pass the response headers on to the request's own listener
                listener.onSuccess(responseHeaders, null);
            }
        };
        // The cookie is put into the params before addRequest, so the queued request already
        // carries the session cookie.
        verifyRequest.params().put("cookie", SessionHelper.getCookie());

        SessionHelper.getNetworkManager().addRequest(verifyRequest);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Uses the same 1-based index as getInputText; indexes outside 1 to 3 are ignored.
     */
    public void setButtonText(int index, String title) {
        if (index == 1) {
            firstButton.setText(title);
        } else if (index == 2) {
            secondButton.setText(title);
        } else if (index == 3) {
            thirdButton.setText(title);
        }
    }

    public void setInputHint(int index, String hint) {
        if (index == 1) {
            firstInput.setHint(hint);
        } else if (index == 2) {
            secondInput.setHint(hint);
        } else if (index == 3) {
            thirdInput.setHint(hint);
        }
    }

    /**
     * Each call adds another watcher, so calling it twice for one row runs the cleanup twice on
     * every change. Row 1 uses the pattern from AppConfig, and rows 2 and 3 use a fixed whitelist.
     */
    public void addInputFilter(int index) {
        if (index == 1) {
            firstInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the whole field, not just the changed range, so pasted text is cleaned
                    // as one unit.
                    String str = firstInput.getText().toString();
                    String all = AppConfig.invalidCharPattern;
                    Pattern p = Pattern.compile(all);
                    Matcher m = p.matcher(str);
                    // Characters matching the pattern are removed and the result is trimmed.
                    String outString = m.replaceAll("").trim();
                    // setText fires this watcher again, but the second pass finds nothing to
                    // strip, so this equality check ends the recursion.
                    if (!str.equals(outString)) {
                        firstInput.setText(outString);
                        //添加此行让字符始终处于最后
                        firstInput.setSelection(outString.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (index == 2) {
            secondInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = secondInput.getText().toString();
                    // A negated character class: anything that is not an ASCII letter, digit,
                    // underscore or one of the listed symbols and quote marks is removed, so " a
                    // b!" becomes "ab!".
                    String all = "[^a-zA-Z0-9_@*%$!#?~&^(){}<>+|\u2018\u2019':,;./\\\\]";
                    Pattern p = Pattern.compile(all);
                    Matcher m = p.matcher(str);
                    String outString = m.replaceAll("").trim();
                    if (!str.equals(outString)) {
                        secondInput.setText(outString);
                        //添加此行让字符始终处于最后
                        secondInput.setSelection(outString.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (index == 3) {
            thirdInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = thirdInput.getText().toString();
                    // Same whitelist as the second row.
                    String all = "[^a-zA-Z0-9_@*%$!#?~&^(){}<>+|\u2018\u2019':,;./\\\\]";
                    Pattern p = Pattern.compile(all);
                    Matcher m = p.matcher(str);
                    String outString = m.replaceAll("").trim();
                    if (!str.equals(outString)) {
                        thirdInput.setText(outString);
                        //添加此行让字符始终处于最后
                        thirdInput.setSelection(outString.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Takes a View visibility constant and affects only the image, which is also the tap target
     * for reloading.
     */
    public void setCaptchaVisibility(int visibility) {
        captchaImage.setVisibility(visibility);
    }

    public void setThirdButtonVisibility(int visibility) {
        thirdButton.setVisibility(visibility);
    }

    /**
     * type is an InputType flag set that is passed straight to the chosen EditText.
     */
    public void setInputType(int index, int type) {
        if (index == 1) {
            firstInput.setInputType(type);
        } else if (index == 2) {
            secondInput.setInputType(type);
        } else if (index == 3) {
            thirdInput.setInputType(type);
        }
    }

    /**
     * index is 1, 2 or 3 for the button pressed, matching the numbering of the setters.
     */
    public interface ActionListener {

        void onAction(int index);
    }

    @Override
    public void onClick(View view) {
        // Each button reports its index, while a tap on the captcha image reloads the captcha and
        // is not reported.
        if (view == thirdButton) {
            if (actionListener != null) {
                actionListener.onAction(3);
            }
        } else if (view == firstButton) {
            if (actionListener != null) {
                actionListener.onAction(1);
            }
        } else if (view == secondButton) {
            if (actionListener != null) {
                actionListener.onAction(2);
            }
        } else if (view == captchaImage) {
            loadCaptcha();
        }
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }
}
