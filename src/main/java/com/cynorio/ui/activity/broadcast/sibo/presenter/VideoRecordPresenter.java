/*
 * Finds the newest usable local media path in the device MediaStore. getNearLocalMedia scans
 * images newest first by _ID and returns the first one whose file still exists. If none qualifies,
 * it falls back to getNearLocalVideo, which scans videos the same way but also requires an .mp4
 * extension and a duration under 60 seconds. Both queries skip entries under 30720 bytes, and both
 * return an empty string when nothing matches.
 */
package com.cynorio.ui.activity.broadcast.sibo.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cynorio.version.VersionControl;

import java.io.File;

public class VideoRecordPresenter  {
    private Context context;

    public VideoRecordPresenter(Context context){
        this.context=context;
    }

    /**
     * Rows come back in descending _ID order, so the first match is the most recently added video,
     * and the loop stops on it.
     */
    public String getNearLocalVideo(){
        ContentResolver contentResolver=context.getContentResolver();
        //查询条件，去掉大小小于30K的视频
        Cursor cursor=contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,null,"_size>=30720",
                null, MediaStore.Video.Media._ID+" DESC");
        String path="";
        while (cursor.moveToNext()){
            String current=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            File file=new File(current);
            if(file.exists()){
                if(current.endsWith(".mp4")||current.endsWith(".MP4")){
                    // Stays 0 when the player can't be created, and 0 passes the under-60 check
                    // below.
                    int duration = 0;
                    MediaPlayer mp = null;
                    try {
                        mp = MediaPlayer.create(context, VersionControl.getInstance().getUriFromFile(file, false));
                        // getDuration is in milliseconds, and integer division gives whole
                        // seconds: 59999 ms becomes 59 and qualifies, while 60000 becomes 60 and
                        // does not.
                        duration = mp.getDuration() / 1000;
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }finally {
                        // The player is opened only to read the duration, so it is released on
                        // both the success and the exception path.
                        if (mp != null) {
                            mp.release();
                        }
                    }
                    if(duration<60){
                        path=current;
                        break;
                    }
                }
            }
        }
        cursor.close();
        return path;
    }

    public String getNearLocalMedia(){
        ContentResolver contentResolver=context.getContentResolver();
        Cursor cursor=contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,null,
                "_size>=30720",null, MediaStore.Images.Media._ID+" DESC");
        String path="";
        while (cursor.moveToNext()){
            String current=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File file=new File(current);
            if(file.exists()){
                path=current;
                break;
            }
        }
        cursor.close();
        // No existing image file was found, so fall back to the newest short mp4, keeping the
        // empty string if that also finds nothing.
        if(TextUtils.isEmpty(path)){
            String videoPath=getNearLocalVideo();
            if(!TextUtils.isEmpty(videoPath)){
                path=videoPath;
            }
        }
        return path;
    }
}
