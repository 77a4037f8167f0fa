/*
 * Builds the upload-mode choices shown to the user for one video. Each entry pairs a mode number
 * with a title and intro read from string resources and copies the video's duration, size and name
 * unchanged. One factory returns modes 1, 2 and 3; the other returns only modes 2 and 3. The entry
 * whose mode equals selectedType gets the selected suffix appended to its title.
 */
package com.elnovio.tasklist.model;

import android.content.Context;

import com.elnovio.lover.R;

import java.util.ArrayList;

public class VideoUploadModel {
    /**
     * Holds the mode number 1, 2 or 3 given by the factory methods.
     */
    public int modeType;
    public String modelName;
    public String modelIntro;
    public long videoDuration;//视频时长
    public long videoSize;//视频大小
    public String videoName;


    /**
     * Fields are assigned as given, with no validation of the mode number or the sizes.
     */
    public VideoUploadModel(int modeType, String modelName, String modelIntro, long videoDuration, long videoSize, String videoName) {
        this.modeType = modeType;//上传类型
        this.modelName = modelName;//模式标题
        this.modelIntro = modelIntro;//模式描述
        this.videoDuration = videoDuration;
        this.videoSize = videoSize;
        this.videoName = videoName;
    }

    public static ArrayList<VideoUploadModel> getAllUploadModeModelHashtable( Context context, long videoDuration,
                                                                             long videoSize, String videoName,int selectedType) {
        ArrayList<VideoUploadModel> models = new ArrayList<>();
        // With selectedType 2, only the mode 2 title gets the suffix; a selectedType matching no
        // mode, such as 0, leaves all three titles plain.
        models.add(new VideoUploadModel(1, selectedType==1? context.getString(R.string.upload_mode_1_name) + context.getString(R.string.upload_mode_selected_suffix) : context.getString(R.string.upload_mode_1_name), context.getString(R.string.upload_mode_1_intro), videoDuration, videoSize, videoName));
        models.add(new VideoUploadModel(2, selectedType==2? context.getString(R.string.upload_mode_2_name) + context.getString(R.string.upload_mode_selected_suffix) : context.getString(R.string.upload_mode_2_name), context.getString(R.string.upload_mode_2_intro), videoDuration, videoSize, videoName));
        models.add(new VideoUploadModel(3, selectedType==3? context.getString(R.string.upload_mode_3_name) + context.getString(R.string.upload_mode_selected_suffix) : context.getString(R.string.upload_mode_3_name), context.getString(R.string.upload_mode_3_intro), videoDuration, videoSize, videoName));
        return models;
    }

    /**
     * Mode 1 is left out here, so a selectedType of 1 marks no entry in this list.
     */
    public static ArrayList<VideoUploadModel> getLowUploadModeModelHashtable(Context context, long videoDuration,
                                                                             long videoSize, String videoName, int selectedType) {
        ArrayList<VideoUploadModel> models = new ArrayList<>();
        models.add(new VideoUploadModel(2, selectedType==2? context.getString(R.string.upload_mode_2_name) + context.getString(R.string.upload_mode_selected_suffix) : context.getString(R.string.upload_mode_2_name), context.getString(R.string.upload_mode_2_intro), videoDuration, videoSize, videoName));
        models.add(new VideoUploadModel(3, selectedType==3? context.getString(R.string.upload_mode_3_name) + context.getString(R.string.upload_mode_selected_suffix) : context.getString(R.string.upload_mode_3_name), context.getString(R.string.upload_mode_3_intro), videoDuration, videoSize, videoName));
        return models;
    }
}
