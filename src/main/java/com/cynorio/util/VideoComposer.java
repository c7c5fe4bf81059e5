package com.cynorio.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Joins MP4 files one after another (joinVideo), or puts the video track of one file and the audio
 * track of another into one MP4 (muxVideoAudio), with MediaExtractor and MediaMuxer, without
 * re-encoding. The files joined must share their formats (segments of one recording).
 */
public class VideoComposer {

    private static final int BUFFER_SIZE = 1024 * 1024;

    private final List<String> videoPaths;
    private final String outputPath;

    public VideoComposer(List<String> videoPaths, String outputPath) {
        this.videoPaths = videoPaths;
        this.outputPath = outputPath;
    }

    /** 按顺序拼接，成功返回true */
    public boolean joinVideo() {
        if (videoPaths == null || videoPaths.isEmpty()) {
            return false;
        }
        MediaMuxer muxer = null;
        MediaExtractor first = null;
        MediaExtractor extractor = null;
        try {
            // 轨道格式取自第一个文件
            first = new MediaExtractor();
            first.setDataSource(videoPaths.get(0));
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = -1, audioTrack = -1;
            for (int i = 0; i < first.getTrackCount(); i++) {
                MediaFormat format = first.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/") && videoTrack < 0) {
                    videoTrack = muxer.addTrack(format);
                } else if (mime.startsWith("audio/") && audioTrack < 0) {
                    audioTrack = muxer.addTrack(format);
                }
            }
            first.release();
            first = null;
            muxer.start();
            long offset = 0;
            for (String path : videoPaths) {
                extractor = new MediaExtractor();
                extractor.setDataSource(path);
                long end = offset;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                    int target = mime.startsWith("video/") ? videoTrack : mime.startsWith("audio/") ? audioTrack : -1;
                    if (target >= 0) {
                        end = Math.max(end, copyTrack(extractor, i, muxer, target, offset));
                    }
                }
                extractor.release();
                extractor = null;
                offset = end + 1;
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (first != null) {
                first.release();
            }
            if (extractor != null) {
                extractor.release();
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** 视频文件的画面和音频文件的声音合成一个文件，成功返回true */
    public static boolean muxVideoAudio(String videoPath, String audioPath, String outputPath) {
        MediaMuxer muxer = null;
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        try {
            video.setDataSource(videoPath);
            audio.setDataSource(audioPath);
            int videoIndex = findTrack(video, "video/");
            int audioIndex = findTrack(audio, "audio/");
            if (videoIndex < 0) {
                return false;
            }
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = muxer.addTrack(video.getTrackFormat(videoIndex));
            int audioTrack = audioIndex < 0 ? -1 : muxer.addTrack(audio.getTrackFormat(audioIndex));
            muxer.start();
            copyTrack(video, videoIndex, muxer, videoTrack, 0);
            if (audioTrack >= 0) {
                copyTrack(audio, audioIndex, muxer, audioTrack, 0);
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            video.release();
            audio.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /** 复制一条轨道的全部样本，时间加上 offsetUs；返回最后一个样本的时间 */
    private static long copyTrack(MediaExtractor extractor, int trackIndex, MediaMuxer muxer, int muxerTrack, long offsetUs) {
        extractor.selectTrack(trackIndex);
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long last = offsetUs;
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                break;
            }
            info.offset = 0;
            info.size = size;
            info.presentationTimeUs = extractor.getSampleTime() + offsetUs;
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(muxerTrack, buffer, info);
            last = Math.max(last, info.presentationTimeUs);
            extractor.advance();
        }
        extractor.unselectTrack(trackIndex);
        return last;
    }
}
