/*
 * Decodes GIF raw resources into per-frame bitmap files plus a JSON index, kept in one app-private
 * subfolder per GIF. checkGifDecode reuses a folder only when its index exists and every listed
 * frame file is present and non-empty; otherwise it deletes the folder and decodes again.
 * initAssertWater runs this check for each entry of the static id-to-name table and fills the
 * instance's map with WaterData built from the results. getGifWaterData reads that map by resource
 * id, so it returns nothing until initAssertWater has run on the same instance from getInstance.
 */
package com.cyranor.filter.glfilter.resource;

import imaging.BitmapUtils;
import utils.FileUtils;
import app.util.StringUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cyranor.filter.glfilter.resource.bean.WaterData;

import java.io.File;
import java.util.HashMap;

import res.GifIds;

/**
 * 解码GIF存放目录
 */
public class GifResourceHelper {


    private static final String GIF_DIRECTORY = "gif_folder";
    private static final String SUBTITLE_DIRECTORY = "subtitle_folder";
    /**
     * Name of the JSON index written into each GIF folder. Its presence marks a finished decode.
     */
    private static String GIF_GSON_FILE_NAME = "files.json";//存储gif解码数据的文件名
    /**
     * Maps resource id to WaterData. initAssertWater refills it and getGifWaterData reads it.
     */
    private final HashMap<Integer, WaterData> mWaterFilters = new HashMap<>();

    public HashMap<Integer, WaterData> getmWaterFilters() {
        return mWaterFilters;
    }

    /**
     * Lists every GIF resource id to decode, with the name used for its folder and frame files.
     */
    private static HashMap<Integer,String> imagesGif = new HashMap<Integer,String>() {{
        put(GifIds.GIF_A1, "a1");
        put(GifIds.GIF_A2, "a2");
        put(GifIds.GIF_A3, "a3");
        put(GifIds.GIF_A4, "a4");
        put(GifIds.GIF_A5, "a5");
        put(GifIds.GIF_A6, "a6");
        put(GifIds.GIF_A7, "a7");
        put(GifIds.GIF_A8, "a8");
        put(GifIds.GIF_B1, "b1");
        put(GifIds.GIF_B2, "b2");
        put(GifIds.GIF_B3, "b3");
        put(GifIds.GIF_B4, "b4");
        put(GifIds.GIF_B5, "b5");
        put(GifIds.GIF_B6, "b6");
        put(GifIds.GIF_B7, "b7");
        put(GifIds.GIF_B8, "b8");
        put(GifIds.GIF_B9, "b9");
        put(GifIds.GIF_C1, "c1");
        put(GifIds.GIF_C2, "c2");
        put(GifIds.GIF_C3, "c3");
        put(GifIds.GIF_C4, "c4");
        put(GifIds.GIF_C5, "c5");
        put(GifIds.GIF_C6, "c6");
        put(GifIds.GIF_C7, "c7");

    }};

    private static GifResourceHelper instance;


    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static GifResourceHelper getInstance() {
        if (instance == null) {
            instance = new GifResourceHelper();
        }
        return instance;
    }

    /**
     * Returns the decoded info for resId, reusing complete files already on disk. It returns null
     * for an empty name or folder path, a failed directory creation, zero frames, a failed index
     * write, or any exception.
     */
    public static GifJsonInfo checkGifDecode(Context context, int resId, String name) {
        try {
            //判断是否已经解码
            String parentFolder = getGifDirectory(context);
            if (StringUtils.isEmpty(name)) {
                return null;
            }
            if (StringUtils.isEmpty(parentFolder)) {
                return null;
            }
            // Each GIF gets its own subfolder named after name, e.g. gif_folder/a1 under the files
            // directory.
            String gifFolder = parentFolder + File.separator + name;
            //获取每一帧JSON存取的文件路径
            if (FileUtils.exists(gifFolder)) {//如果存在
                //判断是否已经解码完成,如果解码完成返回正确数据,否则删除文件夹,重新解码
                String gifGsonFilePath = gifFolder + File.separator + GIF_GSON_FILE_NAME;
                if (FileUtils.exists(gifGsonFilePath)) {
                    String gifString = FileUtils.readFile(new File(gifGsonFilePath));
                    if (!StringUtils.isEmpty(gifString)) {
                        GifJsonInfo gifJsonInfo = null;//解析完成数据
                        // fastjson rebuilds the record from the stored index text.
                        gifJsonInfo = JSON.parseObject(gifString, GifJsonInfo.class);
                        //查看帧名称,判断帧
                        if (gifJsonInfo != null && gifJsonInfo.getFrames() > 0) {
                            if (gifJsonInfo.getFrameNames() != null && gifJsonInfo.getFrameNames().size() > 0) {
                                //判断文件是否已经存在,且带有内容
                                boolean needClear = false;//是否需要清理数据,重新解码
                                // A missing or zero-length frame file marks the cache as broken.
                                // The loop stops there, and the whole folder is deleted and
                                // decoded again.
                                for (String frameName : gifJsonInfo.getFrameNames()) {
                                    File fileIterator = new File(gifFolder + File.separator + frameName);
                                    if (!fileIterator.exists() || fileIterator.length() <= 0) {
                                        needClear = true;
                                        break;
                                    }
                                }
                                // The folder path is set to the one computed now before the cached
                                // info is returned.
                                if (!needClear) {//所有文件都存在,返回,如果不存在执行删除
                                    //为解码文件设置路径
                                    gifJsonInfo.setGifFolderPath(gifFolder);
                                    Log.d("checkGifDecode"," Gif is already decoded: "+" " + gifString + " gifFolder: " + gifFolder);
                                    return gifJsonInfo;
                                }
                            }
                        }
                    }
                }
                //删除文件夹下所有内容
                FileUtils.deleteFile(gifFolder);
            }
            //创建文件夹,进行解码处理
            boolean flag = FileUtils.createDirectory(gifFolder);
            if (flag) {//创建成功,非创建失败,可能已存在
                //开始解码文件
                GifDecoder decoder = new GifDecoder();
                decoder.read(context.getResources().openRawResource(resId));
                //进行存储处理
                if (decoder.getFrameCount() <= 0) {//合法保护
                    // With no frames, the newly created folder is left empty. The next call finds
                    // no index there, deletes the folder and tries again.
                    return null;
                }
                int frameCount = decoder.getFrameCount();
                //保存JSON数据
                GifJsonInfo gifJsonInfo = new GifJsonInfo();
                gifJsonInfo.setGifName(name);
                gifJsonInfo.setFrames(frameCount);
                //为解码文件设置路径
                gifJsonInfo.setGifFolderPath(gifFolder);
                //保存每一帧数据
                for (int i = 0; i < frameCount; i++) {
                    Bitmap bitmap = decoder.getFrame(i);
                    // Frame files are named name + index + ".j", so name a1 with frame 3 gives
                    // a13.j.
                    String bitmapName = name + i + ".j";
                    BitmapUtils.saveBitmap(context, gifFolder + File.separator + bitmapName, bitmap, false);
                    // Names are appended in frame order, so the index lists frames by position.
                    gifJsonInfo.getFrameNames().add(bitmapName);
                }
                //存储JSON
                String gifString = JSON.toJSONString(gifJsonInfo);
                // The index is written only after all frames, so an interrupted decode leaves no
                // index and is redone on the next call.
                boolean result = FileUtils.writeFile(new File(gifFolder + File.separator + GIF_GSON_FILE_NAME), gifString, false);
                // If the write fails, null is returned. The saved frames stay without an index, so
                // the next call clears them and re-decodes.
                if (result) {
                    Log.d("checkGifDecode"," Gif decode ok: " + gifString);
                    return gifJsonInfo;
                }
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * 获取文字资源根目录
     */
    public static String getSubtitleDirectory(Context context) {
        String folderPath;
        // Internal files storage is preferred. The external app folder is used only when
        // getFilesDir() returns null and external storage is mounted.
        if (context.getFilesDir() != null) {
            folderPath = context.getFilesDir() + File.separator + SUBTITLE_DIRECTORY;
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    context.getExternalFilesDir(SUBTITLE_DIRECTORY) != null) {
                folderPath = context.getExternalFilesDir(SUBTITLE_DIRECTORY).getAbsolutePath();
            } else {
                folderPath = context.getFilesDir() + File.separator + SUBTITLE_DIRECTORY;
            }
        }
        return folderPath;
    }

    /**
     * 获取文件夹目录
     *
     * @param context
     */
    public static String getGifDirectory(Context context) {
        String folderPath;
        // Makes the same storage choice as getSubtitleDirectory, using gif_folder as the folder
        // name.
        if (context.getFilesDir() != null) {
            folderPath = context.getFilesDir() + File.separator + GIF_DIRECTORY;
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    context.getExternalFilesDir(GIF_DIRECTORY) != null) {
                folderPath = context.getExternalFilesDir(GIF_DIRECTORY).getAbsolutePath();
            } else {
                folderPath = context.getFilesDir() + File.separator + GIF_DIRECTORY;
            }
        }

        return folderPath;
    }


    public void initAssertWater(Context context) {
        // Cleared first, so an entry that fails to decode in this run leaves no stale data behind.
        mWaterFilters.clear();
        for (int resId : imagesGif.keySet()) {
            // Checks or decodes each GIF in turn on the calling thread. An entry whose result is
            // null gets no WaterData.
            GifJsonInfo gifInfo = checkGifDecode(context, resId, imagesGif.get(resId));
            if (gifInfo != null) {
                // Keyed by resource id, using the folder path, name and frame count from the
                // decoded info.
                mWaterFilters.put(resId, new WaterData(resId,1,"",gifInfo.gifFolderPath,gifInfo.gifName,3,gifInfo.frames));
            }
        }
    }

    /**
     * The argument is matched against the resource ids used as keys. The result is null when the
     * map is empty or holds no such id.
     */
    public WaterData getGifWaterData(int curFilterIndex) {
        if (mWaterFilters == null || mWaterFilters.size()<=0){
            return null;
        }
        if (mWaterFilters.containsKey(curFilterIndex)){
            return mWaterFilters.get(curFilterIndex);
        }
        return null;
    }
}
