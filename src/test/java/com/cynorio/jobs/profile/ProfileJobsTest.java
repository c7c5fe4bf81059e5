/*
 * Robolectric tests drive the app's profile screens as a user would: they log in a new user
 * through AppDriver, open screens, tap and type, and then check the backend's rows through
 * AppDriver's user, api and table calls. The helpers build that path. editScreen reaches the edit
 * list, row opens one of its sub-screens, edit types into a field, and save finishes the
 * sub-screen and hands its result to the edit list through the shadows' receiveResult. clickText
 * finds entries of pop-up menus among all window roots. Gallery answers media queries with one
 * photo file, and jpeg writes the image files. Gallery.path is static state that a test must set
 * before the provider is queried.
 */
package com.cynorio.jobs.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.activity.profile.ProfileEditNewActivity;

/** A user's profile, editing my profile, my photo album, the beauty camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {

    /**
     * Each call registers a fresh user whose nickname is the prefix 资料 plus the phone from index 7
     * on; for an 11-character phone that keeps the last four characters.
     * editRefusesEmptyAndLongValues relies on this prefix to prove that no nickname was saved.
     */
    static String newUser() throws Exception {
        return AppDriver.newUser("资料" + AppDriver.phone().substring(7));
    }

    /** logs in and opens 我的 → my profile → 编辑 */
    static Activity editScreen(String me) throws Exception {
        // The path is 我的 tab, then the avatar, then ProfileActivity, then its top-right 编辑. The
        // wait of up to 10 s keeps the tap from landing before topRightTV is shown.
        ActivityMain main = AppDriver.login(me, ActivityMain.TAB_MINE);
        tap(main.findViewById(R.id.iv_avatar));
        Activity p = AppDriver.nextOf(ProfileActivity.class, 5000);
        assertTrue(AppDriver.waitFor(10000, () -> p.findViewById(R.id.topRightTV).isShown()));
        tap(p.findViewById(R.id.topRightTV));
        Activity edit = AppDriver.nextOf(ProfileEditNewActivity.class, 5000);
        assertNotNull(edit);
        return edit;
    }

    /** the backend's row of the user */
    static JSONObject user(String hino) {
        // Checked exceptions are rethrown unchecked, so callers, including the conditions passed
        // to waitFor, need not declare them.
        try {
            return AppDriver.user(hino);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(View v) {
        // Every tap in these tests first idles 600 ms through AppDriver.
        AppDriver.idle(600);
        AppDriver.click(v);
    }

    /** Another user's profile shows the host's info and badge; follow, chat and connect start from it. */
    @Test
    public void viewsHostProfileFollowsChatsConnects() throws Exception {
        String me = newUser();
        AppDriver.login(me, ActivityMain.TAB_SIBO);
        // The profile is opened straight from an intent whose HiNum extra names account 100200,
        // which the assertions below expect to be a host.
        Activity p = AppDriver.launch(new Intent(AppDriver.app(), ProfileActivity.class).putExtra("HiNum", "100200"));
        // The nickname is polled rather than read at once because the screen fills it in after
        // launch.
        assertTrue(AppDriver.waitFor(10000, () -> text(p, R.id.tv_user_nickname).contains("主播小美")));
        assertEquals("主播", text(p, R.id.careerTV));
        assertEquals("欢迎来聊", text(p, R.id.signatureTV));
        assertTrue(text(p, R.id.tv_user_data).startsWith("女 / 23"));
        assertTrue("host badge", p.findViewById(R.id.iv_user_bozhu).isShown());
        assertEquals("no VIP badge without VIP time", View.GONE, p.findViewById(R.id.iv_user_vip).getVisibility());
        tap(p.findViewById(R.id.rl_concern));
        assertTrue(AppDriver.toast("添加关注成功"));
        // The follow is confirmed on the backend by polling, for up to 5 s, the view endpoint with
        // dest 100200 until its relation field reads "1".
        assertTrue(AppDriver.waitFor(5000, () -> "1".equals(apiToDest("/cihimobile/userinfo1_5_9/view/", me, "100200").optString("relation"))));
        tap(p.findViewById(R.id.iv_chat));
        Activity chat = AppDriver.next(5000);
        // The chat screen receives a serializable ChatTransferData under "data", and its session
        // id must be the host's number.
        assertEquals("100200", ((ChatTransferData) chat.getIntent().getSerializableExtra("data")).getSessionId());
        tap(p.findViewById(R.id.iv_connection));
        Activity connect = AppDriver.next(5000);
        // The class is compared by name, so this file needs no compile-time reference to the guest
        // broadcast screen.
        assertEquals("com.cynorio.ui.activity.broadcast.sibo.ui.SiBoGuestActivity", connect.getClass().getName());
    }

    static JSONObject apiToDest(String path, String id, String dest) {
        try {
            // The request body is always the single field {"dest": dest}, sent as user id.
            return AppDriver.api(path, id, new JSONObject().put("dest", dest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** taps the row of the edit list and answers the screen it opens */
    static Activity row(Activity edit, int position) throws Exception {
        ListView list = (ListView) edit.findViewById(R.id.listView);
        AppDriver.idle(600);
        // Position serves as both the child index and the adapter position. The two agree only
        // while row 0 is the first visible child, and a row outside the visible children gives a
        // null view.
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
        // The wait of up to 8 s covers a sub-screen that finishes only after its save completes.
        tap(sub.findViewById(R.id.btnTopBarRight));
        assertTrue(AppDriver.waitFor(8000, sub::isFinishing));
        // This checks that the edit list started this very sub-screen for a result, and it takes
        // that start's intent to match the result to it.
        Intent started = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(sub.getClass().getName(), started.getComponent().getClassName());
        android.app.Instrumentation system = new android.app.Instrumentation();
        system.callActivityOnPause(edit); // the caller was under the sub-screen; it gets the result, then comes back
        // The result code and intent are the ones the sub-screen set before finishing, so the edit
        // list's onActivityResult sees what the app itself returned.
        shadowOf(edit).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        system.callActivityOnResume(edit);
        // A short idle lets the edit list act on the result before the next row is opened.
        AppDriver.idle(100);
    }

    /** From 我的 → my profile → 编辑, the avatar (gallery, crop), nickname, career, signature, city (location.xml) and age are saved. */
    @Test
    public void editsMyProfile() throws Exception {
        // External storage is marked mounted, presumably because the avatar and crop flow checks
        // it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        String me = newUser();
        Activity edit = editScreen(me);
        ListView list = (ListView) edit.findViewById(R.id.listView);
        AppDriver.idle(600);
        // Row 0 opens a bottom menu rather than a screen, so it is clicked directly instead of
        // through row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppDriver.idle(100);
        clickText(edit.getString(R.string.action_choose_from_photo_album));
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery pick is answered with a 64 px JPEG in the cache dir, returned as a file Uri.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(new File(edit.getCacheDir(), "a.jpg"), 64))));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is written to the file the app asked for through EXTRA_OUTPUT, then the
        // crop is answered OK with an empty intent.
        jpeg(new File(((Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()), 64);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        shadowOf(AppDriver.app()).clearNextStartedActivities(); // the system's screens, answered above
        assertTrue(AppDriver.toast("头像修改成功"));
        String head = user(me).getString("inithead");
        // The stored avatar URL must contain /develop/<hino>/, and its path must then fetch a
        // non-empty file from the backend.
        assertTrue(head, head.contains("/develop/" + me + "/"));
        assertTrue("avatar in the file store", AppDriver.backend(new URL(head).getPath()).length() > 0);


        // Row positions are tied to the edit list's layout: 5 nickname, 6 career, 2 signature, 7
        // city, 8 age.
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
        swipe((NumberPicker) city.findViewById(R.id.city), "深圳");
        save(edit, city);
        Activity age = row(edit, 8);
        ((android.widget.DatePicker) age.findViewById(R.id.datePicker)).updateDate(1995, 4, 20);
        // DatePicker months are zero-based, so month 4 is May. The backend should therefore store
        // birth 1995-05-20 and constellation 金牛座.
        save(edit, age);

        // The wait is on the fields of the last two saves, province and birth. After that the
        // other fields are read once, without polling.
        assertTrue(AppDriver.waitFor(8000, () -> "广东".equals(user(me).optString("province")) && "1995-05-20".equals(user(me).optString("birth"))));
        JSONObject u = user(me);
        assertEquals("新昵称", u.getString("username"));
        assertEquals("工程师", u.getString("career"));
        assertEquals("喜欢旅行和摄影", u.getString("signature"));
        assertEquals("深圳", u.getString("city"));
        assertEquals("金牛座", u.getString("constellation"));
        // Each adapter position is inflated with a null convertView, so rows scrolled off screen
        // are checked too.
        StringBuilder shown = new StringBuilder(); // every row, as the user scrolls the list
        for (int i = 0; i < list.getCount(); i++) {
            shown.append(texts(list.getAdapter().getView(i, null, list)));
        }
        // "广东 深圳" matches because texts follows each TextView's text with one space.
        assertTrue(shown.toString(), shown.toString().contains("新昵称") && shown.toString().contains("工程师")
                && shown.toString().contains("广东 深圳") && shown.toString().contains("金牛座"));
    }

    /** turns the wheel to the row that shows value, as a user's swipe does */
    private static void swipe(NumberPicker wheel, String value) throws Exception {
        // The wheel's value is taken to be the index into its displayed values, which holds only
        // when its minimum is 0. For example, with values [A, B, 深圳], 深圳 is row 2.
        int row = java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(value);
        assertTrue(value + " in location.xml", row >= 0);
        // setValueInternal is private in NumberPicker, so it is reached through reflection. Its
        // true argument notifies the value-change listener, as a swipe does, which setValue alone
        // would not.
        Method pick = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        pick.setAccessible(true);
        pick.invoke(wheel, row, true);
    }

    /** Profile editing, the city: turning only the province wheel picks that province's first city, and that is saved. */
    @Test
    public void provinceWheelSavesItsFirstCity() throws Exception {
        String me = newUser();
        Activity edit = editScreen(me);
        Activity city = row(edit, 7);
        // Only the province wheel turns here. The city wheel is left to the app, so the saved city
        // 杭州 must come from the app choosing the province's first city.
        swipe((NumberPicker) city.findViewById(R.id.province), "浙江");
        save(edit, city);
        assertTrue(AppDriver.waitFor(8000, () -> "浙江".equals(user(me).optString("province"))));
        assertEquals("杭州", user(me).getString("city"));
    }

    /** Rules of editing: an empty or over-long nickname and an empty career are refused on the screen, and nothing is sent. */
    @Test
    public void editRefusesEmptyAndLongValues() throws Exception {
        String me = newUser();
        Activity edit = editScreen(me);
        Activity nick = row(edit, 5);
        // A nickname of two spaces must count as empty.
        edit(nick, R.id.etNickname, "  ");
        tap(nick.findViewById(R.id.btnTopBarRight));
        assertTrue(AppDriver.toast("不能为空"));
        // This nickname is eleven characters long and must draw the nickname_toolong toast.
        edit(nick, R.id.etNickname, "一二三四五六七八九十一");
        tap(nick.findViewById(R.id.btnTopBarRight));
        assertTrue(AppDriver.toast(nick.getString(R.string.nickname_toolong)));
        assertTrue(!nick.isFinishing());
        Activity career = row(edit, 6);
        edit(career, R.id.etCareer, "");
        tap(career.findViewById(R.id.btnTopBarRight));
        assertTrue(AppDriver.toast("职业不能为空"));
        assertTrue(!career.isFinishing());
        // optString answers "" for a missing field as well as an empty one, so either backend
        // state passes the career check.
        assertTrue(user(me).optString("username").startsWith("资料"));
        assertEquals("", user(me).optString("career"));
    }

    /**
     * Text is collected depth first. Each TextView, including subclasses such as Button and
     * EditText, adds its text and a space, any other leaf adds nothing, and children are not
     * searched below a TextView.
     */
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
        /**
         * The test must set path before the provider is queried. A null path makes new File throw
         * inside query.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query, whatever its uri, projection, selection or order, gets one row: _id 1,
            // _data path and _size, the file's current length.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_id", "_data", "_size"});
            c.addRow(new Object[] {1, path, new java.io.File(path).length()});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every uri is reported as image/jpeg.
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Writes are refused: insert returns null, and delete and update report 0 rows.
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
        // WindowManagerGlobal's private mViews list holds the root view of every window, including
        // pop-up windows that the activity's own view tree does not contain.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        // The list is copied before reversing, so the global list is left untouched. The newest,
        // topmost window is searched first.
        java.util.List<?> roots = new java.util.ArrayList<>((java.util.List<?>) views.get(global));
        java.util.Collections.reverse(roots);
        for (Object root : roots) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            ((View) root).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                // FIND_VIEWS_WITH_TEXT matches any text that merely contains the query, so an
                // exact contentEquals and isShown are required before tapping.
                if (v.isShown() && text.contentEquals(((TextView) v).getText())) {
                    tap(v);
                    return;
                }
            }
        }
        // This is reached only if no shown view in any window has exactly this text.
        throw new AssertionError("nothing shows " + text);
    }

    /** the backend's photos of the user */
    static List<JSONObject> photos(String hino) {
        try {
            // The whole photos table is read and filtered on hino, keeping the backend's row
            // order.
            JSONArray rows = AppDriver.table("photos");
            List<JSONObject> mine = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                if (hino.equals(rows.getJSONObject(i).optString("hino"))) {
                    mine.add(rows.getJSONObject(i));
                }
            }
            return mine;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** a JPEG of noise (noise keeps a 300 px photo over the image chooser's 30 KB) */
    static File jpeg(File file, int side) throws Exception {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(side, side, android.graphics.Bitmap.Config.ARGB_8888);
        // Seeding with side makes images of one size identical from run to run. Each pixel is
        // opaque, with a random RGB value below 0xffffff.
        java.util.Random r = new java.util.Random(side);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                b.setPixel(x, y, 0xff000000 | r.nextInt(0xffffff));
            }
        }
        // mkdirs creates the parent folder, for example DCIM/Camera under external storage, before
        // the file is written.
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** 从相册中选取 in the album's menu: the image chooser lists the gallery's photo, the user picks it and comes back */
    static void chooseFromGallery(Activity album) throws Exception {
        clickText("从相册中选取");
        Activity chooser = AppDriver.next(5000);
        android.widget.GridView images = (android.widget.GridView) chooser.findViewById(R.id.id_gridView);
        // The chooser must list exactly one image, which is the single row Gallery answers.
        assertTrue("gallery photo listed", AppDriver.waitFor(8000, () -> images.getChildCount() == 1));
        tap(images.getChildAt(0));
        tap(chooser.findViewById(R.id.btnTopBarRight));
        // No result is delivered here. The album gets the choice only through the pause and resume
        // that follow.
        assertTrue(chooser.isFinishing());
        android.app.Instrumentation system = new android.app.Instrumentation();
        system.callActivityOnPause(album); // back on the album: it uploads what was chosen
        system.callActivityOnResume(album);
    }

    /**
     * The album (我的 → 资料 → 编辑 → 相册) adds a photo from the gallery, shows it, replaces it in its place
     * (long press → 替换: the album has no other reordering) and deletes it.
     */
    @Test
    public void albumAddsFromGalleryViewsReplacesAndDeletes() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A 300 px noise JPEG is placed under DCIM/Camera, and its path is what Gallery reports.
        Gallery.path = jpeg(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/p1.jpg"), 300).getPath();
        // Registering Gallery under MediaStore.AUTHORITY routes the app's media-store queries to
        // it.
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);

        String me = newUser();
        Activity edit = editScreen(me);
        Activity album = row(edit, 3);
        android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.photos);
        assertTrue(AppDriver.waitFor(5000, () -> grid.getChildCount() == 4)); // three spacers, then the add cell
        // Child 3 is the add cell while the album is empty.
        tap(grid.getChildAt(3));
        chooseFromGallery(album);
        assertTrue("uploaded and added", AppDriver.waitFor(10000, () -> photos(me).size() == 1));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), AppDriver.toast(album.getString(R.string.uploadpicturesuccess)));
        // With one photo the grid has 5 children: the three spacers, the photo at index 3, and the
        // add cell at index 4.
        assertTrue(grid.getChildCount() + "/" + grid.getAdapter().getCount(), AppDriver.waitFor(5000, () -> grid.getChildCount() == 5));

        // Child 3 is now the photo, so tapping it opens the image pager.
        tap(grid.getChildAt(3));
        Activity pager = AppDriver.next(5000);
        assertEquals("com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity", pager.getClass().getName());
        // The first row is kept so the replace can be checked to keep its photoid and change its
        // url.
        JSONObject first = photos(me).get(0);
        AppDriver.idle(600);
        // A long press on the photo opens the menu that holds 替换 and 删除.
        grid.getChildAt(3).performLongClick();
        AppDriver.idle(100);
        clickText(album.getString(R.string.action_replace));
        chooseFromGallery(album);
        assertTrue("replaced in its place", AppDriver.waitFor(10000, () -> photos(me).size() == 1
                && first.optString("photoid").equals(photos(me).get(0).optString("photoid"))
                && !first.optString("url").equals(photos(me).get(0).optString("url"))));
        AppDriver.idle(100);
        // Replacing keeps the grid at 5 children, so the photo stays at index 3 for the delete.
        assertEquals(5, grid.getChildCount());
        grid.getChildAt(3).performLongClick();
        AppDriver.idle(100);
        clickText(album.getString(R.string.action_delete));
        assertTrue("deleted", AppDriver.waitFor(10000, () -> photos(me).isEmpty()));
        assertTrue(AppDriver.toast("删除照片成功"));
    }

    /**
     * The album's 拍一张 opens the beauty camera on the FaceUnity stand-in; the frame it captures (posted by its GL
     * thread, which the host does not run, so posted here) is saved, previewed, kept, and its file goes back to the album,
     * which uploads it.
     */
    @Test
    public void beautyCameraReturnsItsPhotoToTheAlbum() throws Exception {
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        // 512L << 20 is 536,870,912 bytes, or 512 MB, of available memory reported by the shadowed
        // ActivityManager.
        memory.availMem = 512L << 20; // the phone's free memory and storage, which the camera checks
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf((android.app.ActivityManager) AppDriver.app().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        String me = newUser();
        Activity edit = editScreen(me);
        Activity album = row(edit, 3);
        android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.photos);
        assertTrue(AppDriver.waitFor(5000, () -> grid.getChildCount() == 4));
        tap(grid.getChildAt(3));
        clickText("拍一张");
        Activity camera = AppDriver.next(5000);
        assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), camera);
        assertEquals(com.cynorio.ui.activity.profile.TakeBeautyPictureActivity.class, camera.getClass());
        // The camera must know that it was opened from the album, through the boolean extra
        // fromPhotos.
        assertTrue(camera.getIntent().getBooleanExtra("fromPhotos", false));
        // The captured frame is a plain 72×128 bitmap of a single colour.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(72, 128, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xffd08060);
        // The NotifyTakePicture event goes to EventBus's default bus, where the camera screen
        // expects the captured frame.
        de.greenrobot.event.EventBus.getDefault().post(new com.cynorio.event.NotifyTakePicture().setBm(frame));
        Activity preview = AppDriver.next(5000);
        assertEquals(com.cynorio.ui.activity.broadcast.sibo.SiboVideoPreviewActivity.class, preview.getClass());
        // The release button keeps the preview: it sets its result and finishes.
        tap(preview.findViewById(R.id.release));
        assertTrue(preview.isFinishing());
        // The preview's result is handed to the camera through the start it made for a result, and
        // the camera then finishes with its own result.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        assertTrue(camera.isFinishing());
        // imageName is a file name in the app's files dir, which getFileStreamPath resolves; the
        // file must be non-empty.
        String name = shadowOf(camera).getResultIntent().getStringExtra("imageName");
        assertTrue("photo path returned", camera.getFileStreamPath(name).length() > 0);
        android.app.Instrumentation system = new android.app.Instrumentation();
        system.callActivityOnPause(album);
        // The camera's result reaches the album between a pause and a resume, as when the album
        // comes back to the top.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
        system.callActivityOnResume(album);
        assertTrue("the photo is uploaded to the album", AppDriver.waitFor(10000, () -> photos(me).size() == 1));
    }
}
