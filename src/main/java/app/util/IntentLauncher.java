/*
 * Static launch helpers, each of which builds an explicit Intent for one screen, fills it with the
 * extras that screen reads, and starts it from the caller's Activity or Context. Most helpers
 * start the screen directly. A few use startActivityForResult with a fixed or caller-given request
 * code, so the caller's onActivityResult must test for that same code. Many later methods are thin
 * aliases that forward to an earlier launcher with some arguments fixed or dropped, so changing an
 * extra key or request code in a base launcher changes every alias that reaches it. The class has
 * no fields; the only state it touches lives in singletons it calls, such as the session user id
 * and the music playlist.
 */
package app.util;

import logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.elnovio.account.AccountActivity;
import com.elnovio.account.AccountSaleActivity;
import com.elnovio.account.BillListActivity;
import com.elnovio.account.model.OrderInfoModel;
import com.elnovio.account.pay.PayActivity;
import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.DomainReplacer;
import com.elnovio.basic.LoverApplication;
import com.elnovio.chatgroup.GrpFileActivity;
import com.elnovio.ffmpeg.AudioMixActivity;
import com.elnovio.ffmpeg.SelectVideoActivity;
import com.elnovio.ffmpeg.SubtitleEditActivity;
import com.elnovio.ffmpeg.VEEditActivity;
import com.elnovio.ffmpeg.model.AudioMix;
import com.elnovio.ffmpeg.model.EditorVideo;
import com.elnovio.im.activity.ImAddFriendAndTroopActivity;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.im.activity.ImChatInfoActivity;
import com.elnovio.im.activity.ImChooseGroupActivity;
import com.elnovio.im.activity.ImTroopInfoActivity;
import com.elnovio.im.activity.RoomConvChatActivity;
import com.elnovio.im.videocall.CallActivity;
import com.elnovio.im.videocall.VoiceCallActivity;
import com.elnovio.im.table.Troop;
import com.elnovio.interact.InteractPublishActivity;
import com.elnovio.interact.InteractUserActivity;
import com.elnovio.manager.SessionManager;
import com.elnovio.musiclist.MusicDataManager;
import com.elnovio.musiclist.MusicPlayerActivity;
import com.elnovio.resourcepick.photopicker.ImageViewActivity;
import com.elnovio.room.cinema.CinemaPrivateActivity;
import com.elnovio.room.music.MusicChatPrivateActivity;
import com.elnovio.room.playroom.PlayRoomActivity;
import com.elnovio.room.workbench.WorkbenchActivity;
import com.elnovio.setting.UserInformationActivity;
import com.elnovio.setting.login.LoginActivity;
import com.elnovio.videoplayer.newexoplayer.ExoPlayerActivity;
import com.elnovio.webview.WebActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract only so it is not instantiated directly; every member is static.
 */
public abstract class IntentLauncher {

    /**
     * Opens the play room in AI mode: ai_mode is always true here, and ai_uid carries the AI user
     * id alongside the room id.
     */
    public static void startAiPlayRoom(Activity from, long roomId, long aiUid) {
        from.startActivity(new Intent(from, PlayRoomActivity.class)
                .putExtra("room_id", roomId)
                .putExtra("ai_mode", true)
                .putExtra("ai_uid", aiUid)
        );
    }

    /**
     * The roomType goes under the generic type key, which CinemaPrivateActivity shares with the
     * invite, initiator and history launchers further down; those fix type to 3 or 0 instead of
     * taking it from the caller.
     */
    public static void startCinemaPrivate(Activity from, int roomType, long targetId) {
        Intent i = new Intent(from, CinemaPrivateActivity.class);
        i.putExtra("type", roomType);
        i.putExtra("target_id", targetId);
        from.startActivity(i);
    }

    /**
     * Same extras as startCinemaPrivate plus video_url; the video URL is put even when it is null,
     * so the key is always present.
     */
    public static void startCinemaPrivateWithVideo(Activity from, int roomType, long targetId, String videoUrl) {
        Intent i = new Intent(from, CinemaPrivateActivity.class);
        i.putExtra("type", roomType);
        i.putExtra("target_id", targetId);
        i.putExtra("video_url", videoUrl);
        from.startActivity(i);
    }

    public static void startMusicChatPrivate(Activity from, int roomType, long targetId) {
        Intent i = new Intent(from, MusicChatPrivateActivity.class);
        i.putExtra("type", roomType);
        i.putExtra("target_id", targetId);
        from.startActivity(i);
    }

    public static void startWorkbench(Activity from, int roomType, long targetId) {
        Intent i = new Intent(from, WorkbenchActivity.class);
        i.putExtra("type", roomType);
        i.putExtra("target_id", targetId);
        from.startActivity(i);
    }

    /**
     * file_path is added only for a non-null, non-empty path, so in that case the Intent is
     * identical to the one startWorkbench builds.
     */
    public static void startWorkbenchWithFile(Activity from, int roomType, long targetId, String filePath) {
        Intent i = new Intent(from, WorkbenchActivity.class);
        i.putExtra("type", roomType);
        i.putExtra("target_id", targetId);
        if (StringUtils.isNotEmpty(filePath)) {
            i.putExtra("file_path", filePath);
        }
        from.startActivity(i);
    }

    /**
     * Publishes with an empty circle id, group 0 and isPublish false, so only the type and the
     * payload object vary.
     */
    public static void startInteractPublish(Activity from, int type, Serializable obj) {
        startInteractPublishDetail(from, type, "", 0, false, obj);
    }

    public static void startInteractPublishDetail(Activity from, int type, String circleId,
                                                  long groupId, boolean isPublish, Serializable obj) {
        Intent i = new Intent(from, InteractPublishActivity.class);
        i.putExtra("type", type);
        i.putExtra("circle_id", circleId);
        i.putExtra("group_id", groupId);
        i.putExtra("is_publish", isPublish);
        i.putExtra("obj", obj);
        from.startActivity(i);
    }

    /**
     * The raw lists are cast to Serializable, so the concrete list passed in must be serializable
     * (an ArrayList is); any other List type throws ClassCastException here, before anything
     * starts. The edited result returns under reqCode.
     */
    public static void startSubtitleEdit(Activity from, List videos, List subtitles, int reqCode) {
        Intent i = new Intent(from, SubtitleEditActivity.class);
        i.putExtra("videos", (Serializable) videos);
        i.putExtra("subtitles", (Serializable) subtitles);
        from.startActivityForResult(i, reqCode);
    }

    /**
     * Picks the group-file type from whether a troop is given: 340 without one, 40 with one. Both
     * have tens digit 4, so startGroupFileFull forwards filePath as file_name and starts for a
     * result with request code 103 in either case.
     */
    public static void startGroupFileForTroop(Activity from, Troop troop, String filePath) {
        if (troop == null) {
            startGroupFileFull(from, null, 340, filePath);
        } else {
            startGroupFileFull(from, troop, 40, filePath);
        }
    }

    public static void startPlaceholder(Activity from, long cacheSize, boolean mobileLimit, String message, String tip) {
    }

    /**
     * Forwards to startUserProfile with an empty circle id.
     */
    public static void startUserInteract(Activity from, long feedId, int interactPosition, long interactCategoryId) {
        startUserProfile(from, feedId, interactPosition, "");
    }

    /**
     * A feed id of 0, or the signed-in user's own id, opens the own-profile settings screen with
     * no extras; any other id opens that user's interact page with the origin type and circle id.
     * Example: with session user 42, an id of 42 opens UserInformationActivity, while 43 opens
     * InteractUserActivity with user_id 43.
     */
    public static void startUserProfile(Activity from, long feedId, int interactPosition, String mangeFeedId) {
        if (feedId != 0 && feedId != SessionManager.getInstance().getUserId()) {
            Intent i = new Intent(from, InteractUserActivity.class);
            i.putExtra("user_id", feedId);
            i.putExtra("from_type", interactPosition);
            i.putExtra("from_circle_id", mangeFeedId);
            from.startActivity(i);
        } else {
            from.startActivity(new Intent(from, UserInformationActivity.class));
        }
    }

    /**
     * Does nothing unless the id is positive and both nickname and avatar are non-empty; if they
     * are, it opens the Flutter host page with anchor_type fixed at 0.
     */
    public static void startHostFlutter(Activity from, long guide, String guideNickname, String guideAvatar) {
        if (guide > 0 && StringUtils.isNotEmpty(guideNickname) && StringUtils.isNotEmpty(guideAvatar)) {
            Intent i = new Intent(from, BasicFlutterActivity.class);
            i.putExtra("entry", "entryForHost");
            i.putExtra("id", guide);
            i.putExtra("name", guideNickname);
            i.putExtra("avatar", guideAvatar);
            i.putExtra("anchor_type", 0);
            from.startActivity(i);
        }
    }

    /**
     * Same guard and extras as startHostFlutter, except that anchor_type comes from the caller.
     */
    public static void startHostFlutterWithType(Activity from, long guide, String guideNickname, String guideAvatar, int anchorType) {
        if (guide > 0 && StringUtils.isNotEmpty(guideNickname) && StringUtils.isNotEmpty(guideAvatar)) {
            Intent i = new Intent(from, BasicFlutterActivity.class);
            i.putExtra("entry", "entryForHost");
            i.putExtra("id", guide);
            i.putExtra("name", guideNickname);
            i.putExtra("avatar", guideAvatar);
            i.putExtra("anchor_type", anchorType);
            from.startActivity(i);
        }
    }

    /**
     * The edited video returns to the caller's onActivityResult under the fixed request code 11.
     */
    public static void startVideoEdit(Activity from, EditorVideo editorVideos) {
        Intent i = new Intent(from, VEEditActivity.class);
        i.putExtra("video", editorVideos);
        from.startActivityForResult(i, 11);
    }

    /**
     * The troop is sent as a fastjson string rather than an object, so the receiver has to parse
     * it back. Only addMore == 1 starts for a result (request code 91) and adds add_more; any
     * other value, including 0, starts the picker with no result expected.
     */
    public static void startSelectVideo(Activity from, Troop troop, int addMore) {
        Intent i = new Intent(from, SelectVideoActivity.class);
        if (null != troop) {
            i.putExtra("troop", JSON.toJSONString(troop));
        }
        if (1 == addMore) {
            i.putExtra("add_more", addMore);
            from.startActivityForResult(i, 91);
        } else {
            from.startActivity(i);
        }
    }

    /**
     * BasicFlutterActivity chooses its page from the entry string; entryForVip carries no other
     * extras.
     */
    public static void startVipFlutter(Activity from) {
        Intent i = new Intent(from, BasicFlutterActivity.class);
        i.putExtra("entry", "entryForVip");
        from.startActivity(i);
    }

    public static void startWebDefault(Activity from, String url) {
        startWeb(from, url, false);
    }

    /**
     * isShare is written to both the share and the loading extras, so the two always carry the
     * same value.
     */
    public static void startWeb(Activity from, String url, boolean isShare) {
        Intent i = new Intent(from, WebActivity.class);
        i.putExtra("url", url);
        i.putExtra("share", isShare);
        i.putExtra("loading", isShare);
        from.startActivity(i);
    }

    /**
     * Joins as the invited side, with type 3 and initiator false; startCinemaInitiator builds the
     * same Intent with initiator true and oversea false.
     */
    public static void startCinemaInvite(Activity from, long target, boolean isOverseas) {
        Intent i = new Intent(from, CinemaPrivateActivity.class);
        i.putExtra("type", 3);
        i.putExtra("target_id", target);
        i.putExtra("initiator", false);
        i.putExtra("oversea", isOverseas);
        from.startActivity(i);
    }

    /**
     * data is passed through unchanged as the info string; startConsumOrderFlutter builds the same
     * Intent shape with a different entry.
     */
    public static void startAnchorOrderFlutter(Activity from, String data) {
        Intent i = new Intent(from, BasicFlutterActivity.class);
        i.putExtra("entry", "entryForAnchorOrder");
        i.putExtra("info", data);
        from.startActivity(i);
    }

    /**
     * As in startSubtitleEdit, the video list must be a Serializable list. audio is added only
     * when it is non-null, so no audio key is present when none is chosen.
     */
    public static void startAudioMix(Activity from, List videos, AudioMix audio, int reqCode) {
        Intent i = new Intent(from, AudioMixActivity.class);
        i.putExtra("videos", (Serializable) videos);
        if (audio != null) {
            i.putExtra("audio", audio);
        }
        from.startActivityForResult(i, reqCode);
    }

    public static void startBillList(Activity from, int type) {
        Intent i = new Intent(from, BillListActivity.class);
        i.putExtra("type", type);
        from.startActivity(i);
    }

    public static void startAccountSale(Context from) {
        from.startActivity(new Intent(from, AccountSaleActivity.class));
    }

    /**
     * Reopens a cinema room as type 0, identified by room_id together with the wall and history
     * ids.
     */
    public static void startCinemaHistory(Activity from, long roomId, int url, String wall, String history) {
        Intent i = new Intent(from, CinemaPrivateActivity.class);
        i.putExtra("type", 0);
        i.putExtra("room_id", roomId);
        i.putExtra("wall_id", wall);
        i.putExtra("history_id", history);
        from.startActivity(i);
    }

    /**
     * Forwards with the flag false.
     */
    public static void playVideo(Context from, String play) {
        playVideoWithOptions(from, play, false);
    }

    /**
     * A null or empty path does nothing. Otherwise the path is first rewritten by DomainReplacer,
     * and the rewritten value is what the player receives both as the videoPath extra and as the
     * Intent data.
     */
    public static void playVideoWithOptions(Context from, String play, boolean showDownloadButton) {
        if (StringUtils.isNotEmpty(play)) {
            play = DomainReplacer.getInstance().rewriteToHostUrl(play);
            Intent i = new Intent(from, ExoPlayerActivity.class);
            i.putExtra("videoPath", play);
            i.putExtra("hide_download", showDownloadButton);
            Logger.log("otter  play URL OR path: " + play);
            if (StringUtils.isNotEmpty(play) && !play.startsWith("http") && FileUtils.isFileExists(play) && (play.contains("#") || play.contains("?"))) {
                Uri fileUri = Uri.fromFile(new File(play));
                i.setData(fileUri);
                Logger.log("otter     Uri.fromFile path: " + play);
            } else {
                i.setData(Uri.parse(play));
            }
            i.setAction("com.google.android.exoplayer.demo.action.VIEW");
            from.startActivity(i);
        }
    }

    public static void startGroupFileWithType(Activity from, Troop troop, int type) {
        // An empty filePath is passed, so for a type whose tens digit is 4 the file_name extra is
        // the empty string.
        startGroupFileFull(from, troop, type, "");
    }

    public static void startGroupFileFull(Activity from, Troop troop, int type, String filePath) {
        Intent i = new Intent(from, GrpFileActivity.class);
        if (null != troop) {
            i.putExtra("troop", JSON.toJSONString(troop));
        }
        i.putExtra("type", type);
        // Type 0 opens the file screen with no result expected; any other type starts it for a
        // result under request code 103.
        if (type != 0) {
            // tens digit of the type decides whether a file name is passed
            int filter = (type % 100) / 10;
            // Example: type 340 gives (340 % 100) / 10 = 4, so file_name is set; type 25 gives 2,
            // so it is not.
            if (filter == 4) {
                i.putExtra("file_name", filePath);
            }
            from.startActivityForResult(i, 103);
        } else {
            from.startActivity(i);
        }
    }

    /**
     * The target id goes under receiverId, the same key the for-result variant and chat info use.
     */
    public static void startImChat(Activity from, long targetId) {
        Intent i = new Intent(from, ImChatActivity.class);
        i.putExtra("receiverId", targetId);
        from.startActivity(i);
    }

    public static void startImChatForResult(Activity from, long targetId, int reqCode) {
        Intent i = new Intent(from, ImChatActivity.class);
        i.putExtra("receiverId", targetId);
        from.startActivityForResult(i, reqCode);
    }

    /**
     * Chat info starts for a result with the fixed request code 26.
     */
    public static void startImChatInfo(Activity from, long chatId) {
        Intent i = new Intent(from, ImChatInfoActivity.class);
        i.putExtra("receiverId", chatId);
        from.startActivityForResult(i, 26);
    }

    /**
     * mode 1 and type 1 are fixed; the chosen group comes back under request code 99.
     */
    public static void startChooseGroup(Activity from) {
        Intent i = new Intent(from, ImChooseGroupActivity.class);
        i.putExtra("mode", 1);
        i.putExtra("type", 1);
        from.startActivityForResult(i, 99);
    }

    public static void startTroopInfo(Activity from, long troopId) {
        Intent i = new Intent(from, ImTroopInfoActivity.class);
        i.putExtra("troopId", troopId);
        from.startActivity(i);
    }

    public static void startTroopInfoDetail(Activity from, long troopId,
                                            String troopName, String avatar, String intro) {
        // Same screen and troopId key as startTroopInfo, plus name, avatar and intro extras.
        Intent i = new Intent(from, ImTroopInfoActivity.class);
        i.putExtra("troopId", troopId);
        i.putExtra("troopName", troopName);
        i.putExtra("avatar", avatar);
        i.putExtra("intro", intro);
        from.startActivity(i);
    }

    public static void showImages(Context context, List images, int position) {
        showImagesWithMode(context, images, position, 0);
    }

    public static void showImagesWithMode(Context context, List images, int position, int mode) {
        Intent i = new Intent(context, ImageViewActivity.class);
        // putStringArrayListExtra needs an ArrayList, so a list that already is one is passed as
        // is, and any other List is copied into a new one. The unchecked cast does not check that
        // the elements are Strings, and a null list throws in the copy constructor.
        if (images instanceof ArrayList) {
            i.putStringArrayListExtra("images", (ArrayList<String>) images);
        } else {
            i.putStringArrayListExtra("images", new ArrayList<>(images));
        }
        i.putExtra("position", position);
        i.putExtra("mode", mode);
        context.startActivity(i);
    }

    public static void startPlaceholderTwo(Activity from, long userId, String groupId) {
    }

    public static void openLocalFile(Activity from, String filePath) {
        File originalFile = new File(filePath);
        // Only an existing regular file is handed to FileProviderUtils; a directory or a missing
        // path is logged and nothing opens. A null filePath throws in the File constructor.
        if (originalFile.isFile() && originalFile.exists()) {
            FileProviderUtils.openFile(from, originalFile);
        } else {
            VideoLog.error("openLocalFile bad file");
        }
    }

    public static void startLogin() {
        // Uses the application context because no Activity is passed in. FLAG_ACTIVITY_NEW_TASK is
        // required by Android when an activity is started from a non-Activity context.
        Context from = LoverApplication.getInstance();
        Intent i = new Intent(from, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(i);
    }

    public static void startMusicPlayer(Activity from, List musicList, int index, MusicDataManager.MusicSource source) {
        Intent i = new Intent(from, MusicPlayerActivity.class);
        // The playlist is set on the MusicDataManager singleton before the screen starts, and
        // play() is called right after startActivity returns. startActivity only queues the
        // launch, so playback can begin before the player screen appears.
        MusicDataManager.getInstance().setPlayList(source, musicList, index);
        from.startActivity(i);
        MusicDataManager.getInstance().play();
    }

    /**
     * 消费订单
     */
    public static void startConsumOrderFlutter(Activity from, String data) {
        Intent i = new Intent(from, BasicFlutterActivity.class);
        i.putExtra("entry", "entryForConsumOrder");
        i.putExtra("info", data);
        from.startActivity(i);
    }

    public static void startPay(Context from, OrderInfoModel order) {
        // order must not be null; its five fields are copied into separate extras rather than
        // passing the model itself.
        Intent i = new Intent(from, PayActivity.class);
        i.putExtra("id", order.getId());
        i.putExtra("time", order.getTime());
        i.putExtra("expire", order.getExpireTime());
        i.putExtra("vCoin", order.getvCoin());
        i.putExtra("money", order.getMoney());
        from.startActivity(i);
    }

    public static void startCinemaInitiator(Activity from, long userId) {
        // Starts as the initiating side, with type 3, initiator true and oversea fixed at false.
        Intent i = new Intent(from, CinemaPrivateActivity.class);
        i.putExtra("type", 3);
        i.putExtra("target_id", userId);
        i.putExtra("initiator", true);
        i.putExtra("oversea", false);
        from.startActivity(i);
    }

    // ---- the names other screens call these launchers by ----

    public static void openUrl(Activity from, String url) {
        // Every web alias below calls startWeb: openNews fixes share to true, and the others use
        // false or pass on the caller's flag.
        startWeb(from, url, false);
    }

    public static void openWebPage(Activity from, String url) {
        startWeb(from, url, false);
    }

    public static void openWebPage(Activity from, String url, boolean isShare) {
        startWeb(from, url, isShare);
    }

    public static void openWebUrl(Activity from, String url) {
        startWeb(from, url, false);
    }

    public static void startWebSimple(Activity from, String url) {
        startWeb(from, url, false);
    }

    public static void startYstLicence(Activity from, String url) {
        startWeb(from, url, false);
    }

    public static void openNews(Activity from, String url) {
        // News pages always open with share and loading both true.
        startWeb(from, url, true);
    }

    public static void openLink(Activity from, String url, boolean isShare) {
        startWeb(from, url, isShare);
    }

    /** QR content that is not one of the app's own codes: a web address opens in the browser. */
    public static void openQrContent(Activity from, String content) {
        if (content != null && (content.startsWith("http://") || content.startsWith("https://"))) {
            startWeb(from, content, false);
        } else {
            ToastUtils.show(String.valueOf(content));
        }
    }

    public static void openChat(Activity from, long targetId) {
        startImChat(from, targetId);
    }

    public static void openChatProfile(Activity from, long chatId, String name, String avatar, int anonymous) {
        // Opens chat info for chatId, which starts it for a result under code 26 through
        // startImChatInfo.
        startImChatInfo(from, chatId);
    }

    public static void openProfile(Activity from, long userId, int fromType, long circleId) {
        // circleId is turned into text, so 0 becomes the string "0", not an empty string.
        startUserProfile(from, userId, fromType, String.valueOf(circleId));
    }

    public static void openUserProfile(Activity from, long userId, int fromType, long circleId) {
        startUserProfile(from, userId, fromType, String.valueOf(circleId));
    }

    public static void openUserPage(Activity from, long userId, int fromType, long circleId) {
        startUserProfile(from, userId, fromType, String.valueOf(circleId));
    }

    public static void openUserPage(Activity from, long userId, String nickname, String avatar, int anchorType) {
        // Same guard as startHostFlutterWithType: a non-positive id or an empty nickname or avatar
        // opens nothing.
        startHostFlutterWithType(from, userId, nickname, avatar, anchorType);
    }

    public static void openCardDetail(Activity from, long userId, String name, String avatar, String content) {
        // Goes through startHostFlutter, so anchor_type is 0.
        startHostFlutter(from, userId, name, avatar);
    }

    /** An invite code read from a QR code: the add-friend screen looks it up. */
    public static void openWithCode(Activity from, String code) {
        Intent i = new Intent(from, ImAddFriendAndTroopActivity.class);
        // The code is passed under the code key for the add-friend screen to look up.
        i.putExtra("code", code);
        from.startActivity(i);
    }

    /** A room read from a QR code: its room conversation. */
    public static void openRoom(Activity from, long roomId, String name, String avatar, String password) {
        Intent i = new Intent(from, RoomConvChatActivity.class);
        // The room id goes under con_id for the room conversation screen.
        i.putExtra("con_id", roomId);
        from.startActivity(i);
    }

    /**
     * Shared by the content aliases below. The id is sent as a String, so the receiver must read
     * it with getStringExtra; getLongExtra would return its default.
     */
    private static void openContent(Activity from, long contentId) {
        Intent i = new Intent(from, BasicFlutterActivity.class);
        i.putExtra("entry", "entryForContent");
        i.putExtra("id", String.valueOf(contentId));
        from.startActivity(i);
    }

    public static void openArticle(Activity from, long contentId, String extra) {
        openContent(from, contentId);
    }

    public static void openPaidContent(Activity from, long contentId, long conversationId) {
        openContent(from, contentId);
    }

    public static void startDiaryDetail(Activity from, long contentId, String extra) {
        openContent(from, contentId);
    }

    /** A shared cinema room from a link message: joins it with the link's video. */
    public static void openShopChat(Activity from, long roomId, int roomType, String videoUrl, String videoName) {
        // roomId becomes the target_id extra and roomType the type extra through
        // startCinemaPrivateWithVideo.
        startCinemaPrivateWithVideo(from, roomType, roomId, videoUrl);
    }

    public static void startAudioCall(Activity from, int chatType, long conversationId) {
        // Starts the voice screen as the calling side, with the conversation id under the
        // namespaced CONVID key.
        Intent i = new Intent(from, VoiceCallActivity.class);
        i.putExtra("com.elnovio.im.CONVID", conversationId);
        i.putExtra("com.elnovio.im.INITIATOR", true);
        from.startActivity(i);
    }

    public static void startVideoCall(Activity from, int chatType, long conversationId) {
        // Uses CallActivity rather than VoiceCallActivity and adds the VIDEO_CALL flag next to the
        // same CONVID and INITIATOR extras.
        Intent i = new Intent(from, CallActivity.class);
        i.putExtra("com.elnovio.im.CONVID", conversationId);
        i.putExtra("com.elnovio.im.INITIATOR", true);
        i.putExtra("com.elnovio.im.VIDEO_CALL", true);
        from.startActivity(i);
    }

    public static void startRoomVideoCall(Activity from, int chatType, long conversationId) {
        startVideoCall(from, chatType, conversationId);
    }

    public static void startTroopCircle(Activity from, long troopId, boolean isMember, String name, String avatar) {
        // Opens the troop info screen with an empty intro.
        startTroopInfoDetail(from, troopId, name, avatar, "");
    }

    public static void openImageViewer(Context context, List images, int position, int mode) {
        showImagesWithMode(context, images, position, mode);
    }

    public static void previewImages(Context context, List images, int position) {
        // Image preview with mode 0.
        showImagesWithMode(context, images, position, 0);
    }

    public static void previewImages(Context context, List images, int position, int mode) {
        showImagesWithMode(context, images, position, mode);
    }

    public static void openFile(Activity from, String filePath) {
        openLocalFile(from, filePath);
    }

    public static void openAnchorOrderDetail(Activity from, String data) {
        startAnchorOrderFlutter(from, data);
    }

    public static void openUserOrderDetail(Activity from, String data) {
        startConsumOrderFlutter(from, data);
    }

    public static void startVipBuyActivity(Activity from) {
        startVipFlutter(from);
    }

    /** Top-up: the wallet screen. */
    public static void startChargeActivity(Activity from) {
        // Wallet top-up opens AccountActivity with no extras.
        from.startActivity(new Intent(from, AccountActivity.class));
    }
}
