package com.cynorio.jobs.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.cynorio.AppDriver;
import com.cynorio.R;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.login.LoginActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.activity.profile.ProfileEditNewActivity;
import com.cynorio.util.AESUtil;

/** Jobs 65–68: a user's profile, editing my profile, my photo album, the beauty camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {

    /** one request of the app's protocol to the backend stand-in (setup only) */
    static JSONObject api(String path, String id, JSONObject body) throws Exception {
        String url = AppDriver.BACKEND + path + id;
        body.put("sendtime", System.currentTimeMillis());
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("param=" + URLEncoder.encode(AESUtil.encrypts2s(body.toString(), url), "UTF-8")).getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(AESUtil.decrypts2s(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), url));
        }
    }

    /** registers a fresh account (password 123456) and returns its HiNo */
    static String newUser() throws Exception {
        String phone = "135" + String.valueOf(System.nanoTime()).substring(5, 13);
        api("/cihimobile/register/getphonecode/", "0000", new JSONObject().put("phone", phone));
        JSONObject u = new JSONObject().put("phone", phone).put("password", "123456").put("username", "资料" + phone.substring(7))
                .put("sex", "男").put("head", "/head/100300.png");
        return api("/cihimobile/register/finish/", "0000", u).getJSONObject("data").getString("hino");
    }

    /** logs in through the login screen and opens the tab of the main screen */
    static ActivityMain main(String hino, int tab) throws Exception {
        AppDriver.grantAll();
        // a fresh process: no main screen of an earlier test is still registered
        com.cynorio.ui.activity.process.MessageTask.getInstance().setUnreadMsgHandler(null);
        com.cynorio.ui.activity.process.HandlerTask.getInstance().setBroadcastdetailHandler(null);
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear(); // file roots of an earlier test's data folder
        Activity login = AppDriver.launch(new Intent(AppDriver.app(), LoginActivity.class));
        AppDriver.type(login, R.id.inputuser, hino);
        AppDriver.type(login, R.id.inputpass, "123456");
        AppDriver.click(login, R.id.login);
        ActivityMain main = (ActivityMain) AppDriver.nextOf(ActivityMain.class, 60000);
        assertNotNull("main screen after login", main);
        AppDriver.click(((ViewGroup) main.findViewById(R.id.mainIndicator)).getChildAt(tab));
        AppDriver.idle(600);
        return main;
    }

    /** the backend's row of the user */
    static JSONObject user(String hino) {
        try {
            JSONArray rows = AppDriver.table("users");
            for (int i = 0; i < rows.length(); i++) {
                if (hino.equals(rows.getJSONObject(i).optString("hino"))) {
                    return rows.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(View v) {
        AppDriver.idle(600);
        AppDriver.click(v);
    }

    static boolean toast(String text) {
        return AppDriver.waitFor(8000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 65: another user's profile shows the host's info and badge; follow, chat and connect start from it. */
    @Test
    public void viewsHostProfileFollowsChatsConnects() throws Exception {
        String me = newUser();
        main(me, ActivityMain.TAB_SIBO);
        Activity p = AppDriver.launch(new Intent(AppDriver.app(), ProfileActivity.class).putExtra("HiNum", "100200"));
        assertTrue(AppDriver.waitFor(10000, () -> text(p, R.id.tv_user_nickname).contains("主播小美")));
        assertEquals("主播", text(p, R.id.careerTV));
        assertEquals("欢迎来聊", text(p, R.id.signatureTV));
        assertTrue(text(p, R.id.tv_user_data).startsWith("女 / 23"));
        assertTrue("host badge", p.findViewById(R.id.iv_user_bozhu).isShown());
        assertEquals("no VIP badge without VIP time", View.GONE, p.findViewById(R.id.iv_user_vip).getVisibility());
        tap(p.findViewById(R.id.rl_concern));
        assertTrue(toast("添加关注成功"));
        assertTrue(AppDriver.waitFor(5000, () -> "1".equals(((JSONObject) api0("/cihimobile/userinfo1_5_9/view/", me, "100200")).optString("relation"))));
        tap(p.findViewById(R.id.iv_chat));
        Activity chat = AppDriver.next(5000);
        assertEquals("100200", ((ChatTransferData) chat.getIntent().getSerializableExtra("data")).getSessionId());
        tap(p.findViewById(R.id.iv_connection));
        Activity connect = AppDriver.next(5000);
        assertEquals("com.cynorio.ui.activity.broadcast.sibo.ui.SiBoGuestActivity", connect.getClass().getName());
    }

    static Object api0(String path, String id, String dest) {
        try {
            return api(path, id, new JSONObject().put("dest", dest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** taps the row of the edit list and answers the screen it opens */
    static Activity row(Activity edit, int position) throws Exception {
        ListView list = (ListView) edit.findViewById(R.id.listView);
        AppDriver.idle(600);
        list.performItemClick(list.getChildAt(position), position, position);
        Activity a = AppDriver.next(5000);
        assertNotNull("screen of row " + position, a);
        return a;
    }

    /** the user taps the field and types */
    static void edit(Activity a, int id, String text) {
        View f = a.findViewById(id);
        f.requestFocus();
        shadowOf(a).setCurrentFocus(f); // the host's Activity.getCurrentFocus answers only what is set here
        AppDriver.type(a, id, text);
    }

    /** saves a sub-screen by its top bar's right button and hands its result back to the edit list */
    static void save(Activity edit, Activity sub) {
        tap(sub.findViewById(R.id.btnTopBarRight));
        assertTrue(AppDriver.waitFor(8000, sub::isFinishing));
        Intent started = shadowOf(edit).getNextStartedActivityForResult().intent;
        android.app.Instrumentation system = new android.app.Instrumentation();
        system.callActivityOnPause(edit); // the caller was under the sub-screen; it gets the result, then comes back
        shadowOf(edit).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        system.callActivityOnResume(edit);
        AppDriver.idle(100);
    }

    /** Job 66: from 我的 → my profile → 编辑, nickname, career, signature, city (location.xml) and age are saved. */
    @Test
    public void editsMyProfile() throws Exception {
        String me = newUser();
        ActivityMain main = main(me, ActivityMain.TAB_MINE);
        tap(main.findViewById(R.id.iv_avatar));
        Activity p = AppDriver.nextOf(ProfileActivity.class, 5000);
        assertTrue(AppDriver.waitFor(10000, () -> p.findViewById(R.id.topRightTV).isShown()));
        tap(p.findViewById(R.id.topRightTV));
        Activity edit = AppDriver.nextOf(ProfileEditNewActivity.class, 5000);
        assertNotNull(edit);

        Activity nick = row(edit, 5);
        edit(nick, R.id.etNickname, "新昵称");
        save(edit, nick);
        Activity career = row(edit, 6);
        edit(career, R.id.etCareer, "工程师");
        save(edit, career);
        Activity sign = row(edit, 2);
        edit(sign, R.id.signedit, "喜欢旅行和摄影");
        save(edit, sign);
        Activity city = row(edit, 7);
        NumberPicker cities = (NumberPicker) city.findViewById(R.id.city);
        int shenzhen = java.util.Arrays.asList(cities.getDisplayedValues()).indexOf("深圳");
        assertTrue("深圳 in location.xml", shenzhen >= 0);
        Method pick = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        pick.setAccessible(true);
        pick.invoke(cities, shenzhen, true); // as a user's swipe to the row
        save(edit, city);
        Activity age = row(edit, 8);
        ((android.widget.DatePicker) age.findViewById(R.id.datePicker)).updateDate(1995, 4, 20);
        save(edit, age);

        assertTrue(AppDriver.waitFor(8000, () -> "广东".equals(user(me).optString("province")) && "1995-05-20".equals(user(me).optString("birth"))));
        JSONObject u = user(me);
        assertEquals("新昵称", u.getString("username"));
        assertEquals("工程师", u.getString("career"));
        assertEquals("喜欢旅行和摄影", u.getString("signature"));
        assertEquals("深圳", u.getString("city"));
        assertEquals("金牛座", u.getString("constellation"));
        ListView list = (ListView) edit.findViewById(R.id.listView);
        StringBuilder shown = new StringBuilder(); // every row, as the user scrolls the list
        for (int i = 0; i < list.getCount(); i++) {
            shown.append(texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(shown.toString(), shown.toString().contains("新昵称") && shown.toString().contains("工程师")
                && shown.toString().contains("广东 深圳") && shown.toString().contains("金牛座"));
    }

    /** Rules of editing: an empty or over-long nickname and an empty career are refused on the screen, and nothing is sent. */
    @Test
    public void editRefusesEmptyAndLongValues() throws Exception {
        String me = newUser();
        ActivityMain main = main(me, ActivityMain.TAB_MINE);
        tap(main.findViewById(R.id.iv_avatar));
        Activity p = AppDriver.nextOf(ProfileActivity.class, 5000);
        assertTrue(AppDriver.waitFor(10000, () -> p.findViewById(R.id.topRightTV).isShown()));
        tap(p.findViewById(R.id.topRightTV));
        Activity edit = AppDriver.nextOf(ProfileEditNewActivity.class, 5000);
        Activity nick = row(edit, 5);
        edit(nick, R.id.etNickname, "  ");
        tap(nick.findViewById(R.id.btnTopBarRight));
        assertTrue(toast("不能为空"));
        edit(nick, R.id.etNickname, "一二三四五六七八九十一");
        tap(nick.findViewById(R.id.btnTopBarRight));
        assertTrue(toast(nick.getString(R.string.nickname_toolong)));
        assertTrue(!nick.isFinishing());
        Activity career = row(edit, 6);
        edit(career, R.id.etCareer, "");
        tap(career.findViewById(R.id.btnTopBarRight));
        assertTrue(toast("职业不能为空"));
        assertTrue(!career.isFinishing());
        assertTrue(user(me).optString("username").startsWith("资料"));
        assertEquals("", user(me).optString("career"));
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** the phone's gallery: one photo, as the media store lists it */
    public static class Gallery extends android.content.ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_id", "_data", "_size"});
            c.addRow(new Object[] {1, path, new java.io.File(path).length()});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** taps the shown text in the topmost window that shows it (the bottom menus are pop-up windows) */
    static void clickText(String text) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<?> roots = new java.util.ArrayList<>((java.util.List<?>) views.get(global));
        java.util.Collections.reverse(roots);
        for (Object root : roots) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            ((View) root).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                if (v.isShown() && text.contentEquals(((TextView) v).getText())) {
                    tap(v);
                    return;
                }
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    static int photos(String hino) {
        try {
            JSONArray rows = AppDriver.table("photos");
            int n = 0;
            for (int i = 0; i < rows.length(); i++) {
                n += hino.equals(rows.getJSONObject(i).optString("hino")) ? 1 : 0;
            }
            return n;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Job 67: the album (我的 → 资料 → 编辑 → 相册) adds a photo from the gallery, shows it, and deletes it. */
    @Test
    public void albumAddsFromGalleryViewsAndDeletes() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File pic = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/p1.jpg");
        pic.getParentFile().mkdirs();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        java.util.Random r = new java.util.Random(1);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                b.setPixel(x, y, 0xff000000 | r.nextInt(0xffffff)); // noise keeps the JPEG over the chooser's 30 KB
            }
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        }
        Gallery.path = pic.getPath();
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);

        String me = newUser();
        ActivityMain main = main(me, ActivityMain.TAB_MINE);
        tap(main.findViewById(R.id.iv_avatar));
        Activity p = AppDriver.nextOf(ProfileActivity.class, 5000);
        assertTrue(AppDriver.waitFor(10000, () -> p.findViewById(R.id.topRightTV).isShown()));
        tap(p.findViewById(R.id.topRightTV));
        Activity edit = AppDriver.nextOf(ProfileEditNewActivity.class, 5000);
        Activity album = row(edit, 3);
        android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.photos);
        assertTrue(AppDriver.waitFor(5000, () -> grid.getChildCount() == 4)); // three spacers, then the add cell
        tap(grid.getChildAt(3));
        clickText("从相册中选取");
        Activity chooser = AppDriver.next(5000);
        android.widget.GridView images = (android.widget.GridView) chooser.findViewById(R.id.id_gridView);
        assertTrue("gallery photo listed", AppDriver.waitFor(8000, () -> images.getChildCount() == 1));
        tap(images.getChildAt(0));
        tap(chooser.findViewById(R.id.btnTopBarRight));
        assertTrue(chooser.isFinishing());
        android.app.Instrumentation system = new android.app.Instrumentation();
        system.callActivityOnPause(album); // back on the album: it uploads what was chosen
        system.callActivityOnResume(album);
        assertTrue("uploaded and added", AppDriver.waitFor(10000, () -> photos(me) == 1));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), toast(album.getString(R.string.uploadpicturesuccess)));
        assertTrue(grid.getChildCount() + "/" + grid.getAdapter().getCount(), AppDriver.waitFor(5000, () -> grid.getChildCount() == 5));

        tap(grid.getChildAt(3));
        Activity pager = AppDriver.next(5000);
        assertEquals("com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity", pager.getClass().getName());
        AppDriver.idle(600);
        grid.getChildAt(3).performLongClick();
        AppDriver.idle(100);
        clickText(album.getString(R.string.action_delete));
        assertTrue("deleted", AppDriver.waitFor(10000, () -> photos(me) == 0));
        assertTrue(toast("删除照片成功"));
    }

    /**
     * Job 68: the album's 拍一张 opens the beauty camera on the FaceUnity stand-in; the frame it captures (posted by its GL
     * thread, which the host does not run, so posted here) is saved, previewed, kept, and its file goes back to the album,
     * which uploads it.
     */
    @Test
    public void beautyCameraReturnsItsPhotoToTheAlbum() throws Exception {
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20; // the phone's free memory and storage, which the camera checks
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf((android.app.ActivityManager) AppDriver.app().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        String me = newUser();
        ActivityMain main = main(me, ActivityMain.TAB_MINE);
        tap(main.findViewById(R.id.iv_avatar));
        Activity p = AppDriver.nextOf(ProfileActivity.class, 5000);
        assertTrue(AppDriver.waitFor(10000, () -> p.findViewById(R.id.topRightTV).isShown()));
        tap(p.findViewById(R.id.topRightTV));
        Activity edit = AppDriver.nextOf(ProfileEditNewActivity.class, 5000);
        Activity album = row(edit, 3);
        android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.photos);
        assertTrue(AppDriver.waitFor(5000, () -> grid.getChildCount() == 4));
        tap(grid.getChildAt(3));
        clickText("拍一张");
        Activity camera = AppDriver.next(5000);
        assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), camera);
        assertEquals(com.cynorio.ui.activity.profile.TakeBeautyPictureActivity.class, camera.getClass());
        assertTrue(camera.getIntent().getBooleanExtra("fromPhotos", false));
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(72, 128, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xffd08060);
        de.greenrobot.event.EventBus.getDefault().post(new com.cynorio.event.NotifyTakePicture().setBm(frame));
        Activity preview = AppDriver.next(5000);
        assertEquals(com.cynorio.ui.activity.broadcast.sibo.SiboVideoPreviewActivity.class, preview.getClass());
        tap(preview.findViewById(R.id.release));
        assertTrue(preview.isFinishing());
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        assertTrue(camera.isFinishing());
        String name = shadowOf(camera).getResultIntent().getStringExtra("imageName");
        assertTrue("photo path returned", camera.getFileStreamPath(name).length() > 0);
        android.app.Instrumentation system = new android.app.Instrumentation();
        system.callActivityOnPause(album);
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
        system.callActivityOnResume(album);
        assertTrue("the photo is uploaded to the album", AppDriver.waitFor(10000, () -> photos(me) == 1));
    }
}
