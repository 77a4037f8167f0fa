/*
 * Lets the signed-in user view and edit their profile: avatar, background image, nickname,
 * signature, gender, birthday, location and up to three tags. onCreate wires the views, reads the
 * session user, fetches extra profile data from the server and parses the country list from assets
 * on a background thread. Each edit sends its own ApiRequest, and only a successful response
 * changes the on-screen value and the cached fields, always through UiUtils.runOnUiThread. Picked
 * or camera images go through a crop activity and an upload before the URL is saved. Leaving the
 * screen pushes the refreshed user to the Flutter side, and destruction scores profile
 * completeness from the has* flags.
 */
package com.elnovio.setting;

import common.FileUtil;
import logging.Logger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.DatePickerView.DatePickerDialog;
import com.elnovio.customview.WebImageView;
import com.elnovio.interact.model.Countries;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.setting.verify.RecordVoiceActivity;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;

import manager.AppManager;

import app.dialog.ButtonDialog;
import app.dialog.ItemPickerDialog;
import app.dialog.MessageDialog2;

import app.util.DialogHelper;
import app.util.FileProviderUtils;
import app.util.ImageUploader;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Screen state lives in the fields below. The request helpers read them for "last_content" values
 * and update them only after the server accepts a change, so a failed request leaves both the
 * screen and the fields at their last confirmed values.
 */
public class UserInformationActivity extends BasicActivity implements View.OnClickListener {

    private boolean isSaving = false;

    ButtonDialog buttonDialog = null;

    /**
     * Request codes that onActivityResult uses to route results. Gallery and camera results are
     * not used directly; they are passed on to the crop step.
     */
    private static final int REQUEST_CODE_PICK_PICTURE_GALLERY = 0;
    private static final int REQUEST_CODE_PICK_PICTURE_CAMERA = 5;
    /**
     * The nickname and signature editors report success with result code 1, not RESULT_OK, and
     * return the new text in the "data" extra.
     */
    private static final int REQUEST_CODE_EDIT_NICKNAME = 301;
    private static final int REQUEST_CODE_EDIT_DESCRIPTION = 401;

    /**
     * The tag chooser also returns result code 1, with the chosen tags as a string array list
     * under "data".
     */
    private static final int REQUEST_CODE_PICK_MARK = 501;

    /**
     * Crop results come back with this code. It differs from the gallery (0) and camera (5) codes,
     * so a crop result is never mistaken for a new pick.
     */
    private int cropRequestCode = 1;

    /**
     * The camera branch reads this as the photo's location. The gallery branch replaces it with a
     * FileProvider Uri for tempImageFile. The crop intent writes its output here, and the upload
     * reads from here.
     */
    private Uri imageUri; //用于存储拍照后生成的图片uri及裁剪后的图片uri

    SocialContact socialContact; //当前登录用户

    /**
     * Duration and video URL come from the anchor_info response and are passed unchanged to
     * RecordVoiceActivity; before that response arrives they are 0 and null.
     */
    private int videoDuration;
    /**
     * When true, the crop keeps no fixed output size and the upload result becomes the background;
     * when false, the crop is 480x480 and the result becomes the avatar.
     */
    private boolean isBackgroundMode;

    private WebImageView avatarView; //头像 view
    private String avatarUrl; //头像 路径
    private WebImageView backgroundView; //主页背景 view
    /**
     * Set from a completed background upload, while backgroundImageUrl holds the URL the server
     * returned in anchor_info and is what the background editor receives.
     */
    private String backgroundUrl = "";

    private String backgroundImageUrl = "";

    private String videoUrl;

    private File tempImageFile; //临时图片路径 FilePath

    /**
     * Holds the picked birthday as "y-m-d" without zero padding, and is cleared when the computed
     * age is under 18.
     */
    private String birthdayText = "";
    /**
     * signature and nickname hold the last values the server accepted; updateSignature and
     * updateNickname send them as "last_content".
     */
    private String signature = "";
    private String nickname = "";
    private TextView nicknameView; //昵称
    private TextView descriptionView; //签名

    private TextView locationView; //位置
    TextView genderView; //性别
    TextView genderHintView; //性别
    private TextView ageView; //年龄
    private TextView ageHintView; //年龄

    private TextView tagView1; //标签
    private TextView tagView2; //标签
    private TextView tagView3; //标签

    String maleText;
    String femaleText;

    /**
     * Raw list of tag strings, filled from the user's tag1..tag3 and replaced after each confirmed
     * tag change; refreshTagViews shows only the first three.
     */
    private ArrayList tags = new ArrayList<>();

    /**
     * Of these, only hasDescription, hasLocation and hasTags are read, in onDestroy, to decide
     * whether the profile counts as complete.
     */
    private boolean hasVideo, hasBackground, hasDescription, hasLocation, hasTags;

    /**
     * 1 shows maleText, 0 shows femaleText, and any other value shows a third string.
     */
    int sex;

    /**
     * 地址选择spinner
     */
    private Spinner countrySpinner;
    private Spinner provinceSpinner;
    private Spinner citySpinner;

    private View countryRow;
    private View provinceRow;
    private View cityRow;

    private MessageDialog2 locationDialog;

    /**
     * Created once in showLocationPicker. The country adapter stays empty until the background
     * country load fills it, and showLocationDialog checks that before opening.
     */
    private SpinnerAreaAdapter countryAdapter;
    private SpinnerAreaAdapter provinceAdapter;
    private SpinnerAreaAdapter cityAdapter;

    /**
     * The three selected* strings are set only by the dialog's positive button and feed
     * updateLocation and the preselection in showLocationDialog.
     */
    private String selectedCountry; //选择的国家
    private String selectedProvince; //选择的州、省
    private String selectedCity; //选择城市


    /**
     * Keys set by the spinner listeners while the user browses; the province listener uses
     * selectedCountryKey to find the province map of the country shown at that moment.
     */
    private String selectedCountryKey; //选择的国家
    private String selectedProvinceKey; //选择的州、省

    /**
     * Null until loadCountryData succeeds. Judging by the casts, it maps each country to a map
     * from province name to its list of cities.
     */
    protected Countries countryData;

    @Override
    protected int myLayoutId() {
        return R.layout.F0;
    }

    /**
     * Fetches video, signature, age and background from the server. Failures are ignored, so those
     * views keep their layout defaults.
     */
    private void loadAnchorInfo() {
        new ApiRequest("api/synch/anchor_info").setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String message) {
            }

            @Override
            public void requestFinished(final ApiRequest request) {
                // A finished request with no JSON body changes nothing.
                if (request.getResponseJson() == null) {
                    return;
                }
                // The callback may not run on the main thread, so all field and view updates are
                // posted to the UI thread together.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoUrl = request.getResponseJson().getString("v_url");
                        if (StringUtils.isNotEmpty(videoUrl)) {
                            hasVideo = true;
                        }
                        videoDuration = request.getResponseJson().getIntValue("v_duration");
                        signature = request.getResponseJson().getString("description");
                        descriptionView.setText(signature);
                        if (StringUtils.isNotEmpty(signature)) {
                            hasDescription = true;
                        }
                        // Reading the text back turns a missing description into "" (TextView
                        // shows null as empty), so signature is never null when sent as
                        // "last_content".
                        signature = descriptionView.getText().toString();
                        // getIntValue yields 0 when "age" is absent, so the view then shows "0".
                        ageView.setText(String.valueOf(request.getResponseJson().getIntValue("age")));

                        // The same transform parameters are applied again in the crop-upload path,
                        // so both sources render the background alike.
                        backgroundView.setTransformParams(true, 0, UiUtils.dp2px(10));
                        backgroundImageUrl = request.getResponseJson().getString("background");
                        if (StringUtils.isNotEmpty(backgroundImageUrl)) {
                            backgroundView.setImageUrl(backgroundImageUrl);
                            hasBackground = true;
                        }

                        // The background view is made visible even when no background URL came
                        // back.
                        backgroundView.setVisibility(View.VISIBLE);
                    }
                });

            }
        }).send();
    }


    /**
     * Builds the location dialog content once, in onCreate: three spinners with their rows and
     * adapters, plus listeners that cascade country → province → city. It needs locationDialog to
     * exist already, and onCreate creates it first.
     */
    private void showLocationPicker() {
        View customView = View.inflate(this, R.layout.Y0, null);
        countrySpinner = customView.findViewById(R.id.e0);
        provinceSpinner = customView.findViewById(R.id.g0);
        citySpinner = customView.findViewById(R.id.i0);

        countryRow = customView.findViewById(R.id.f0);
        provinceRow = customView.findViewById(R.id.h0);
        cityRow = customView.findViewById(R.id.j0);

        countryAdapter = new SpinnerAreaAdapter(this);

        provinceAdapter = new SpinnerAreaAdapter(this);

        cityAdapter = new SpinnerAreaAdapter(this);

        countrySpinner.setAdapter(countryAdapter);
        provinceSpinner.setAdapter(provinceAdapter);
        citySpinner.setAdapter(cityAdapter);

        // The positive button reads whatever the spinners show at that moment, so the cascade
        // listeners must already have filled the province and city adapters.
        locationDialog.setCustomContent(customView);
        locationDialog.setPositiveButton(this.getString(R.string.Yc), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //得到 选择的 国家、州、城市
                selectedCountry = countrySpinner.getSelectedItem().toString();
                // A hidden province or city spinner contributes "". For example, a country with no
                // provinces gives selectedProvince = "" and selectedCity = "".
                selectedProvince = provinceSpinner.getVisibility() == View.VISIBLE ? provinceSpinner.getSelectedItem().toString() : "";
                selectedCity = citySpinner.getVisibility() == View.VISIBLE ? citySpinner.getSelectedItem().toString() : "";

                //显示到界面上
                locationView.setText(selectedCountry + "  " + selectedProvince + "  " + selectedCity);

                // The screen text changes before the server answers; only hasLocation waits for
                // success.
                updateLocation();
            }
        });
        locationDialog.setNegativeButton(this.getString(R.string.j0), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        //国家选择事件
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //显示province数据
                selectedCountryKey = (String) countrySpinner.getItemAtPosition(position);
                // Looks up the chosen country's province map by the spinner item itself; country
                // spinner items are exactly the keys of countryData's map.
                LinkedHashMap<String, List<String>> provinces = (LinkedHashMap) countryData.getCountries().get(selectedCountryKey);
                Set<String> provincesKeys = provinces.keySet();
                // With no provinces, the city spinner is hidden as well, because its current list
                // belongs to the previous country.
                if (StringUtils.isCollectionEmpty(provincesKeys)) { //当前国家下没有州
                    provinceSpinner.setVisibility(View.GONE);
                    citySpinner.setVisibility(View.GONE);

                    provinceRow.setVisibility(View.GONE);
                    cityRow.setVisibility(View.GONE);
                } else {
                    provinceSpinner.setVisibility(View.VISIBLE);
                    provinceAdapter.setItems(provincesKeys);
                    // Setting the adapter again makes the spinner select its first item, which
                    // fires the province listener below so the city list follows the new country.
                    // The city row is made visible only there, when a non-empty city list exists.
                    provinceSpinner.setAdapter(provinceAdapter);

                    provinceRow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //州、省 选择事件
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //显示城镇数据
                selectedProvinceKey = (String) provinceSpinner.getItemAtPosition(position);
                // Relies on the country listener having already set selectedCountryKey, because
                // the province items are keys inside that country's map.
                LinkedHashMap<String, List<String>> provinces = (LinkedHashMap) countryData.getCountries().get(selectedCountryKey);
                List<String> cities = provinces.get(selectedProvinceKey);

                // With no cities, only the city spinner and row are hidden; the province choice
                // stays.
                if (StringUtils.isCollectionEmpty(cities)) { //当前州下没有城市
                    citySpinner.setVisibility(View.GONE);
                    cityRow.setVisibility(View.GONE);
                } else {
                    citySpinner.setVisibility(View.VISIBLE);
                    cityRow.setVisibility(View.VISIBLE);
                    cityAdapter.setItems(cities);
                    citySpinner.setAdapter(cityAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Treats null, "" and a single space as blank. Two or more spaces, or other whitespace, count
     * as text.
     */
    private boolean isBlankText(String text) {
        return text == null || text.equals("") || text.equals(" ");
    }

    /**
     * Runs on the background thread started in onCreate. languageIndex 2 selects the
     * traditional-Chinese file, 3 the English one, and 1 or any other value the default file.
     */
    private void loadCountryData() {
        try {
            String countryFile;
            switch (AppConfig.languageIndex) {
                case 1: {
                    countryFile = "country.json";
                    break;
                }
                case 2: {
                    countryFile = "country_traditional.json";
                    break;
                }
                case 3: {
                    countryFile = "country_en.json";
                    break;
                }
                default:
                    countryFile = "country.json";
                    break;
            }

            InputStreamReader inputStreamReader = new InputStreamReader(getAssets().open(countryFile));
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            String textLine;
            StringBuilder builder = new StringBuilder();
            // Lines are joined without separators. This is harmless for JSON, but a value split
            // across lines would have its parts run together.
            while ((textLine = bufReader.readLine()) != null) {
                builder.append(textLine);
            }
            // Readers are closed only on the success path. An IOException skips both the closes
            // and the parse, leaving countryData null for the callers to check.
            bufReader.close();
            inputStreamReader.close();
            this.countryData = JSON.parseObject(builder.toString(), Countries.class);
        } catch (IOException e) { }
    }

    /**
     * Sends only the birthday; the age is computed by the caller. On success, the age, the cached
     * birthday and the remaining-changes hint are updated locally without re-fetching the user.
     */
    private void updateBirthdayAndAge(String birthday, final int age) {
        ApiRequest request = new ApiRequest("api/user/alter_gender_age");
        request.addParam("type", "app");
        request.addParam("birthday", birthday);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, final String message) {
                UiUtils.showMessage(message);
            }

            @Override
            public void requestFinished(final ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ageView.setText(age + "");
                        // Mirrors the server-side limit on birthday changes. onClick refuses
                        // further edits once this count reaches 0.
                        socialContact.setAgeModifyLeft(socialContact.getAgeModifyLeft() - 1);
                        socialContact.setBirthday(birthday);
                        ageHintView.setText("(" + getString(R.string.mm) + "：" + socialContact.getAgeModifyLeft() + ")");
                    }
                });
            }
        }).sendWithMode(1);
    }

    //修改居住地
    private void updateLocation() {
        // Sends only the non-empty location parts. A cleared province or city is therefore omitted
        // from the request rather than sent as empty.
        ApiRequest request = new ApiRequest("api/user/alter_user_info");
        if (StringUtils.isNotEmpty(selectedCountry)) {
            request.addParam("country", selectedCountry);
        }
        if (StringUtils.isNotEmpty(selectedProvince)) {
            request.addParam("province", selectedProvince);
        }
        if (StringUtils.isNotEmpty(selectedCity)) {
            request.addParam("city", selectedCity);
        }
        request.addParam("type", "app");
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, final String message) {
                UiUtils.showMessage(message);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                // Only the flag changes here, so no UI-thread hop is needed; onDestroy reads the
                // flag.
                hasLocation = true;
            }
        }).sendWithMode(1);
    }

    /**
     * 修改背景图片
     */
    private void updateBackground(String background) {
        // Uses a different endpoint from the other profile fields and sends no "type". The
        // background view has already been updated before this call, so success needs no UI work.
        ApiRequest request = new ApiRequest("api/synch/alter_user_info");
        request.addParam("background", background);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, final String message) {
                UiUtils.showMessage(message);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
            }
        }).sendWithMode(1);
    }

    //修改性别
    private void updateGender(final int gender) {
        // Shares its endpoint with the birthday update but sends "sex" instead. Values 1 and 0
        // come from the picker in onClick.
        ApiRequest request = new ApiRequest("api/user/alter_gender_age");
        request.addParam("type", "app");
        request.addParam("sex", gender);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, final String message) {
                UiUtils.showMessage(message);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        genderView.setText(gender == 1 ? maleText : (gender == 0 ? femaleText : getString(R.string.tm)));
                        sex = gender;

                        // Decrements the local count of remaining gender changes, as the birthday
                        // update does for age, and rewrites the hint.
                        socialContact.setGenderModifyLeft(socialContact.getGenderModifyLeft() - 1);
                        genderHintView.setText("(" + getString(R.string.mm) + "：" + socialContact.getGenderModifyLeft() + ")");
                    }
                });
            }
        }).sendWithMode(1);
    }

    //修改头像
    private void updateHeadIcon(String headIcon) {
        // The avatar view already shows the uploaded image, so a failure here only shows the
        // server message; the view is not rolled back.
        ApiRequest request = new ApiRequest("api/user/alter_user_info");
        request.addParam("headicon", headIcon);
        request.addParam("type", "app");
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, final String message) {
                UiUtils.showMessage(message);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
            }
        }).sendWithMode(1);
    }

    /**
     * Sends the old and new nickname with type 1. nickname changes only after success, so a later
     * retry still sends the server's current value as "last_content".
     */
    private void updateNickname(String newContent) {
        ApiRequest request = new ApiRequest("api/synch/modify_anchor_info");
        request.addParam("last_content", nickname);
        request.addParam("new_content", newContent);
        request.addParam("type", 1);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, final String message) {
                UiUtils.showMessage(message);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nicknameView.setText(newContent);
                        nickname = newContent;
                        UiUtils.showToast(R.string.rm);
                    }
                });
            }
        }).sendWithMode(1);
    }

    /**
     * Same endpoint as the nickname change, with type 3. Success also sets hasDescription for the
     * completeness score.
     */
    private void updateSignature(String newContent) {
        ApiRequest request = new ApiRequest("api/synch/modify_anchor_info");
        request.addParam("last_content", signature);
        request.addParam("new_content", newContent);
        request.addParam("type", 3);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, final String message) {
                UiUtils.showMessage(message);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        descriptionView.setText(newContent);
                        signature = newContent;
                        hasDescription = true;
                        UiUtils.showToast(R.string.sm);
                    }
                });
            }
        }).sendWithMode(1);
    }

    /**
     * Sends the tags as numbered parameters: for example, ["a", "b"] becomes tag1=a and tag2=b,
     * and an empty list sends no tag parameters. The callback runs only on success, so callers
     * replace the local list only after the server accepts it.
     */
    private void updateTags(List tags, final SessionHelper.BooleanCallback callback) {
        ApiRequest request = new ApiRequest("api/user/alter_tags");
        for (int i = 0; i < tags.size(); i++) {
            request.addParam("tag" + (i + 1), tags.get(i));
        }
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, final String message) {
                UiUtils.showMessage(message);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                // Called from the request callback thread; every caller posts its UI work to the
                // UI thread.
                callback.onResult(true);
            }
        }).sendWithMode(1);
    }

    /**
     * Refreshes the cached session user, then after a 200 ms delay sends an "onUserInfoChange"
     * message carrying the user as JSON to the Flutter side. The refresh result flag is not
     * checked, so the message is sent either way.
     */
    private void notifyUserInfoChange() {
        SessionManager.getInstance();
        SessionManager.refreshUserInfo(new SessionHelper.BooleanCallback() {
            @Override
            public void onResult(boolean flag) {
                UiUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //通知其他界面更新
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("key", "onUserInfoChange");
                        jsonObject.put("value", JSON.toJSONString(SessionManager.getInstance().getDecryptedUser()));
                        FlutterBasicManager.getManager().sendMsg(jsonObject, null);
                    }
                }, 200L);
            }
        });
    }

    /**
     * Hides all three tag views, then shows one per tag in list order. Tags past the third are
     * kept in the list but never shown, and the row container is hidden when the list is empty.
     */
    private void refreshTagViews() {
        tagView1.setVisibility(View.GONE);
        tagView2.setVisibility(View.GONE);
        tagView3.setVisibility(View.GONE);
        for (int i = 0; i < tags.size(); i++) {
            if (i == 0) {
                tagView1.setVisibility(View.VISIBLE);
                tagView1.setText((CharSequence) tags.get(i));

            } else if (i == 1) {
                tagView2.setVisibility(View.VISIBLE);
                tagView2.setText((CharSequence) tags.get(i));

            } else if (i == 2) {
                tagView3.setVisibility(View.VISIBLE);
                tagView3.setText((CharSequence) tags.get(i));
            }
        }

        findViewById(R.id.Qq).setVisibility(tags.size() == 0 ? View.GONE : View.VISIBLE);

        // Kept in step with the list on every refresh, so removing the last tag also lowers the
        // onDestroy score.
        hasTags = !tags.isEmpty();
    }

    /**
     * Fills the views from the session user on the UI thread. It appends tag1..tag3 to tags
     * without clearing the list first, so it is meant to run once, from onCreate.
     */
    private void refreshUserInfo() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (socialContact == null) {
                    return;
                }

                genderHintView.setText("(" + getString(R.string.mm) + "：" + socialContact.getGenderModifyLeft() + ")");
                ageHintView.setText("(" + getString(R.string.mm) + "：" + socialContact.getAgeModifyLeft() + ")");

                sex = socialContact.getSex();

                // Blank location parts from the user record are shown as "" so no stray
                // single-space value appears.
                String country = isBlankText(socialContact.getCountry()) ? "" : socialContact.getCountry();
                String province = isBlankText(socialContact.getProvince()) ? "" : socialContact.getProvince();
                String city = isBlankText(socialContact.getCity()) ? "" : socialContact.getCity();

                avatarView.setImageUrl(socialContact.getHeadIcon());
                nicknameView.setText(socialContact.getNickname());
                // Reading the text back normalises a null nickname to "" before it is used as
                // "last_content".
                nickname = nicknameView.getText().toString();

                genderView.setText(sex == 1 ? maleText : (sex == 0 ? femaleText : getString(R.string.tm)));
                locationView.setText(country + "  " + province + "  " + city);

                if (StringUtils.isNotEmpty(socialContact.getTag1())) {
                    tags.add(socialContact.getTag1());
                }
                if (StringUtils.isNotEmpty(socialContact.getTag2())) {
                    tags.add(socialContact.getTag2());
                }
                if (StringUtils.isNotEmpty(socialContact.getTag3())) {
                    tags.add(socialContact.getTag3());
                }

                refreshTagViews();
            }
        });
    }

    /**
     * Preselects the last confirmed location before showing the dialog. The selected* fields are
     * set only by the dialog's own positive button, so the first opening shows the spinners'
     * default selection.
     */
    private void showLocationDialog() {

        // Country data is parsed on a background thread started in onCreate. Until the country list
        // is filled, or if parsing failed, the dialog cannot open and a toast is shown.
        if (countryData == null || countrySpinner.getCount() == 0) {
            ToastUtils.showRes(R.string.Zb);
            return;
        }

        if (!isBlankText(selectedCountry)) {
            LinkedHashMap<String, ArrayList<String>> provinces = (LinkedHashMap) countryData.getCountries().get(selectedCountry);
            // If the saved country has no province map, falls back to the first country's
            // provinces so setItems below has a non-empty key set to work with.
            if ((provinces == null) || (provinces.size() == 0)) {
                provinces = (LinkedHashMap) countryData.getCountries().get(countryAdapter.getItem(0));
            }
            countrySpinner.setSelection(countryAdapter.indexOfItem(selectedCountry));
            // Province and city items are set directly, because the listeners would otherwise
            // refill them only after the dialog appears.
            provinceAdapter.setItems(provinces.keySet());
            if (!isBlankText(selectedProvince)) {
                provinceSpinner.setSelection(provinceAdapter.indexOfItem(selectedProvince));
                cityAdapter.setItems(provinces.get(selectedProvince));
                if (!isBlankText(selectedCity)) {
                    citySpinner.setSelection(cityAdapter.indexOfItem(selectedCity));
                }
            }
        }

        locationDialog.setTitle(getString(R.string.q1));
        locationDialog.show();
    }

    /**
     * 裁剪图片
     *
     * @param uri      图片原始路径Uri
     * @param fromPick 是否来自拍照
     */
    private void startCropImage(Uri uri, boolean fromPick) {
        try {

            // Uses the platform crop action with a 1:1 aspect ratio and JPEG output. The read and
            // write grants let the crop app open FileProvider URIs such as the one built for
            // tempImageFile.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("scale", true);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // Only the avatar gets a fixed 480x480 output; in background mode the crop app keeps
            // its own output size.
            if (!isBackgroundMode) {
                intent.putExtra("outputX", 480);
                intent.putExtra("outputY", 480);
            }
            intent.putExtra("noFaceDetection", true);
            // The output target is imageUri, which is also the input in both the camera and
            // gallery cases, so the cropped image replaces the source file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); //location for image
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, cropRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(R.string.qm);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug("devlog," + "-----requestCode: " + requestCode + "---resultCode: " + resultCode + "--data:" + data + "---uriFile: " + imageUri);
        super.onActivityResult(requestCode, resultCode, data);
        final boolean fromPicture = REQUEST_CODE_PICK_PICTURE_CAMERA == requestCode || REQUEST_CODE_PICK_PICTURE_GALLERY == requestCode;
        //拾取图片 或 启动相机返回
        if (fromPicture && -1 == resultCode) {
            Uri from = null;
            // Gallery results are copied into tempImageFile and re-exposed through FileProvider,
            // so the crop app writes to a file this app controls rather than to the picked
            // content.
            if ((REQUEST_CODE_PICK_PICTURE_GALLERY == requestCode) && (null != data) && (null != data.getData())) { //来自图库
                //将 Image 存储至临时文件中
                FileUtil.copyUriToFile(this, data.getData(), tempImageFile);

                //生成 Uri
                from = FileProviderUtils.getUriForFile(this, tempImageFile);
                imageUri = from;
            } else if (REQUEST_CODE_PICK_PICTURE_CAMERA == requestCode) { //来自 Camera
                //camera 已将输出写入 imageUri 中
                from = imageUri;
            }
            // Without a gallery Uri (no data returned), nothing is cropped and the pick ends
            // silently.
            if (from != null) { //from Uri
                startCropImage(from, REQUEST_CODE_PICK_PICTURE_CAMERA == requestCode);
            }
        }

        //Crop 结果返回
        if (requestCode == cropRequestCode) { //裁剪图片返回
            if (-1 == resultCode) { //裁剪成功
                if (isBackgroundMode) {
                    // Background uploads pass 0 and avatar uploads pass 2 to ImageUploader. Either
                    // way, the returned URL is shown first and then saved to the profile.
                    ImageUploader.uploadUri(imageUri, 0, new SessionHelper.ResultCallback() {
                        @Override
                        public void onResult(boolean success, final Object result) {
                            if (success) {
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        backgroundUrl = (String) result;
                                        backgroundView.setTransformParams(true, 0, UiUtils.dp2px(10));
                                        backgroundView.setImageUrl(backgroundUrl);
                                        hasBackground = true;
                                        backgroundView.setVisibility(View.VISIBLE);
                                        //上传主页背景
                                        updateBackground(backgroundUrl);
                                    }
                                });
                            } else {
                                UiUtils.showToastWithDuration(R.string.Ol, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                } else {
                    ImageUploader.uploadUri(imageUri, 2, new SessionHelper.ResultCallback() {
                        @Override
                        public void onResult(boolean success, final Object result) {
                            if (success) {
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        avatarUrl = (String) result;
                                        avatarView.setImageUrl(avatarUrl);
                                        //上传头像
                                        updateHeadIcon(avatarUrl);
                                    }
                                });
                            } else {
                                UiUtils.showToastWithDuration(R.string.Ol, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }

            } else if (resultCode != RESULT_CANCELED) {
                UiUtils.showToastWithDuration(R.string.t5, Toast.LENGTH_LONG);
            }

        } else if (requestCode == REQUEST_CODE_EDIT_NICKNAME && resultCode == 1) {
            // Assumes the editor always returns an intent when it reports result code 1; an empty
            // name is ignored without a request.
            final String newNickName = data.getStringExtra("data");
            if (!StringUtils.isNotEmpty(newNickName)) {
                return;
            }
            updateNickname(newNickName);
        } else if (requestCode == REQUEST_CODE_EDIT_DESCRIPTION && resultCode == 1) {
            final String newSignature = data.getStringExtra("data");
            if (!StringUtils.isNotEmpty(newSignature)) {
                return;
            }
            updateSignature(newSignature);

        } else if (requestCode == REQUEST_CODE_PICK_MARK && resultCode == 1) {
            //tags
            final ArrayList selectedTags = data.getStringArrayListExtra("data");
            Logger.debug("devlog onActivity Result: " + selectedTags);
            updateTags(selectedTags, new SessionHelper.BooleanCallback() {
                @Override
                public void onResult(boolean flag) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            tags.clear();
                            if (!selectedTags.isEmpty()) {
                                tags.addAll(selectedTags);
                            }
                            refreshTagViews();

                        }
                    });
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        notifyUserInfoChange();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.Ej) {
            Intent intent = new Intent(this, RecordVoiceActivity.class);
            intent.putExtra("url", videoUrl);
            intent.putExtra("duration", videoDuration);
            startActivity(intent);

        } else if (viewId == R.id.vc) { //头像预览

            if (socialContact == null) {
                return;
            }
            ArrayList<String> headIcon = new ArrayList<>();
            headIcon.add(socialContact.getHeadIcon());
            // Previews the current head icon as a single-image gallery starting at index 0.
            IntentLauncher.showImages(this, headIcon, 0);

        } else if (viewId == R.id.Bj) { //头像设置
            startActivity(new Intent(this, EditUserAvatarActivity.class));
        } else if (viewId == R.id.zj) { //背景

            startActivity(new Intent(this, EditUserBackgroundActivity.class).putExtra("background", backgroundImageUrl));

        } else if (viewId == R.id.Dj) { //性别

            if (socialContact.getGenderModifyLeft() <= 0) {
                ToastUtils.show(getString(R.string.km));
                return;
            }

            ItemPickerDialog dialog = new ItemPickerDialog(this, new int[]{R.string.Qg, R.string.Ag});
            dialog.setItemSelectListener(new ItemPickerDialog.OnItemSelectListener() {
                @Override
                public void onItemSelect(Dialog dialog, int index) {
                    // Picker index 0 is the male label and sends 1; the other item sends 0. This
                    // matches the sex mapping used for display.
                    if (index == 0) {
                        updateGender(1);
                    } else {
                        updateGender(0);
                    }
                }
            });
            dialog.show();
        } else if (viewId == R.id.xj) { //地区选择
            showLocationDialog();
        } else if (viewId == R.id.Aj) { //生日

            if (socialContact.getAgeModifyLeft() <= 0) {
                ToastUtils.show(getString(R.string.km));
                return;
            }

            // Defaults to the first day of the year 2000 when no birthday is stored. month is
            // 0-based as the date picker expects, which is why the parsed month is reduced by 1.
            int year = 2000;
            int month = 0;
            int day = 1;

            if (StringUtils.isNotEmpty(socialContact.getBirthday())) {
                String[] items = socialContact.getBirthday().split("-");
                // Accepts only three "-"-separated parts. For example, "1995-7-3" gives year 1995,
                // month 6 and day 3; a part that fails to parse falls back to the same defaults.
                if (items.length == 3) {
                    year = StringUtils.parseIntOrDefault(items[0], 2000);
                    month = StringUtils.parseIntOrDefault(items[1], 1) - 1;
                    day = StringUtils.parseIntOrDefault(items[2], 1);
                }
            }

            DatePickerDialog.DateSetListener listener = new DatePickerDialog.DateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                    birthdayText = String.format("%d-%d-%d", year, month + 1, day);
                    Calendar calendar = Calendar.getInstance();
                    // Age is the difference in years, minus one if this year's birthday has not
                    // yet come. Calendar.MONTH is 0-based like the picker's month. For example,
                    // someone born in month 8 of year Y is 19 in month 4 of year Y+20.
                    int age = calendar.get(Calendar.YEAR) - year;
                    if (calendar.get(Calendar.MONTH) < month || (calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.DAY_OF_MONTH) < day)) {
                        age--;
                    }


                    // Birthdays giving an age under 18 are rejected locally with a toast, and no
                    // request is sent.
                    if (age < 18) {
                        birthdayText = "";
                        ToastUtils.show(getString(R.string.lm));
                        return;
                    }

                    //上传至服务器
                    updateBirthdayAndAge(birthdayText, age);
                }
            };

            DatePickerDialog.newInstance(listener, year, month, day).show(getFragmentManager(), "Datepickerdialog");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.jm);
        tagView1 = (TextView) findViewById(R.id.Rq);
        tagView2 = (TextView) findViewById(R.id.Sq);
        tagView3 = (TextView) findViewById(R.id.Tq);
        // Each tag view asks for confirmation and then removes the tag with its displayed text.
        // remove(Object) drops only the first equal entry, so one of two duplicate tags would
        // remain.
        tagView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showTitleOnlyDialog(UserInformationActivity.this, R.string.Q4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Works on a copy so the shown tags stay unchanged until the server
                        // confirms the removal.
                        List<String> updated = new ArrayList(tags);
                        updated.remove(UserInformationActivity.this.tagView1.getText().toString());

                        updateTags(updated, new SessionHelper.BooleanCallback() {
                            @Override
                            public void onResult(boolean flag) {
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tags.clear();
                                        tags.addAll(updated);
                                        refreshTagViews();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        tagView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showTitleOnlyDialog(UserInformationActivity.this, R.string.Q4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> updated = new ArrayList<>(tags);
                        updated.remove(UserInformationActivity.this.tagView2.getText().toString());

                        updateTags(updated, new SessionHelper.BooleanCallback() {
                            @Override
                            public void onResult(boolean flag) {
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tags.clear();
                                        tags.addAll(updated);
                                        refreshTagViews();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        tagView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showTitleOnlyDialog(UserInformationActivity.this, R.string.Q4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> updated = new ArrayList<>(tags);
                        updated.remove(UserInformationActivity.this.tagView3.getText().toString());

                        updateTags(updated, new SessionHelper.BooleanCallback() {
                            @Override
                            public void onResult(boolean flag) {
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tags.clear();
                                        tags.addAll(updated);
                                        refreshTagViews();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        findViewById(R.id.Pq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //标签选择
                startActivityForResult(new Intent(UserInformationActivity.this, TagChooseActivity.class).putStringArrayListExtra("currentTags", tags), REQUEST_CODE_PICK_MARK);
            }
        });

        locationDialog = new MessageDialog2(this);

        genderHintView = (TextView) findViewById(R.id.Fl);
        ageHintView = (TextView) findViewById(R.id.o1);

        genderView = (TextView) findViewById(R.id.ds);
        ageView = (TextView) findViewById(R.id.Sr);
        nicknameView = (TextView) findViewById(R.id.cs);

        findViewById(R.id.Z5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(UserInformationActivity.this, EditUserNameActivity.class).putExtra("data", nicknameView.getText().toString()), REQUEST_CODE_EDIT_NICKNAME);
            }
        });

        descriptionView = (TextView) findViewById(R.id.es);

        findViewById(R.id.b6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(UserInformationActivity.this, EditUserSignActivity.class).putExtra("data", descriptionView.getText().toString()), REQUEST_CODE_EDIT_DESCRIPTION);
            }
        });

        avatarView = (WebImageView) findViewById(R.id.vc);
        // The decoded bitmap is capped at the view's layout width, in pixels.
        avatarView.setMaxBitmapSize(avatarView.getLayoutParams().width);
        avatarView.setCircleMode(true, getColor(R.color.B));

        backgroundView = (WebImageView) findViewById(R.id.rc);
        backgroundView.setMaxBitmapSize(backgroundView.getLayoutParams().width);

        locationView = (TextView) findViewById(R.id.Rr);

        maleText = getString(R.string.Qg);
        femaleText = getString(R.string.Ag);

        showLocationPicker();

        socialContact = SessionManager.getInstance().getCurrentUser();
        // With no session user the activity is finished, but the rest of onCreate still runs;
        // refreshUserInfo returns early on null, and the location check below guards against it.
        if (socialContact == null) {
            ToastUtils.showRes(R.string.Al);
            finish();
        }

        // A stored country that is neither empty nor a single space counts as an existing location
        // for the completeness score.
        if (socialContact != null && StringUtils.isNotEmpty(socialContact.getCountry())
                && !socialContact.getCountry().equals(" ")) {
            hasLocation = true;
        }

        loadAnchorInfo();
        refreshUserInfo();

        // Reads the asset file off the main thread, then fills the country adapter on the UI
        // thread. Until then, showLocationDialog refuses to open because the spinner is empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadCountryData();
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countryData == null) {
                            return;
                        }
                        countryAdapter.setItems(countryData.getCountries().keySet());
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        int value = 0;
        if (hasDescription) {
            value = 5;
        } else {
            value = 4;
        }
        if (hasLocation) {
            value++;
        }
        if (hasTags) {
            value++;
        }
        if (value >= 7) {
            AppManager.getInstance().completeTask(1);
        }else{
            VideoLog.info("info value "+value);
        }

    }
}
