/*
 * Keeps one shared state object for a "highlight" screen-recording feature and turns recorded
 * video and audio segments into clips. compase is the entry point: one second later it calls
 * setSrVideoAndAudio, which muxes the oldest matching video and audio temp files into a numbered
 * segment in the ScreenRecord folder and returns that folder's sorted listing. Depending on
 * whether LiveRequestUtil reports live, on memont and on startSrMemont, the callback then either
 * trims old segments, arms the next round, or joins every segment through startCompose, storing
 * the result in srSuccrss and clearing the temp folders. The folder getters create their
 * external-storage folders on demand.
 */
package com.cynorio.instance;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.cynorio.event.SiBoRecordEvent;
import com.cynorio.ui.activity.broadcast.live.LiveRequestUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.FileUtil;
import com.cynorio.util.VideoComposer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Random;

public class RecordServiceUtil {
    private static RecordServiceUtil mUtil;
    private boolean srSuccrss;
    private static boolean  SR_SUCCESS = true;
    private static boolean  SR_FAILURE = false;
    /**
     * One of MEMONT_CASE0, 1 or 2; the constructor starts it at CASE0, CASE2 moves to CASE1 after
     * one segment, and CASE1 makes the next live segment trigger composing.
     */
    private int memont;
    public static int MEMONT_CASE0=10000;
    public static int MEMONT_CASE1= MEMONT_CASE0+1;
    public static int MEMONT_CASE2= MEMONT_CASE0+2;
    /**
     * One of STARTSRMEMONT_DEFULT, ING or ED; ING makes a segment arriving after live ends trigger
     * composing, and ED marks that composing has run.
     */
    private int startSrMemont;
    public static int STARTSRMEMONT_DEFULT=-1;
    public static int STARTSRMEMONT_ING=0;
    public static int STARTSRMEMONT_ED=1;

    public boolean isSrSuccrss() {
        return srSuccrss;
    }

    public RecordServiceUtil setSrSuccrss(boolean srSuccrss) {
        this.srSuccrss = srSuccrss;
        return this;
    }

    public int getStartSrMemont() {
        return startSrMemont;
    }

    public void setStartSrMemont(int startSrMemont) {
        this.startSrMemont = startSrMemont;
    }

    public RecordServiceUtil(){
         this.memont= MEMONT_CASE0;
         this.startSrMemont=STARTSRMEMONT_DEFULT;
         this.srSuccrss=false;

    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static RecordServiceUtil getInstance(){
        if(mUtil == null){
            synchronized (RecordServiceUtil.class){
                if(mUtil == null){
                    mUtil = new RecordServiceUtil();
                }
            }

        }

        return mUtil;

    }
    public int getMemont(){
        return this.memont;
    }
    public RecordServiceUtil setMemont(int memont){
        this.memont=memont;
        return this;
    }

    /**
     * Returns one of eight fixed texts, chosen uniformly with a new Random on each call.
     */
    public static String getRecordText(){
        String recordTexts[]={
                "你可能一个人看电影 一个人吃饭 一个人旅行 一个人发呆。与我连线，我可以让你的寂寞、落寞、无聊、孤独通通走开",
                "你心中找不到人倾诉的话、不被认可的想法、生活中的不如意。与我连线，我愿意做你的倾听者，你可以敞开心扉尽情诉说",
                "倾诉是最好的心理治疗师。找一个知心好友，一吐自己的无聊和不悦，打开自己的心结。",
                "有人说并不是每段相遇都有结局 但是每一段相遇都有它的意义 我在这等你 等你和我的每一次相遇",
                "缘分浅的人 相识过后擦肩而过 缘分深的人 今生今世不离不弃 我与你的缘分就从这个连线开始",
                "世界那么大 有人对你好是幸运 有心装着你是骄傲 那么你愿意来给我幸运与骄傲吗",
                "孤独是你与生俱来的，我无法驱逐，但是我能陪伴你倾听你",
                "我寻寻觅觅半生的春天，百转千回，过眼云烟，谁曾想你的回眸一笑于我而言便是了"
        };
        Random r=new Random();
        int index=r.nextInt(recordTexts.length);
        return recordTexts[index];
    }

    public void compase(int SRStime){
        // new Handler() binds to the calling thread's Looper, so the caller needs one; the whole
        // callback runs on that thread 1000 ms later.
        new Handler().postDelayed(()->{File []srfile=setSrVideoAndAudio(SRStime);
        // A null result means no segment was muxed, so no state changes.
        if(srfile!=null&&srfile.length>0){
            if( LiveRequestUtil.getInstance().isLiving()){
                // CASE1 while live: join every segment now into ScreenRecordCompose.mp4 and mark
                // composing done.
                if(memont==MEMONT_CASE1){
                    Log.d("ceshi","不再录制，私播精彩瞬间开始合成");
                    startSrMemont= STARTSRMEMONT_ED;
                    // Clears earlier output so the compose folder holds only the new file.
                    FileUtil.deleteDirectoryFile(getsaveScreenRecordComposeDirectory());
                    if(startCompose(getsaveScreenRecordComposeDirectory()+"ScreenRecordCompose.mp4",srfile)){
                        srSuccrss=SR_SUCCESS;
                        Log.d("ceshi","私播精彩瞬合成成功");
                    }else{
                        srSuccrss=SR_FAILURE;
                    }
                    // Temp folders are emptied whether or not the join succeeded, so the next
                    // recording starts from nothing.
                    FileUtil.deleteDirectoryFile(getsaveAudioDirectory());
                    FileUtil.deleteDirectoryFile(getsaveVideoDirectory());
                    FileUtil.deleteDirectoryFile(getsaveScreenRecordDirectory());
                }else if(memont==MEMONT_CASE2){
                    // The listing is sorted by name and the names are numeric, so index 0 is the
                    // oldest segment; dropping it leaves the newest one to be joined with the next
                    // segment once memont becomes CASE1.
                    if(srfile.length>1){
                        srfile[0].delete();
                    }
                    startSrMemont=STARTSRMEMONT_ING;
                    memont=MEMONT_CASE1;
                }else{
                    // With no highlight requested, each call adds one segment and deletes the
                    // oldest when there are two, so the folder keeps only the newest segment, e.g.
                    // [A] then [A,B] becomes [B].
                    Log.d("ceshi","没有点击私播精彩瞬间,初始状态");
                    startSrMemont=STARTSRMEMONT_DEFULT;
                    if(srfile.length>1){
                        srfile[0].delete();
                    }
                }
            }else{
                // After live ends, only a round armed by CASE2 composes, and only this path posts
                // SiBoRecordEvent on success.
                if(startSrMemont==STARTSRMEMONT_ING){
                    startSrMemont= STARTSRMEMONT_ED;
                    FileUtil.deleteDirectoryFile(getsaveScreenRecordComposeDirectory());
                    if(startCompose(getsaveScreenRecordComposeDirectory()+"ScreenRecordCompose.mp4",srfile)){
                        srSuccrss=SR_SUCCESS;
                        Log.d("ceshi","不再录制，私播精彩瞬合成成功");
                        EventBus.getDefault().post(new SiBoRecordEvent());
                    }else{
                        srSuccrss=SR_FAILURE;
                    }
                    FileUtil.deleteDirectoryFile(getsaveAudioDirectory());
                    FileUtil.deleteDirectoryFile(getsaveVideoDirectory());
                    FileUtil.deleteDirectoryFile(getsaveScreenRecordDirectory());
                }
            }
        }},1000);

    }

    /**
     * Returns the sorted ScreenRecord listing after a successful mux, otherwise null (storage not
     * mounted, a folder missing or empty, base names not matching, or the mux failing).
     */
    public File []setSrVideoAndAudio( int SRStime){
        if (!TextUtils.isEmpty(getsaveVideoDirectory()) && !TextUtils.isEmpty(getsaveAudioDirectory())) {
            Log.d("ceshi:", "开始合成");
            File videoFile = new File(Objects.requireNonNull(getsaveVideoDirectory()));
            File audioFile = new File(Objects.requireNonNull(getsaveAudioDirectory()));
            if (videoFile.isDirectory() && audioFile.isDirectory()) {
                File[] videoFiles = videoFile.listFiles();
                File[] audioFiles = audioFile.listFiles();
                if (videoFiles.length > 0 && audioFiles.length > 0) {
                    // File ordering compares path names, so the lexicographically smallest video
                    // and audio files are paired.
                    Arrays.sort(videoFiles);
                    Arrays.sort(audioFiles);
                        // Names must contain a dot, since indexOf returns -1 without one and
                        // substring then throws.
                        String videoName = videoFiles[0].getName().substring(0, videoFiles[0].getName().indexOf("."));
                        String audioName = audioFiles[0].getName().substring(0, audioFiles[0].getName().indexOf("."));
                        Log.d("ceshi:临时音频个数", videoFiles.length + "，第一个名称 = " + audioFiles[0].getName());
                        Log.d("ceshi:临时视频个数", videoFiles.length + "，第一个名称 = " + videoFiles[0].getName());
                        // Only a pair sharing a base name is muxed; a mismatch leaves both files
                        // in place.
                        if (TextUtils.equals(videoName, audioName)) {
                            Log.d("ceshi:", "开始合成音视频");
                            boolean isMuxVideoAudio = VideoComposer.muxVideoAudio(videoFiles[0].getPath(),
                                    audioFiles[0].getPath(),
                                    getsaveScreenRecordDirectory()
                                            +(Long.parseLong(DateUtil.getYYYYMMDDTime()+"000")+SRStime)
                                            +
                                            ".mp4");
                            if (isMuxVideoAudio) {
                                // Inputs are deleted after muxing so the next call pairs the next
                                // files.
                                videoFiles[0].delete();
                                audioFiles[0].delete();
                                    Log.d("ceshi:","合成音视频成功："+isMuxVideoAudio);
                                if(!TextUtils.isEmpty(getsaveScreenRecordDirectory())&&new File(Objects.requireNonNull(getsaveScreenRecordDirectory())).isDirectory()
                                ){
                                    File screenRecordFile = new File(Objects.requireNonNull(getsaveScreenRecordDirectory()));
                                    File[]sfiles=screenRecordFile.listFiles();
                                    Arrays.sort(sfiles);
                                    return sfiles;
                                }

                            } else {
                                Log.d("ceshi:","合成音视频失败："+isMuxVideoAudio);
                                // Inputs are deleted on failure too, so a bad pair is not retried.
                                videoFiles[0].delete();
                                audioFiles[0].delete();
                            }
                        }
                }
            }
        }
        return null;
    }

    /**
     * Joins the segments in the order given, which compase passes sorted by name; returns false
     * for a null or empty array without creating a VideoComposer.
     */
    private boolean startCompose(String path,File []srFile){
        if(srFile==null||srFile.length==0){
            return false;
        }
        ArrayList<String> paths=new ArrayList<>();
        for (int i = 0; i < srFile.length; i++) {
            paths.add(srFile[i].getPath());
        }

        VideoComposer composer =
                new VideoComposer(paths, path);
        return   composer.joinVideo();
    }
    /**
     * Returns the folder path with a trailing slash, creating it if needed, or null when external
     * storage is not mounted or the folder cannot be created.
     */
    public static String getsaveVideoDirectory() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScreenRecordVideo/";
            File file = new File(path);
            if (file.exists() || file.mkdirs()) {
                return path;
            }
        }
        return null;
    }
    /**
     * Same rule as the video folder; setSrVideoAndAudio pairs its files with those in the video
     * folder.
     */
    public static String getsaveAudioDirectory() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScreenRecordAudio/";
            File file = new File(path);
            if (file.exists() || file.mkdirs()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Receives muxed segments; compase joins or trims its contents.
     */
    public static String getsaveScreenRecordDirectory() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScreenRecord/";
            File file = new File(path);
            if (file.exists() || file.mkdirs()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Target for the joined ScreenRecordCompose.mp4, emptied before each join.
     */
    public static String getsaveScreenRecordComposeDirectory() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScreenRecordCompose/";
            File file = new File(path);
            if (file.exists() || file.mkdirs()) {
                return path;
            }
        }
        return null;
    }

}
