package com.elnovio.im.table;

/**
 * One video (or one slice of it) sent peer to peer in a private cinema (table VIDEO_PTP_MODEL):
 * file, slice, transfer state (trans_status, trans_progress) and who sent it. Ordered by slice.
 */
public class VideoPtpModel implements Comparable<VideoPtpModel> {

    /** The cut in progress of this video reports here (not stored). */
    public transient com.cyranor.media.CainMediaEditor.OnEditProcessListener listener;

    private Long id;
    private String uuid;
    private String name;
    private String path;
    private String image;
    private long size;
    private long current_size;
    private long duration;
    private int file_type;
    private int from_type;
    private String from_name;
    private long from_uid;
    private int hide;
    private int mine;
    private int play_mode;
    private int result;
    private long room_id;
    private int slice_id;
    private String slice_path;
    private long slice_size;
    private long slice_start;
    private long slice_end;
    private long slice_duration;
    private int slice_status;
    private int status;
    private long time;
    private int trans_progress;
    private int trans_status;
    private int type;

    public VideoPtpModel() {
    }

    /** Takes the size of the slice file once cutting finished. */
    public void assginVideoInfoAfterCut(long fileSize) {
        slice_size = fileSize;
        slice_status = 1;
    }

    /** The owner plays a video once it is cut; others once it has been fully received. */
    public boolean canPlayVideo(boolean isOwner) {
        if (isOwner || mine == 1) {
            return path != null && !path.isEmpty();
        }
        return trans_status == 1 || trans_progress >= 100;
    }

    @Override
    public int compareTo(VideoPtpModel o) {
        return Integer.compare(slice_id, o.slice_id);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCurrent_size() {
        return current_size;
    }

    public void setCurrent_size(long current_size) {
        this.current_size = current_size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public int getFrom_type() {
        return from_type;
    }

    public void setFrom_type(int from_type) {
        this.from_type = from_type;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public int getMine() {
        return mine;
    }

    public void setMine(int mine) {
        this.mine = mine;
    }

    public int getPlay_mode() {
        return play_mode;
    }

    public void setPlay_mode(int play_mode) {
        this.play_mode = play_mode;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public int getSlice_id() {
        return slice_id;
    }

    public void setSlice_id(int slice_id) {
        this.slice_id = slice_id;
    }

    public String getSlice_path() {
        return slice_path;
    }

    public void setSlice_path(String slice_path) {
        this.slice_path = slice_path;
    }

    public long getSlice_size() {
        return slice_size;
    }

    public void setSlice_size(long slice_size) {
        this.slice_size = slice_size;
    }

    public long getSlice_start() {
        return slice_start;
    }

    public void setSlice_start(long slice_start) {
        this.slice_start = slice_start;
    }

    public long getSlice_end() {
        return slice_end;
    }

    public void setSlice_end(long slice_end) {
        this.slice_end = slice_end;
    }

    public long getSlice_duration() {
        return slice_duration;
    }

    public void setSlice_duration(long slice_duration) {
        this.slice_duration = slice_duration;
    }

    public int getSlice_status() {
        return slice_status;
    }

    public void setSlice_status(int slice_status) {
        this.slice_status = slice_status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTrans_progress() {
        return trans_progress;
    }

    public void setTrans_progress(int trans_progress) {
        this.trans_progress = trans_progress;
    }

    public int getTrans_status() {
        return trans_status;
    }

    public void setTrans_status(int trans_status) {
        this.trans_status = trans_status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
