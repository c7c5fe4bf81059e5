/*
 * Drives the app's start, login, registration, password reset, session and logout flows end to end
 * under Robolectric, and checks each outcome in the app's preferences, login-mode singleton, local
 * database, toasts and the backend's tables. Before each test, freshInstall nulls the app's static
 * singletons so nothing cached survives from an earlier test, and restartApp reuses it with
 * CihiApp.onCreate to model a new process on the same data. Robolectric only records the intents
 * the app starts, so a test waits for the intent in started and then hands it to AppDriver.launch
 * to get the real screen. Tests that change an account create a fresh one through newPhone and
 * newAccount, while the rest log in as 100300.
 */
package com.cynorio.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.AppDriver;
import com.cynorio.R;
import com.cynorio.db.DBHelperUtil;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.globalstate.CihiLoginState;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.forgetPassword.ForgetPasswordOneActivity;
import com.cynorio.ui.activity.forgetPassword.ForgetPasswordTwoActivity;
import com.cynorio.ui.activity.found.AboutCihiActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.LaunchActivity;
import com.cynorio.ui.activity.profile.AvatarEditAcitvity;
import com.cynorio.ui.activity.login.LoginActivity;
import com.cynorio.ui.activity.profile.AgeEditActivity;
import com.cynorio.ui.activity.profile.CityEditNewActivity;
import com.cynorio.ui.activity.register.RegisterOneActivity;
import com.cynorio.ui.activity.register.RegisterThreeActivity;
import com.cynorio.ui.activity.register.RegisterTwoActivity;
import com.cynorio.ui.activity.start.CihiStartActivity;
import com.cynorio.ui.activity.start.YearFuncActivity;
import com.cynorio.util.CihiApp;
import com.cynorio.util.SPUtil;
import com.cynorio.util.UserLoginMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start, account and session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    /** The app's singletons forget the preferences, database and session of an earlier test. */
    @Before
    public void freshInstall() throws Exception {
        // a fresh install, or (called again) a new process on the same data
        String[][] singletons = {{"com.cynorio.util.SPUtil", "instance"},
                {"com.cynorio.db.DBHelperUtil$DBSQLHelper", "helper"},
                {"com.cynorio.ui.activity.process.MessageTask", "instance"},
                {"com.cynorio.globalstate.CihiLoginState", "state"},
                {"com.cynorio.util.UserLoginMode", "userMode"},
                {"de.greenrobot.event.EventBus", "defaultInstance"}}; // the screens of earlier tests stay subscribed
        // Each pair names a class and one of its static fields; the field is found by name, so
        // renaming it in the app makes every test fail here at setup.
        for (String[] s : singletons) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            // A null target is accepted for a static field, and setting it to null drops the
            // cached instance, so the next access finds nothing left from the earlier test.
            f.set(null, null);
        }
        // The user name held by Api is cleared too; logOutBackToTourist later expects it to equal
        // Api.touristName after logout.
        Api.getInstance().setUserName(null);
        CihiApp.STARTUPSTATE = -1;
        // Every test runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A returning tourist opens the app: the start routes to MAIN in tourist mode. */
    private static void startAsTourist() throws Exception {
        // Granting first skips the permission dialog path that launchAsksPermissionsThenRoutes and
        // permissionRefusals exercise.
        AppDriver.grantAll();
        // With the guide flag already false, the start goes to ActivityMain instead of
        // YearFuncActivity, as guideEndsInMainAsTourist shows the guide itself clears it.
        SPUtil.getInstance().setBoolPreferences("guide", false);
        AppDriver.launchApp();
        // Only the request is checked; ActivityMain is not launched here, so callers that need the
        // screen call open.
        assertNotNull(started(ActivityMain.class, 5000));
    }

    private static Activity openLogin() throws Exception {
        startAsTourist();
        // LoginActivity is launched directly by intent, not through a gated action, and is
        // returned already created.
        return AppDriver.launch(new Intent(AppDriver.app(), LoginActivity.class));
    }

    /** Waits for the app to start an activity of the class (skipping others, e.g. the system's permission prompt). */
    private static Intent started(Class<?> cls, long ms) {
        return started(cls.getName(), ms);
    }

    /** Waits for the app to start an activity by class name or by action (a system screen: gallery, crop). */
    private static Intent started(String nameOrAction, long ms) {
        // A one-element array lets the lambda store the match, since locals a lambda captures must
        // be effectively final.
        final Intent[] found = new Intent[1];
        AppDriver.waitFor(ms, () -> {
            Intent i;
            // The loop drains every intent started so far, not just up to the first match.
            // Non-matching intents are consumed and lost, so a later started call cannot find one
            // of them.
            while ((i = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
                // System screens carry no component, so they match on the action; && binds tighter
                // than ||, so a null component only fails the class-name test.
                if (nameOrAction.equals(i.getAction())
                        || i.getComponent() != null && i.getComponent().getClassName().equals(nameOrAction)) {
                    // Scanning continues after a hit, so when several matching intents are queued
                    // the last one wins.
                    found[0] = i;
                }
            }
            // True ends the wait; if time runs out, found[0] stays null and the caller turns that
            // into an assertion failure.
            return found[0] != null;
        });
        return found[0];
    }

    private static Activity open(Class<?> cls) throws Exception {
        // 10 s covers screens that wait for a server reply before starting the next one.
        Intent i = started(cls, 10000);
        assertNotNull(cls.getSimpleName() + " not started", i);
        // The intent the app built is launched as is, so its extras (phone, password, uuid) reach
        // the new screen.
        return AppDriver.launch(i);
    }

    /** The child screen's setResult handed back to the screen that started it for a result. */
    private static void returnResult(Activity parent, Activity child) {
        // Robolectric does not route setResult back by itself, so the child's own intent, result
        // code and result data go to the parent's onActivityResult, and the idle lets that
        // handling run.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.idle(50);
    }

    /** Clicks the shown item (in a pop-up window or dialog too) whose text is given. */
    private static void clickText(String text) throws Exception {
        // WindowManagerGlobal's private mViews lists the root of every window, including pop-up
        // windows and dialogs that no activity's view tree contains.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        // Copied so the framework's list keeps its order, then reversed so the newest window, the
        // one on top, is searched first.
        List<?> roots = new ArrayList<>((List<?>) views.get(global));
        Collections.reverse(roots);
        for (Object root : roots) {
            ArrayList<View> found = new ArrayList<>();
            ((View) root).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText matches any view whose text contains the string, ignoring case, so
            // contentEquals keeps only exact matches and isShown skips hidden ones.
            for (View v : found) {
                if (v.isShown() && text.contentEquals(((TextView) v).getText())) {
                    AppDriver.click(v);
                    // The 600 ms idle lets the pop-up close and posted work run before the
                    // caller's next step.
                    AppDriver.idle(600);
                    return;
                }
            }
        }
        // Reached when no shown view in any window has exactly this text.
        throw new AssertionError("nothing shows " + text);
    }

    /** "From the album": the test answers as the system's gallery (a photo) and crop screen (the cropped file). */
    private static void pickAndCrop(Activity screen) throws Exception {
        // pick answers the gallery and returns the crop intent that the app starts in response.
        Intent crop = pick(screen);
        // The app names the crop output file in EXTRA_OUTPUT; writing a JPEG there does the crop
        // screen's part, as the result sent back is an empty intent.
        photo(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // RESULT_OK tells the app the crop is done, so it goes on with the file at 256.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Picks an album photo; the crop screen it opens. */
    private static Intent pick(Activity screen) throws Exception {
        // The text is the album option in the photo source menu shown after a click on the avatar
        // view.
        clickText("从相册中选取");
        // The gallery is matched by ACTION_PICK, as a system screen's intent has no component.
        Intent pick = started(Intent.ACTION_PICK, 5000);
        // A real file in the cache directory, answered as a file Uri in the result data, the way a
        // gallery returns the chosen image.
        File picked = photo(new File(AppDriver.app().getCacheDir(), "album.jpg"));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop request is matched by its action string; the app starts it only after receiving
        // the pick result.
        return started("com.android.camera.action.CROP", 5000);
    }

    /** A small JPEG, as a photo the user picks. */
    private static File photo(File file) throws Exception {
        // A 64 by 64 bitmap in one solid colour decodes as a real image while the file stays
        // small.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 80, 40));
        // Creates the folder the app named as crop output if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90; try-with-resources closes the stream so the file is complete before the
            // app reads it.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text null, so callers can compare with
        // equals without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The app's own rationale dialog, then the system prompt; granted, it routes on after 2 s. */
    @Test
    public void launchAsksPermissionsThenRoutes() throws Exception {
        // No grantAll here, so the start screen finds permissions missing and shows its rationale
        // dialog.
        Activity start = AppDriver.launchApp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("权限申请", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The dialog's ok button is what makes the screen request the permissions that the shadow
        // records.
        AppDriver.click(dialog.findViewById(R.id.ok));
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        // The start screen asks for five permissions in one request.
        assertEquals(5, asked.requestedPermissions.length);
        // Granted before the result is delivered, so a check of the granted state inside the
        // callback passes.
        AppDriver.grantAll();
        // new int[5] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so each permission
        // reads as granted.
        start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[5]);
        assertNotNull(started(YearFuncActivity.class, 5000));
    }

    /** First run, four guide pages, then MAIN as a tourist with the guide flag cleared. */
    @Test
    public void guideEndsInMainAsTourist() throws Exception {
        AppDriver.grantAll();
        AppDriver.launchApp();
        // On a first run the guide flag is unset, so the start routes to YearFuncActivity.
        Activity guide = AppDriver.launch(started(YearFuncActivity.class, 5000));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.verticalViewPager);
        // Pages 1 to 3 are shown in order with 100 ms each; reaching page 3, the last of four,
        // makes the guide route on.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            AppDriver.idle(100);
        }
        assertNotNull(started(ActivityMain.class, 5000));
        // The default true is returned only for a missing key, so false proves the guide wrote the
        // flag.
        assertFalse(SPUtil.getInstance().getBoolPreferences("guide", true));
        assertEquals(UserLoginMode.LoginModeType.TOURIST, UserLoginMode.getInstance().getCurrentMode());
    }

    /** HiNo and password; the server, then the IM, then the saved credentials and MAIN in normal mode. */
    @Test
    public void loginWithHinoAndPassword() throws Exception {
        Activity login = openLogin();
        // 100300 with password 123456 must already exist in the backend; loginRefusals and
        // logOutBackToTourist rely on it too.
        AppDriver.type(login, R.id.inputuser, "100300");
        AppDriver.type(login, R.id.inputpass, "123456");
        AppDriver.click(login, R.id.login);
        assertNotNull(started(ActivityMain.class, 10000));
        assertEquals(UserLoginMode.LoginModeType.NORMAL, UserLoginMode.getInstance().getCurrentMode());
        // cihiAccount holds the saved HiNo; the forced-logout test expects it to become empty.
        assertEquals("100300", SPUtil.getInstance().getStringPreferences("cihiAccount", ""));
        assertEquals("100300", new DBHelperUtil().queryNameByFlag());
        // The profile arrives after the login itself, so the stored username is waited for, up to
        // 10 s.
        assertTrue(AppDriver.waitFor(10000, () -> DatabaseUtil.getUserInfo("100300") != null
                && "阿明".equals(DatabaseUtil.getUserInfo("100300").getString("username"))));
        // The default is true, so false proves the logout flag was written as false.
        assertFalse(SPUtil.getInstance().getBoolPreferences("CIHIisLogout", true));
        assertTrue(login.isFinishing());
    }

    /** Login's rules: empty fields are checked locally; a wrong password is refused with the server's message. */
    @Test
    public void loginRefusals() throws Exception {
        Activity login = openLogin();
        // With both fields empty the refusal is local, so the toast is checked at once without
        // waiting.
        AppDriver.click(login, R.id.login);
        assertEquals("请填写帐号", toast());
        AppDriver.type(login, R.id.inputuser, "100300");
        // The 600 ms pause between typing and a repeated click is the same one used before each
        // repeat click in these tests.
        AppDriver.idle(600);
        AppDriver.click(login, R.id.login);
        assertEquals("请填写密码", toast());
        AppDriver.type(login, R.id.inputpass, "wrong1");
        AppDriver.idle(600);
        AppDriver.click(login, R.id.login);
        // Only the wrong password needs a server round trip, hence waitFor rather than a direct
        // check.
        assertTrue(AppDriver.waitFor(10000, () -> "账号或密码错误".equals(toast())));
        assertEquals(UserLoginMode.LoginModeType.TOURIST, UserLoginMode.getInstance().getCurrentMode());
        assertFalse(login.isFinishing());
    }

    /** Phone and SMS code (a wrong code refused), password, profile with avatar and the device's city, then logged in as the new user. */
    @Test
    public void registerInThreeSteps() throws Exception {
        // A fixed GPS position becomes the last known location, so the profile step can fill the
        // city that the check at 401 expects.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2465);
        here.setLongitude(120.1485);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AppDriver.newProcess();
        Activity login = openLogin();
        AppDriver.click(login, R.id.registertxt);
        Activity one = open(RegisterOneActivity.class);
        // A fresh number per call, so the phone was never registered by an earlier run.
        String phone = newPhone();
        AppDriver.type(one, R.id.register_tel, phone);
        AppDriver.click(one, R.id.btn_getCaptcha);
        // smsCode waits for the button's countdown, then reads the last code the backend issued
        // for this phone.
        String code = smsCode(one, phone);
        // Whichever of 1111 and 2222 differs from the real code is typed, so this first try is
        // always wrong.
        AppDriver.type(one, R.id.register_authcode, code.equals("1111") ? "2222" : "1111");
        AppDriver.click(one, R.id.next);
        assertTrue(AppDriver.waitFor(10000, () -> "验证码错误或已超时".equals(toast())));
        AppDriver.type(one, R.id.register_authcode, code);
        AppDriver.click(one, R.id.next);
        Activity two = open(RegisterTwoActivity.class);
        AppDriver.type(two, R.id.register_pass, "secret7");
        AppDriver.type(two, R.id.register_repass, "secret7");
        AppDriver.click(two, R.id.next);
        Activity three = open(RegisterThreeActivity.class);

        // A click on the avatar opens the photo source menu that pickAndCrop answers.
        AppDriver.click(three, R.id.imageViewHeader);
        pickAndCrop(three);

        AppDriver.click(three, R.id.register_sex);
        // The sex choices appear in a pop-up; clickText searches that window too.
        clickText("女");
        AppDriver.click(three, R.id.register_age);
        Activity age = open(AgeEditActivity.class);
        ((android.widget.DatePicker) age.findViewById(R.id.datePicker)).updateDate(1995, 4, 20);
        // The top bar's right button confirms the date; the value reaches RegisterThreeActivity
        // only through returnResult.
        AppDriver.click(age, R.id.btnTopBarRight);
        returnResult(three, age);
        AppDriver.click(three, R.id.register_area);
        Activity area = open(CityEditNewActivity.class);
        // The city screen is confirmed unchanged, so its preset value is the one saved.
        AppDriver.click(area, R.id.btnTopBarRight);
        returnResult(three, area);
        AppDriver.type(three, R.id.register_nickname, "新朋友");
        Intent main = null;
        for (int i = 0; i < 5 && main == null; i++) { // tapped again while the avatar still uploads
            AppDriver.click(three, R.id.complete);
            // Each pass waits up to 3 s, so five passes give the avatar upload up to 15 s.
            main = started(ActivityMain.class, 3000);
        }
        assertNotNull(main);
        // The new user is found in the backend's users table by phone, since the test does not
        // know the new HiNo.
        JSONObject user = row("users", "phone", phone);
        assertEquals("新朋友", user.getString("username"));
        assertEquals("secret7", user.getString("password"));
        assertEquals("女", user.getString("sex"));
        assertEquals("杭州", user.getString("city")); // reverse-geocoded, the picker's default
        // A non-empty inithead shows the cropped avatar was uploaded and linked to the account.
        assertFalse(user.getString("inithead").isEmpty());
        assertEquals(UserLoginMode.LoginModeType.NORMAL, UserLoginMode.getInstance().getCurrentMode());
        // user was read once at 397, so the lambda keeps comparing its hino with the saved account
        // until they match.
        assertTrue(AppDriver.waitFor(10000, () -> user.optString("hino").equals(SPUtil.getInstance().getStringPreferences("cihiAccount", ""))));
    }

    /** The backend's row of a table whose field has the value. */
    private static JSONObject row(String table, String field, String value) throws Exception {
        // The whole table comes back as JSON; the scan is linear and returns the first matching
        // row.
        JSONArray rows = AppDriver.table(table);
        for (int i = 0; i < rows.length(); i++) {
            // optString gives an empty string for a missing field, so such rows never match a
            // non-empty value.
            if (value.equals(rows.getJSONObject(i).optString(field))) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + table + " row with " + field + "=" + value);
    }

    /** Phone, SMS code, new password (a wrong code refused); then the new password logs in and the old one not. */
    @Test
    public void resetForgottenPassword() throws Exception {
        String phone = newPhone();
        // A fresh account, so changing its password leaves 100300 as other tests expect it.
        String hino = newAccount(phone, "oldpass1");
        Activity login = openLogin();
        AppDriver.click(login, R.id.findpassword);
        Activity one = open(ForgetPasswordOneActivity.class);
        AppDriver.type(one, R.id.inputTel, phone);
        AppDriver.click(one, R.id.btn_getCaptcha);
        String code = smsCode(one, phone);
        // Same wrong-code choice as in registration; here the refusal comes only after the new
        // password is sent from the second screen.
        AppDriver.type(one, R.id.inputCaptcha, code.equals("1111") ? "2222" : "1111");
        // The next-step button is the top bar's right text view, reached through TopBarWhite
        // rather than by an id.
        AppDriver.click(((TopBarWhite) one.findViewById(R.id.topBar)).getRightTextView());
        Activity two = open(ForgetPasswordTwoActivity.class);
        AppDriver.type(two, R.id.new_pwd, "newpass1");
        AppDriver.type(two, R.id.repeat_pwd, "newpass1");
        AppDriver.click(((TopBarWhite) two.findViewById(R.id.topBar)).getRightTextView());
        assertTrue(AppDriver.waitFor(10000, () -> "验证码不一致".equals(toast())));
        // The mismatch left the backend's password unchanged.
        assertEquals("oldpass1", row("users", "hino", hino).getString("password"));
        // The refused second screen is closed, so the retry from the first screen opens a new one.
        two.finish();
        AppDriver.type(one, R.id.inputCaptcha, code);
        AppDriver.idle(600);
        AppDriver.click(((TopBarWhite) one.findViewById(R.id.topBar)).getRightTextView());
        two = open(ForgetPasswordTwoActivity.class);
        AppDriver.type(two, R.id.new_pwd, "newpass1");
        AppDriver.type(two, R.id.repeat_pwd, "newpass1");
        AppDriver.click(((TopBarWhite) two.findViewById(R.id.topBar)).getRightTextView());
        assertTrue(AppDriver.waitFor(10000, () -> "密码修改成功".equals(toast())));
        assertEquals("newpass1", row("users", "hino", hino).getString("password"));

        // The login screen opened at 423 is still alive below and serves both login attempts.
        AppDriver.type(login, R.id.inputuser, hino);
        AppDriver.type(login, R.id.inputpass, "oldpass1");
        AppDriver.idle(600);
        AppDriver.click(login, R.id.login);
        assertTrue(AppDriver.waitFor(10000, () -> "账号或密码错误".equals(toast())));
        AppDriver.type(login, R.id.inputpass, "newpass1");
        AppDriver.idle(600);
        AppDriver.click(login, R.id.login);
        assertNotNull(started(ActivityMain.class, 10000));
        assertEquals(hino, SPUtil.getInstance().getStringPreferences("cihiAccount", ""));
    }

    /** A restart with saved credentials: the IM logs in by itself, then the app logs in again ("online"). */
    @Test
    public void sessionRestoredOnRestart() throws Exception {
        String hino = newAccount(newPhone(), "secret9");
        logIn(hino, "secret9");
        // restartApp clears the singletons and runs CihiApp.onCreate again on the saved
        // preferences.
        restartApp();
        // The session comes back without any screen, from the restart alone, so the test waits for
        // it.
        assertTrue(AppDriver.waitFor(10000, () -> CihiLoginState.getInstance().isLogined()));
        assertEquals(UserLoginMode.LoginModeType.NORMAL, UserLoginMode.getInstance().getCurrentMode());
        AppDriver.launchApp();
        Intent main = started(ActivityMain.class, 5000);
        // ActivityMain is reached through the start screen, which puts this value into the
        // sessionuser extra.
        assertEquals("cihistartActivity", main.getStringExtra("sessionuser"));
    }

    /** The server's notify/loginout (another device logs in), and the IM's kick-out, each end the session. */
    @Test
    public void forcedLogoutAndKickOut() throws Exception {
        String hino = newAccount(newPhone(), "secret9");
        logIn(hino, "secret9");
        // The body is a login from another phone: same password, a different phoneid.
        JSONObject other = new JSONObject().put("password", "secret9").put("systemtype", "android")
                .put("logintype", "login").put("phoneid", "another-phone");
        // Sent with the app's own Volley helper and a JSONRequestCallback built with 200.
        CihiVolleyUtil.doPost("https://api.login.example/cihimobile/login/on/" + hino, other, new JSONRequestCallback(200));
        // Up to 15 s for the server's notice to reach this device and show its toast.
        assertTrue(AppDriver.waitFor(15000, () -> "账号在其他设备登录".equals(toast())));
        assertNotNull(started(LoginActivity.class, 10000));
        // The default is x, so an empty string proves the account was cleared rather than never
        // set.
        assertEquals("", SPUtil.getInstance().getStringPreferences("cihiAccount", "x"));
        assertTrue(SPUtil.getInstance().getBoolPreferences("CIHIisLogout", false));

        logIn(hino, "secret9");
        // The IM token is read from the backend row written when this login succeeded.
        String token = row("users", "hino", hino).getString("imtoken");
        // Logging the same IM account in from outside the app makes the app's own IM session end.
        post("/nim/login", new JSONObject().put("account", hino).put("token", token));
        // 30 s, the longest wait in these tests, for the IM kick-out to bring back the login
        // screen.
        assertNotNull(started(LoginActivity.class, 30000));
        assertEquals("", SPUtil.getInstance().getStringPreferences("cihiToken", "x"));
        assertFalse(CihiLoginState.getInstance().isLogined());
    }

    /** SET, About, log out: the server is told, the session cleared, tourist mode again. */
    @Test
    public void logOutBackToTourist() throws Exception {
        logIn("100300", "123456");
        Activity about = AppDriver.launch(new Intent(AppDriver.app(), AboutCihiActivity.class));
        AppDriver.idle(600);
        AppDriver.click(about, R.id.aboutguide); // the guide again, only viewed (guided): it just closes
        Activity guide = open(YearFuncActivity.class);
        ((ViewPager) guide.findViewById(R.id.verticalViewPager)).setCurrentItem(3);
        // Page 3 is the last; on this viewed-only path the guide finishes instead of routing, and
        // the mode stays normal.
        assertTrue(AppDriver.waitFor(5000, guide::isFinishing));
        assertEquals(UserLoginMode.LoginModeType.NORMAL, UserLoginMode.getInstance().getCurrentMode());
        AppDriver.click(about, R.id.set_exit);
        // The confirm dialog's ok button starts the logout.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        // Logout goes through the server, so the switch to tourist mode is waited for.
        assertTrue(AppDriver.waitFor(10000, () -> UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST));
        assertTrue(SPUtil.getInstance().getBoolPreferences("CIHIisLogout", false));
        assertEquals("", SPUtil.getInstance().getStringPreferences("cihiAccount", "x"));
        assertEquals(Api.touristName, Api.getInstance().getUserName());
    }

    /** Logs in through the real login screen, as a tourist who tapped a gated action. */
    private static Intent logIn(String hino, String password) throws Exception {
        Activity login = openLogin();
        AppDriver.type(login, R.id.inputuser, hino);
        AppDriver.type(login, R.id.inputpass, password);
        AppDriver.click(login, R.id.login);
        // Only the start request is awaited; the caller decides whether to launch MAIN, as
        // launchAdInsideItsWindow does.
        Intent main = started(ActivityMain.class, 10000);
        assertNotNull(main);
        // The account is saved after MAIN is requested, so it is waited for on its own.
        assertTrue(AppDriver.waitFor(5000, () -> hino.equals(SPUtil.getInstance().getStringPreferences("cihiAccount", ""))));
        return main;
    }

    /**
     * Counter added to the time part, so two numbers made within the same 10 ms still differ.
     */
    private static int phones;

    private static String newPhone() {
        // With currentTimeMillis 1700000000123 and phones 0: 1700000000123 / 10 = 170000000012,
        // modulo 100000000 gives 12, %08d pads it to 00000012, and the result is 13700000012,
        // always 11 digits.
        return String.format("137%08d", (System.currentTimeMillis() / 10 + phones++) % 100000000L);
    }

    /** The code the backend last "sent" to the phone, once the screen shows it was sent (its button counts down). */
    private static String smsCode(Activity screen, String phone) throws Exception {
        // newAccount passes null, since no screen's button counted down; the code is read without
        // waiting.
        if (screen != null) {
            // The button becomes unclickable once the code was sent, so the read comes after the
            // send.
            assertTrue(AppDriver.waitFor(10000, () -> !screen.findViewById(R.id.btn_getCaptcha).isClickable()));
        }
        return AppDriver.backend("/stub/sms?phone=" + phone);
    }

    /** A fresh account for a test that changes it: registered through the app's own requests, as a tourist. */
    private static String newAccount(String phone, String password) throws Exception {
        // This step takes the number with a +86- prefix, while the authcode and finish steps take
        // it bare.
        request("/cihimobile/register/getphonecode/", "phone", "+86-" + phone);
        request("/cihimobile/register/authcode/", "phone", phone, "authcode", smsCode(null, phone));
        // The username is u plus the last four digits of an 11-digit phone: 13700000012 gives
        // u0012. The new HiNo is read from the answer's data object.
        return new JSONObject(request("/cihimobile/register/finish/", "phone", phone, "password", password,
                "username", "u" + phone.substring(7), "sex", "男", "province", "北京", "city", "东城区", "age", "30",
                "birth", "1996-01-01", "constellation", "摩羯座", "head", "")).getJSONObject("data").getString("hino");
    }

    private static String request(String path, String... kv) {
        HashMap<String, String> map = new HashMap<>();
        // Every request carries the tourist name as registeruuid, as the app sends it before
        // anyone is logged in.
        map.put("registeruuid", Api.touristName);
        // kv is read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        final String[] answer = new String[1];
        // Only resultSuccess is overridden, so a call that never reports success leaves answer[0]
        // null and the wait at 561 fails after 10 s.
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                answer[0] = result;
            }
        }, path, map, "POST", false);
        assertTrue(AppDriver.waitFor(10000, () -> answer[0] != null));
        // Status 200 is accepted as a string or a number; the raw answer is the failure message.
        assertTrue(answer[0], answer[0].contains("\"status\":\"200\"") || answer[0].contains("\"status\":200"));
        return answer[0];
    }

    /** A POST to the backend stand-in, as another device would send it. */
    private static String post(String path, JSONObject body) throws Exception {
        // Goes straight to AppDriver.BACKEND with HttpURLConnection, not through the app's
        // clients, as another device would.
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.BACKEND + path).openConnection();
        c.setDoOutput(true);
        // setDoOutput with a written body makes the request a POST.
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response at once; an empty body
            // throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** MAIN fetched the campaign; at the next start inside its dates the ad shows, a tap opens its page, then MAIN. */
    @Test
    public void launchAdInsideItsWindow() throws Exception {
        AppDriver.launch(logIn("100300", "123456"));
        // launchSdate stays 0 until MAIN stores the campaign's start, so any other value proves
        // the campaign was fetched.
        assertTrue(AppDriver.waitFor(10000, () -> !"0".equals(SPUtil.getInstance().getLaunchVal("launchSdate", "0"))));
        restartApp();
        AppDriver.launchApp();
        // With a campaign stored, the restarted start opens LaunchActivity.
        Activity ad = open(LaunchActivity.class);
        ImageView image = (ImageView) ad.findViewById(R.id.img);
        // The ad image is set later than the screen, so its drawable is waited for.
        assertTrue(AppDriver.waitFor(10000, () -> image.getDrawable() != null));
        AppDriver.click(image);
        assertEquals("https://help.example/help/index.html", started(Intent.ACTION_VIEW, 2000).getDataString());
        assertNotNull(started(ActivityMain.class, 6000));
    }

    /** Album, crop, upload to the file store, the profile change saved, then MAIN. */
    @Test
    public void setAvatar() throws Exception {
        String hino = newAccount(newPhone(), "secret8");
        logIn(hino, "secret8");
        Activity edit = AppDriver.launch(new Intent(AppDriver.app(), AvatarEditAcitvity.class));
        AppDriver.idle(600);
        AppDriver.click(edit, R.id.btnOk);
        // Confirming before any avatar is chosen is refused locally, with no wait.
        assertEquals("请设置头像", toast());
        // a cancelled crop uploads nothing
        AppDriver.click(edit, R.id.imageViewHeader);
        // The crop is answered with RESULT_CANCELED and no data.
        shadowOf(edit).receiveResult(pick(edit), Activity.RESULT_CANCELED, null);
        // assertFalse on waitFor means the toast must stay unchanged for the whole 5 s.
        assertFalse(AppDriver.waitFor(5000, () -> !"请设置头像".equals(toast())));
        AppDriver.click(edit, R.id.imageViewHeader);
        pickAndCrop(edit);
        assertTrue(AppDriver.waitFor(15000, () -> "头像修改成功".equals(toast())));
        String head = row("users", "hino", hino).getString("inithead");
        // The stored URL must contain the user's own folder under develop.
        assertTrue(head, head.contains("/develop/" + hino + "/"));
        // The URL's path is fetched from the backend, and a non-empty answer shows the uploaded
        // file exists there.
        assertFalse(AppDriver.backend(new URL(head).getPath()).isEmpty());
        AppDriver.idle(600);
        AppDriver.click(edit, R.id.btnOk);
        assertNotNull(started(ActivityMain.class, 5000));
    }

    /** A tourist sees the host cards; calling a host or adding a friend leads to login. */
    @Test
    public void touristBrowsesAndGatesLeadToLogin() throws Exception {
        AppDriver.grantAll();
        SPUtil.getInstance().setBoolPreferences("guide", false);
        AppDriver.launchApp();
        Activity main = open(ActivityMain.class);
        // The host cards load from the server, so sblx is waited for until it exists and is shown.
        assertTrue(AppDriver.waitFor(15000, () -> main.findViewById(R.id.sblx) != null && main.findViewById(R.id.sblx).isShown()));
        AppDriver.idle(600);
        AppDriver.click(main, R.id.sblx);
        assertNotNull(started(LoginActivity.class, 3000));
        ((ViewPager) main.findViewById(R.id.mainViewPager)).setCurrentItem(ActivityMain.TAB_MSG);
        AppDriver.idle(600);
        // The add button on the message tab is a second gated action.
        AppDriver.click(main, R.id.add);
        assertNotNull(started(LoginActivity.class, 3000));
        assertEquals(UserLoginMode.LoginModeType.TOURIST, UserLoginMode.getInstance().getCurrentMode());
    }

    /** The process starts again on the same data: the app's singletons are new, CihiApp.onCreate runs. */
    private void restartApp() throws Exception {
        // Data stays; only the singletons are dropped before onCreate runs again.
        freshInstall();
        AppDriver.app().onCreate();
    }

    /** The permission prompt's branches: a plain denial explains again, "never ask" sends to the settings, cancel closes the app. */
    @Test
    public void permissionRefusals() throws Exception {
        Intent launcher = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
        // setup takes the start screen through create, start and resume; the controller is kept to
        // pause and resume it later.
        ActivityController<CihiStartActivity> controller = Robolectric.buildActivity(CihiStartActivity.class, launcher).setup();
        CihiStartActivity start = controller.get();
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        // A denial with rationale true: the app shows its own dialog again.
        deny(start, true);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("权限申请", ((TextView) again.findViewById(R.id.title)).getText().toString());
        AppDriver.click(again.findViewById(R.id.ok));
        deny(start, false);
        // With rationale false the system will not ask again, so the app shows an alert pointing
        // to the settings.
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(settings).getMessage().toString().contains("请在设置-应用-嗨聊-权限中开启相关权限"));
        AppDriver.click(settings.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNotNull(started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 2000));
        AppDriver.grantAll(); // the user switches them on in the settings and comes back
        // Pause then resume models coming back from the settings; on resume the screen finds the
        // permissions granted and routes on.
        controller.pause().resume();
        assertNotNull(started(YearFuncActivity.class, 5000));

        // One permission denied again, so the second launch shows the rationale dialog, and its
        // cancel closes the app.
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity second = AppDriver.launch(launcher);
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertTrue(second.isFinishing());
    }

    /** The system answers the last permission request with a denial; rationale = a plain denial (ask again allowed). */
    private static void deny(Activity a, boolean rationale) {
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Each requested permission gets the same rationale answer before the result is delivered.
        for (String p : asked.requestedPermissions) {
            shadowOf(AppDriver.app().getPackageManager()).setShouldShowRequestPermissionRationale(p, rationale);
        }
        int[] denied = new int[asked.requestedPermissions.length];
        // PERMISSION_DENIED is -1, unlike the zero-filled grant array in
        // launchAsksPermissionsThenRoutes.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        AppDriver.idle(50);
    }

    /** Registration's rules: a registered phone gets no code, no next step without a code, password checks, avatar required. */
    @Test
    public void registerRefusals() throws Exception {
        Activity login = openLogin();
        AppDriver.click(login, R.id.registertxt);
        Activity one = open(RegisterOneActivity.class);
        AppDriver.click(one, R.id.next);
        assertEquals("请输入手机号并获取验证码", toast());
        // This number must already be registered in the backend, so no code is sent for it.
        AppDriver.type(one, R.id.register_tel, "13800000300");
        AppDriver.click(one, R.id.btn_getCaptcha);
        assertTrue(AppDriver.waitFor(10000, () -> "该手机号已注册".equals(toast())));
        // RegisterTwoActivity is launched directly with the tel and uuid extras, skipping the SMS
        // step.
        Intent next = new Intent(AppDriver.app(), RegisterTwoActivity.class).putExtra("tel", newPhone()).putExtra("uuid", Api.touristName);
        Activity two = AppDriver.launch(next);
        // Five characters are refused as too simple; abc123 at 693 passes that check and fails
        // only on the mismatch.
        AppDriver.type(two, R.id.register_pass, "abc12");
        AppDriver.click(two, R.id.next);
        assertEquals("密码过于简单", toast());
        AppDriver.type(two, R.id.register_pass, "abc123");
        AppDriver.type(two, R.id.register_repass, "abc124");
        AppDriver.click(two, R.id.next);
        assertEquals("两次密码不一致", toast());
        // A copy of next, pointed at RegisterThreeActivity with the password extra added.
        Activity three = AppDriver.launch(new Intent(next).setClass(AppDriver.app(), RegisterThreeActivity.class).putExtra("password", "abc123"));
        AppDriver.type(three, R.id.register_nickname, "无头像");
        AppDriver.click(three, R.id.complete);
        // Without an avatar the last step is refused locally, so the toast is checked at once.
        assertEquals("请选择头像", toast());
    }
}
