package com.cynorio.jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import com.cynorio.AppDriver;
import com.cynorio.R;
import com.cynorio.entity.MediaInfo;
import com.cynorio.instance.RecordServiceUtil;
import com.cynorio.service.RecordService;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.broadcast.newway.ReleasePreviewActivity;
import com.cynorio.ui.activity.broadcast.sibo.ui.SiboOwnerActivity;
import com.cynorio.util.DateUtil;

import de.greenrobot.event.EventBus;

/**
 * The host's screen is recorded during a call (RecordService on MediaProjection, audio from Agora), the host
 * marks a highlight, and after the call is asked "私播分享", which opens the publish preview with the clip. The
 * device's capture stands in for itself: the system's consent answers "Start now" with a projection token, and the
 * files the device's encoders write are written here, with the tracks the device's extractor reads in them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordingTest {

    private static final String HOST = "100200";

    /** the next test starts as a new process would: no screen or recorder state of this one stays */
    @After
    public void endProcess() throws Exception {
        for (Field f : new Field[]{EventBus.class.getDeclaredField("defaultInstance"), RecordServiceUtil.class.getDeclaredField("mUtil")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** the system says which screen is on top (ActivityManager.getRunningTasks) */
    private static void top(Activity a) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        shadowOf((ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** the device's encoder or the engine's audio writer leaves a file whose one track the device's extractor reads */
    private static void written(String path, String mime) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[1024]);
        }
        MediaFormat format = mime.startsWith("video/") ? MediaFormat.createVideoFormat(mime, 360, 640)
                : MediaFormat.createAudioFormat(mime, 44100, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[1024]);
    }

    /** the backend's row of the table whose field has the value, or null */
    private static JSONObject row(String table, String field, String value) {
        try {
            org.json.JSONArray rows = AppDriver.table(table);
            for (int i = 0; i < rows.length(); i++) {
                if (value.equals(rows.getJSONObject(i).optString(field))) {
                    return rows.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    @Test
    public void hostRecordsHighlightAndShares() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.api("/cihimobile/live/work/", HOST, new JSONObject().put("type", "on"));
        String guest = AppDriver.newUser("阿客");
        AppDriver.api("/cihimobile/vip1_5_8/getrsa/", guest, new JSONObject().put("id", "1").put("type", "1"));
        assertEquals("success", AppDriver.backend("/stub/paid?orderid=" + row("payorders", "hino", guest).getString("orderid")));
        ActivityMain main = AppDriver.login(HOST, ActivityMain.TAB_MINE);
        // the recorder service, as the system binds it
        RecordService recorder = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppDriver.app(), RecordService.class), recorder.onBind(null));
        String id = "rec-" + guest;
        AppDriver.api("/appmobile/live/livingapply/", guest, new JSONObject().put("type", "apply").put("id", id)
                .put("livehino", HOST).put("from", guest).put("username", "阿明").put("init_haibei", "20"));
        FragmentActivity call = (FragmentActivity) AppDriver.nextOf(SiboOwnerActivity.class, 15000);
        AppDriver.idle(1100);
        AppDriver.click(call, R.id.btnOk);
        // the call starts on the backend and the bound recorder asks the system for the capture consent
        Intent[] consent = new Intent[1];
        assertTrue("capture consent", AppDriver.waitFor(10000, () -> (consent[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null));
        assertEquals("com.android.systemui", consent[0].getComponent().getPackageName());
        assertEquals("start", row("calls", "id", id).getString("state"));

        // the user taps "Start now": the system answers with its projection token
        Class<?> projection = Class.forName("android.media.projection.IMediaProjection");
        Object impl = Proxy.newProxyInstance(projection.getClassLoader(), new Class<?>[]{projection}, (p, m, args) ->
                m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null);
        Binder token = new Binder();
        token.attachInterface((android.os.IInterface) impl, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(call).receiveResult(consent[0], Activity.RESULT_OK, new Intent().putExtras(extras));
        Field field = RecordService.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder device = shadowOf((MediaRecorder) field.get(recorder));
        assertTrue("recording", AppDriver.waitFor(5000, () -> device.getState() == ShadowMediaRecorder.STATE_RECORDING));
        String video = device.getOutputPath();
        String name = new File(video).getName().replace(".mp4", "");
        written(video, MediaFormat.MIMETYPE_VIDEO_AVC);
        written(RecordServiceUtil.getsaveAudioDirectory() + name + ".aac", MediaFormat.MIMETYPE_AUDIO_AAC);
        // the muxed segment, as the extractor reads it back for the join
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RecordServiceUtil.getsaveScreenRecordDirectory()
                + (Long.parseLong(DateUtil.getYYYYMMDDTime() + "000")) + ".mp4"), MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, 360, 640), new byte[1024]);

        AppDriver.idle(600);
        AppDriver.click(call.findViewById(R.id.memont));
        assertEquals(RecordServiceUtil.STARTSRMEMONT_ING, RecordServiceUtil.getInstance().getStartSrMemont());
        top(call);
        AppDriver.idle(600);
        AppDriver.click(call.findViewById(R.id.close));
        AppDriver.idle(600);
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue("ended", AppDriver.waitFor(10000, () -> call.isFinishing()));
        top(main);
        File clip = new File(RecordServiceUtil.getsaveScreenRecordComposeDirectory(), "ScreenRecordCompose.mp4");
        assertTrue("share prompt", AppDriver.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && clip.length() > 0));
        // the device's decoder reads the clip's first frame and length for the cover
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("私播分享", ((TextView) share.findViewById(R.id.title)).getText().toString());
        AppDriver.click(share.findViewById(R.id.ok));
        Activity preview = AppDriver.nextOf(ReleasePreviewActivity.class, 5000);
        assertEquals(2, preview.getIntent().getIntExtra("type", 0));
        assertEquals(clip.getPath(), ((MediaInfo) preview.getIntent().getParcelableExtra("extra_media_object")).getFilePath());
        // the prompt's text comes filled in; the host adds a word to it
        String text = ((TextView) preview.findViewById(R.id.edit)).getText().toString() + " " + guest;
        assertTrue(text.length() > guest.length() + 1);
        AppDriver.type(preview, R.id.edit, text);
        byte[] bytes = java.nio.file.Files.readAllBytes(clip.toPath());
        AppDriver.idle(1100);
        AppDriver.click(preview, R.id.topBarRight);
        JSONObject[] post = new JSONObject[1];
        assertTrue("posted", AppDriver.waitFor(20000, () -> (post[0] = row("appeals", "appealcontent", text)) != null));
        assertEquals(HOST, post[0].optString("hino"));
        assertEquals("5", post[0].optString("type"));
        String url = post[0].getJSONArray("urls").getString(1);
        assertEquals(new String(bytes, "UTF-8"), AppDriver.backend(new java.net.URL(url).getPath()));
    }
}
