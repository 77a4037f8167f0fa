package com.elnovio.room.workbench.whiteboard.model;

import com.elnovio.lover.R;

import java.io.Serializable;
import java.util.Locale;

/**
 * A document of the user's office space (api/space/get_my_offices), shown in the workbench.
 */
public class SynchFileInfo implements Serializable {

    private String id;
    private String name;
    private String url;
    private String format;
    /** bytes */
    private long size;
    /** milliseconds */
    private long time;

    /** Chosen in the document list. */
    public boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int gainIconResourceId() {
        String f = format == null ? "" : format.toLowerCase(Locale.ROOT);
        switch (f) {
            case "doc":
            case "docx":
                return R.drawable.rooms_file_word;
            case "xls":
            case "xlsx":
            case "csv":
                return R.drawable.rooms_file_excel;
            case "ppt":
            case "pptx":
                return R.drawable.rooms_file_ppt;
            case "pdf":
                return R.drawable.rooms_file_pdf;
            default:
                return R.drawable.rooms_file_other;
        }
    }

    public String gainFormattedSize() {
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.ROOT, "%.1f KB", size / 1024f);
        }
        return String.format(Locale.ROOT, "%.1f MB", size / (1024f * 1024f));
    }
}
