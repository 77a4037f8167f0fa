/*
 * Splits a local video into size-based time slices described as VideoPtpModel records, then cuts
 * those slice files one at a time with a shared CainMediaEditor. The static createSliceModels only
 * builds the records. addCutTask and addCutTasks queue records and call cutNext, which starts a
 * cut only when runningCount is below 1. Editor callbacks update the record's trans status and
 * progress, store it through VideoPtpStore on error or success, and tell the per-model listener
 * and every registered VideoSliceListener. Three seconds after a cut ends, onCutFinished lowers
 * the count and calls cutNext again, and cutNext releases the editor once the queue is empty.
 */
package com.elnovio.cinemaptp;

import storage.StorageUtils;

import app.util.FileUtils;

import app.alvenor.VideoPtpStore;

import com.cyranor.media.CainMediaEditor;
import com.cyranor.media.VideoInfo;
import com.cyranor.video.utils.VideoInfoUtils;
import com.elnovio.basic.LoverApplication;
import com.elnovio.im.table.VideoPtpModel;
import com.elnovio.manager.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;

import app.util.StringUtils;
import app.util.VideoLog;
import util.UiUtils;

/**
 * Lazily created singleton; the cut queue, pending list and running count below live on that one
 * instance, while the editor is static.
 */
public class VideoSliceManager {
    private List<VideoSliceListener> listeners = new ArrayList<>();

    private static VideoSliceManager instance;
    private static final Object lock=new Object();

    /**
     * Ordered by however VideoPtpModel compares itself, not by insertion; cutNext takes the head.
     */
    private final PriorityBlockingQueue<VideoPtpModel> cutQueue = new PriorityBlockingQueue<>();

    /**
     * Created in cutNext on demand and reused until it is released, either by a delayed task after
     * each cut or when cutNext finds the queue empty.
     */
    private  static CainMediaEditor  editor;
    public static synchronized VideoSliceManager getInstance()
    {
        if ( instance == null )  {
            instance = new VideoSliceManager();
        }
        return instance;
    }


    /**
     * Returns null for an empty path, a missing or zero-length file, missing video info, or a
     * duration of at most 1,000,000 (duration is in microseconds: divided by 1,000,000 for seconds
     * and by 1000 for the millisecond slice bounds). first_slice_size and slice_size are in
     * megabytes.
     */
    public static List createSliceModels(String path, String message,long room_id,int first_slice_size,int slice_size,boolean no_slice){
            if ( StringUtils.isEmpty(path) ){
                return null;
            }
            File file = new File(path);
            if ( !file.exists() || file.length() <= 0 ){
                return null;
            }
            VideoInfo videoInfo = VideoInfoUtils.getVideoInfo(path);

            if ( videoInfo == null  ||  videoInfo.duration <= 1000000 ){ // less than 1 second
                return null;
            }

            // Whole megabytes, truncated: a 25.9 MB file counts as 25.
            long total_size = file.length()/1024/1024;

            //less than 最佳切片尺寸，不切片
            if ( total_size <= (first_slice_size + 0.382  * slice_size) || no_slice ){
                // Reached when the file is at most first_slice_size plus 0.382 of a slice, e.g.
                // first 10, slice 20 gives a 17.64 MB limit, or when no_slice is set. The single
                // record uses file_type 1, points slice_path at the source itself and is marked
                // done (slice_status 1, trans_status 4), so nothing is queued for cutting.
                VideoPtpModel data = new VideoPtpModel();
                data.setMine(1);
                data.setName(message);
                data.setRoom_id(room_id);
                data.setUuid(UUID.randomUUID().toString()) ;
                data.setFrom_type(1);
                data.setFile_type(1);
                data.setPath(path);
                data.setStatus(1);
                data.setType(1);
                data.setSize( file.length() );
                data.setCurrent_size( file.length() );
                data.setDuration( videoInfo.duration / 1000000 ) ;
                data.setImage(  StorageUtils.getImagePath(System.currentTimeMillis()+".jpg"));
                data.setSlice_id(1);
                data.setSlice_start(0L);
                data.setSlice_end( videoInfo.duration / 1000 ) ;
                data.setSlice_duration( videoInfo.duration / 1000000 ) ;
                data.setSlice_status(1);
                data.setSlice_path( path ) ;
                data.setSlice_size( file.length() );

                data.setPlay_mode(1);
                data.setTrans_status(4);
                data.setTrans_progress(0);
                data.setHide(0);
                data.setTime( System.currentTimeMillis() ) ;
                data.setFrom_uid(SessionManager.getInstance().getUserId());
                data.setFrom_name( SessionManager.getInstance().getCurrentUser().getNickname() );

                // The cover frame is taken from the source file, because slice_path here is the
                // source.
                VideoInfoUtils.getVideoCover(LoverApplication.getInstance(),data.getSlice_path(),data.getImage());

                ArrayList sliceModellist = new ArrayList();
                sliceModellist.add(data);
                return sliceModellist;
            }

            // Example: 60 MB, first 10, slice 20 gives 50 / 20 = 2 full slices with 10 MB left;
            // adding the first slice makes 3, and 10 / 20 = 0.5 is above 0.382, so the remainder
            // becomes a fourth slice. With 55 MB the 5 MB remainder (0.25) is folded in, giving 3.
            int total_slice = (int)((total_size - first_slice_size) / slice_size);
            int remain_slice_size = (int)((total_size - first_slice_size) % slice_size);
            total_slice += 1;
            if( ((float)remain_slice_size)/((float)slice_size) > 0.382 ){
                total_slice += 1;
            }
            // Keeps at least two slices, so the divisor (total_slice - 1) on the next lines is
            // never zero.
            if ( total_slice == 1 ){
                total_slice += 1;
            }

            // The first slice's share of the time matches its share of the size, in milliseconds:
            // 120,000,000 µs gives 120000 ms, and 10 of 60 MB gives 20000 ms. The rest is split
            // evenly: 100000 / 3 = 33333 ms. Because of truncation, the last slice then ends at
            // 119999 ms.
            long first_slice_duration = ((videoInfo.duration / 1000) * first_slice_size) / total_size;
            long slice_duration = (videoInfo.duration / 1000 - first_slice_duration) / (total_slice - 1);
            ArrayList sliceModelList = new ArrayList();
            for ( int idx = 1; idx <= total_slice; idx++ ){
                VideoPtpModel data = new VideoPtpModel();
                data.setMine(1);
                data.setName(message);
                data.setRoom_id(room_id);
                data.setUuid(UUID.randomUUID().toString()) ;
                data.setFrom_type(1);
                data.setFile_type(2);
                data.setPath(path);
                data.setStatus(1);
                data.setType(1);
                data.setSize( file.length() );
                data.setDuration( videoInfo.duration / 1000000 ) ;
                // Paths use the current time plus the slice index, so slices in one call get
                // different files.
                data.setImage(  StorageUtils.getImagePath(System.currentTimeMillis()+"_"+idx+".jpg"));
                data.setSlice_path( StorageUtils.getVideoPath(System.currentTimeMillis()+"_"+idx+".mp4")  ) ;
                data.setSlice_id(idx);

                if ( idx ==  1 ){
                    // slice_duration is stored in seconds, while start and end stay in
                    // milliseconds.
                    data.setSlice_duration(first_slice_duration / 1000);
                    data.setSlice_start(0L);
                    data.setSlice_end(first_slice_duration);
                }else{
                    data.setSlice_duration(slice_duration / 1000);
                    // Slice idx starts after the first slice plus (idx - 2) even slices: idx 3
                    // gives 20000 + 33333 = 53333 to 86666.
                    data.setSlice_start(first_slice_duration + slice_duration * (idx - 2));
                    data.setSlice_end(first_slice_duration + slice_duration * (idx - 1));
                }
                // Unlike the single-file record, these start as waiting (slice_status 0,
                // trans_status 0) until their cut runs.
                data.setSlice_status(0);
                data.setPlay_mode(0);
                data.setTrans_status(0);
                data.setTrans_progress(0);
                data.setHide(0);
                data.setTime( System.currentTimeMillis() ) ;

                data.setFrom_uid(SessionManager.getInstance().getUserId());
                data.setFrom_name( SessionManager.getInstance().getCurrentUser().getNickname() );
                sliceModelList.add(data);
            }

            return sliceModelList;
    }

    /**
     * Called from the editor callbacks, so listeners run on whatever thread the editor reports on.
     */
    private void notifyListeners(VideoPtpModel model) {
        for (VideoSliceListener listener : listeners) {
            listener.onModelUpdated(model);
        }
    }

    /**
     * At most one cut runs at a time. take() does not block here: the queue was just found
     * non-empty, and the only additions happen in addCutTask, which synchronizes on this same
     * instance.
     */
    private synchronized void cutNext() {
        if ( getRunningCount() < 1 ){
            if (cutQueue.isEmpty()) {
                VideoLog.debug("slicer--> doSliceCut: no cut task exist");
                if ( editor != null ){
                    try{
                        editor.release();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
                editor = null;
                return;
            }
            final VideoPtpModel model;
            try {
                model = cutQueue.take();
                // The count rises before the cut starts, so a task added meanwhile only waits in
                // the queue.
                onCutStart();
            } catch (InterruptedException e) {
                e.printStackTrace();
                VideoLog.error("slicer--> doSliceCut: add to cut queue failed for reason %s",e);
                return;
            }

            if ( editor == null ){
                editor = new CainMediaEditor();
            }

            // The last arguments are the slice length in milliseconds (end minus start) and a
            // speed of 1.0.
            editor.videoSpeedCut(model.getPath(), model.getSlice_path(), model.getSlice_start(), model.getSlice_end() - model.getSlice_start(), 1.0f, new CainMediaEditor.OnEditProcessListener() {
                @Override
                public void onError(String msg) {
                    try{
                        if ( model.listener !=null ) {
                            model.listener.onError(msg);
                        }

                        // Status 3 with progress reset marks a failed cut; the record is stored so
                        // the failure persists.
                        model.setTrans_status(3);
                        model.setTrans_progress(0);
                        VideoPtpStore.getInstance().update(model);
                        notifyListeners(model);
                    }catch(Exception e){
                        e.printStackTrace();
                    }


                    UiUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if ( editor != null ){
                                    editor.release();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            editor = null;
                        }
                    },300);

                    // The 3 s delay is longer than the 300 ms release, so the next cut builds a
                    // fresh editor; the model leaves pendingTasks only at that point.
                    UiUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onCutFinished();
                            pendingTasks.remove(model);
                        }
                    },3000);

                }

                @Override
                public void onProcessing(int percent) {
                    try{
                        // Only increasing percentages are passed on, so repeated or lower reports
                        // are dropped; progress updates are not stored, only broadcast.
                        if ( percent > model.getTrans_progress() ){

                            if ( model.listener !=null ) {
                                model.listener.onProcessing(percent);
                            }
                            model.setTrans_status(1);
                            model.setTrans_progress(percent);
                            notifyListeners(model);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSuccess() {

                    try{
                        // Takes the cover from the cut slice file and, if that file exists and is
                        // non-empty, fills in the record's details from its length.
                        VideoInfoUtils.getVideoCover(LoverApplication.getInstance(),model.getSlice_path(),model.getImage());

                        File file = new File( model.getSlice_path() );
                        if ( file.exists() && file.length() > 0 ){
                            model.assginVideoInfoAfterCut( file.length() );
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }


                    try{

                        if ( model.listener !=null ) {
                            model.listener.onSuccess();
                        }

                        // Status 4 with progress 100 marks the slice as ready; the record is
                        // stored before listeners hear of it.
                        model.setTrans_status(4);
                        model.setTrans_progress(100);
                        VideoPtpStore.getInstance().update(model);
                        notifyListeners(model);

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    UiUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if ( editor != null ){
                                    editor.release();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            editor = null;
                        }
                    },500);


                    UiUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onCutFinished();
                            pendingTasks.remove(model);
                        }
                    },3000);
                }
            });
        }else{
            // The queued model waits until the running cut's onCutFinished calls cutNext.
            VideoLog.debug("slicer--> doSliceCut: cut task is running.");
        }
    }

    /**
     * Stays 0 or 1 in practice, since cutNext starts a cut only when it is 0.
     */
    private volatile int runningCount = 0;
    private int getRunningCount() {
        return runningCount;
    }
    private synchronized void onCutStart() {
        synchronized (lock) {
            runningCount++;
        }
    }
    /**
     * Chains the queue: each finished cut starts the next one, or releases the editor when none
     * are left.
     */
    private synchronized void onCutFinished() {
        synchronized (lock) {
            runningCount--;
        }
        cutNext(); // Execute the next cut, if there are any
    }

    /**
     * Holds every model from queueing until 3 s after its cut ends, whether it succeeded or
     * failed.
     */
    private List<VideoPtpModel> pendingTasks = new ArrayList<>();

    /**
     * A null or empty list does nothing; each model is queued with no per-model listener.
     */
    public synchronized void addCutTasks(List<VideoPtpModel> models){
        if ( models != null && models.size() >  0 ){
            for ( VideoPtpModel model : models ){
                addCutTask(model,null);
            }
        }
    }

    /**
     * Overwrites any earlier listener on the model. Adding the same model twice queues it twice.
     */
    public synchronized void addCutTask(VideoPtpModel model, CainMediaEditor.OnEditProcessListener l) {

        if ( model == null ){
            return;
        }
        model.listener = l;
        cutQueue.add(model);
        pendingTasks.add( model );
        cutNext();
    }

    /**
     * The slice file is removed only for cut slices (file_type 2) or received files (from_type 2);
     * for an unsliced own record the slice path is the source video itself, so it is left in
     * place. The cover image is always removed. Any failure, including a null model, is caught and
     * printed.
     */
    public synchronized void deleteModelFiles(VideoPtpModel model){
        try{
            if ( model.getFile_type() == 2 || model.getFrom_type() == 2 ){
                FileUtils.deleteFile( model.getSlice_path() );
            }
            FileUtils.deleteFile( model.getImage() );
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Matches through VideoPtpModel's equals, via List.contains.
     */
    public boolean isTaskPending(VideoPtpModel model) {
            if (pendingTasks != null && pendingTasks.size() > 0) {
                return pendingTasks.contains(model);
            }
            return false;
    }


    /**
     * Null is ignored. The same listener can be added twice and will then be called twice.
     */
    public void addListener(VideoSliceListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(VideoSliceListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public interface VideoSliceListener {
        void onModelUpdated(VideoPtpModel model);
    }
}
