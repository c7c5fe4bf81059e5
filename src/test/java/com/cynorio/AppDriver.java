package com.cynorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.login.LoginActivity;
import com.cynorio.ui.activity.process.HandlerTask;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.util.AESUtil;
import com.cynorio.util.CihiApp;
import com.cynorio.util.UserLoginMode;

/** Drives the app as a user and the system do: launch, follow the screens it opens, type, click, wait for the backend. */
public final class AppDriver {

    /** the backend stand-in's own host (the build's hosts file maps it to 127.0.0.1) */
    public static final String BACKEND = "http://stub.server.example";

    /*
     * Robolectric's native graphics keep their JNI class references (JniConstants) in a cache filled on first use through
     * one global JNIEnv: when two of the app's image threads fill it at once, one looks classes up with the other's env,
     * FindClass fails ("Class not found: java/nio/FloatBuffer") and the JVM aborts. Filled here first, on the test's thread.
     */
    static {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants every permission the manifest asks for, as a user answering the system prompts. */
    public static void grantAll() throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /**
     * Runs the main looper, its clock keeping pace with the wall clock, and lets background threads post to it, until
     * cond holds or ms pass.
     */
    public static boolean waitFor(long ms, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets ms of wall time and of looper time pass. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(ms, () -> System.currentTimeMillis() >= end);
    }

    /** Creates, starts, resumes and shows an activity for the intent, as the system does. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** The launcher's start: the package manager's launch intent. */
    public static Activity launchApp() throws Exception {
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Waits for the next activity the app starts and opens it; null when none comes within ms. */
    public static Activity next(long ms) throws ClassNotFoundException {
        final Intent[] started = new Intent[1];
        waitFor(ms, () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0] == null ? null : launch(started[0]);
    }

    /** Follows the screens the app opens until one of the class comes, within ms. */
    public static Activity nextOf(Class<? extends Activity> cls, long ms) throws ClassNotFoundException {
        long end = System.currentTimeMillis() + ms;
        Activity a;
        while ((a = next(Math.max(1, end - System.currentTimeMillis()))) != null) {
            if (cls.isInstance(a)) {
                return a;
            }
        }
        return null;
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GET on the backend stand-in, e.g. "/stub/sms?phone=138..." */
    public static String backend(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Adds a row of the test's own data (e.g. a coupon) to a table of the backend stand-in. */
    public static void put(String table, JSONObject row) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + "/stub/db?table=" + table).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(row.toString().getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }

    /** what the backend stand-in holds in a table */
    public static JSONArray table(String name) throws Exception {
        return new JSONArray(backend("/stub/db?table=" + name));
    }

    /**
     * Robolectric runs each test in the same JVM with a fresh app and data dir: forgets what the app's statics keep of
     * an earlier test's app (its main and detail screens, the file provider's roots, the location client on its
     * LocationManager), as a new process would.
     */
    public static void newProcess() throws Exception {
        CihiApp.STARTUPSTATE = 0;
        MessageTask.getInstance().setUnreadMsgHandler(null);
        HandlerTask.getInstance().setBroadcastdetailHandler(null);
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        java.lang.reflect.Field client = com.cynorio.util.LocationUtil.class.getDeclaredField("mlocationClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** Logs in through the login screen (password 123456) and answers the main screen, showing the tab. */
    public static ActivityMain login(String hino, int tab) throws Exception {
        grantAll();
        newProcess();
        Activity login = launch(new Intent(app(), LoginActivity.class));
        type(login, R.id.inputuser, hino);
        type(login, R.id.inputpass, "123456");
        idle(600); // CommonUtils.isFastDoubleClick drops a click within 500 ms of an earlier test's last click
        click(login, R.id.login);
        ActivityMain main = (ActivityMain) nextOf(ActivityMain.class, 60000);
        if (main == null) {
            throw new AssertionError("no main screen after login of " + hino);
        }
        click(((ViewGroup) main.findViewById(R.id.mainIndicator)).getChildAt(tab));
        idle(600);
        return main;
    }

    /**
     * Logs in through the login screen (password 123456), up to its start of the main screen, which is not opened: the
     * test opens the screen it checks itself.
     */
    public static void signIn(String hino) throws Exception {
        grantAll();
        newProcess();
        launchApp();
        Activity login = launch(new Intent(app(), LoginActivity.class));
        type(login, R.id.inputuser, hino);
        type(login, R.id.inputpass, "123456");
        idle(600);
        click(login, R.id.login);
        if (!waitFor(15000, () -> login.isFinishing()
                && UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.NORMAL
                && hino.equals(Api.getInstance().getUserName()))) {
            throw new AssertionError("logged in");
        }
        idle(600);
        while (shadowOf(app()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Another account's IM session on the relay, as its own device logs in (backend login for the token, then relay). */
    public static String imSession(String hino) throws Exception {
        String token = api("/cihimobile/login/on/", hino, new JSONObject().put("password", "123456")
                .put("logintype", "login").put("phoneid", "peer-" + hino)).getJSONObject("data").getString("token");
        return relay("login", new JSONObject().put("account", hino).put("token", token)).getString("session");
    }

    /** A fresh phone number. */
    public static String phone() {
        return "136" + String.valueOf(System.nanoTime() + (long) 1e15).substring(5, 13);
    }

    /** Registers a fresh account (password 123456) through the backend, as the register screens do; its HiNo. */
    public static String newUser(String name) throws Exception {
        return newUser(name, phone());
    }

    public static String newUser(String name, String phone) throws Exception {
        api("/cihimobile/register/getphonecode/", "0000", new JSONObject().put("phone", phone));
        JSONObject u = new JSONObject().put("phone", phone).put("password", "123456").put("username", name)
                .put("sex", "男").put("head", "/head/100300.png");
        return api("/cihimobile/register/finish/", "0000", u).getJSONObject("data").getString("hino");
    }

    /** A request of the app's protocol (AESUtil) as account id to path, e.g. /cihimobile/live/work/; its answer. */
    public static JSONObject api(String path, String id, JSONObject body) throws Exception {
        String url = BACKEND + path + id;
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

    /** A call of the IM relay as another client makes it, e.g. relay("send", ...). */
    public static JSONObject relay(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + "/nim/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** the backend's row of the user, or null */
    public static JSONObject user(String hino) throws Exception {
        JSONArray rows = table("users");
        for (int i = 0; i < rows.length(); i++) {
            if (hino.equals(rows.getJSONObject(i).optString("hino"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** whether a toast holding the text shows within 10 s */
    public static boolean toast(String text) {
        return waitFor(10000, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity a, File file) throws Exception {
        View decor = a.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 720;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
