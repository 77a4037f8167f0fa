/*
 * Serializable record of a decoded GIF: its name, frame count, frame file names and the folder
 * holding them. It is written to and read back from a JSON index through its getters and setters.
 */
package com.cyranor.filter.glfilter.resource;

import java.io.Serializable;
import java.util.ArrayList;

// 存储gif解码数据
public class GifJsonInfo implements Serializable {
    public String gifName;//对应图片的名字
    public int frames = 0;//总帧数
    /**
     * Starts empty so frame names can be appended right after construction.
     */
    public ArrayList<String> frameNames = new ArrayList<>();//每帧的文件名
    public String gifFolderPath;//存储的文件夹

    public ArrayList<String> getFrameNames() {
        return frameNames;
    }

    public int getFrames() {
        return frames;
    }

    public String getGifFolderPath() {
        return gifFolderPath;
    }

    public String getGifName() {
        return gifName;
    }

    public void setFrameNames(ArrayList<String> frameNames) {
        this.frameNames = frameNames;
    }

    public void setFrames(int frames) {
        this.frames = frames;
    }

    public void setGifFolderPath(String gifFolderPath) {
        this.gifFolderPath = gifFolderPath;
    }

    public void setGifName(String gifName) {
        this.gifName = gifName;
    }
}
