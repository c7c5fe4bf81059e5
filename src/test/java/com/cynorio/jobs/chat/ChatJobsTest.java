/*
 * Runs the app's messaging features end to end under Robolectric, with one account logged in
 * through the real login screen and a second account played by a Peer that sends messages and
 * polls events over the IM relay. Each test makes fresh backend accounts with newUser, creates any
 * posts, groups or roster entries through api, and then drives the screens. Helpers find views by
 * walking view trees for a text, find popup menu entries by reaching every window root through
 * WindowManagerGlobal, and take the intents the app started from the shadow application's queue.
 * Most tests check the started intent's class and extras, and launch it only when the next
 * screen's behaviour is under test. The Peer must exist before the app sends to it, and chat
 * screens are opened only after login.
 */
package com.cynorio.jobs.chat;

import static com.cynorio.AppDriver.api;
import static com.cynorio.AppDriver.newUser;
import static com.cynorio.AppDriver.relay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import com.amap.api.services.core.PoiItem;
import com.cynorio.AppDriver;
import com.cynorio.R;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.chat.ui.IMChatActivity;
import com.cynorio.protocol.Api;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.chat.BurnImageReadActivity;
import com.cynorio.ui.activity.contacts.ContactsActivity;
import com.cynorio.ui.activity.login.LoginActivity;
import com.cynorio.ui.activity.maphelp.MapActivity;
import com.cynorio.ui.activity.msgs.GroupStateActivity;
import com.cynorio.ui.activity.msgs.RemindActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** Messages and chat: the app logged in as one account, the peer acting through the IM relay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatJobsTest {

    /**
     * Reads the whole stream into a byte buffer and decodes it as UTF-8 only at the end, so a
     * multi-byte character split across two 4096-byte reads still decodes correctly; the
     * try-with-resources closes the stream even when a read throws.
     */
    static String read(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = i.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The peer's IM session: logs in to the backend (for the IM token) and to the relay. */
    static final class Peer {
        /**
         * The peer's account id, sent as the "from" of each message and as the account whose
         * events are polled.
         */
        final String hino;
        /**
         * Relay session from AppDriver.imSession, passed with every send and poll so the relay
         * acts as this account.
         */
        final String session;
        /**
         * Events fetched by a poll but not yet matched; await checks them first, so an event that
         * arrives while a test waits for a different one is still found by a later await.
         */
        final List<JSONObject> events = new ArrayList<>();

        /**
         * Logging in to the relay happens here, so a Peer must be built before the app sends to
         * it, or the messages it receives may not be polled.
         */
        Peer(String hino) throws Exception {
            this.hino = hino;
            session = AppDriver.imSession(hino);
        }

        /**
         * Same as the five-argument send with no remoteExt.
         */
        JSONObject send(String to, String type, String content, Object attach) throws Exception {
            return send(to, type, content, attach, null);
        }

        /**
         * Builds a message in the relay's JSON form with a random uuid and the current time, and
         * returns it so callers can later search events for its uuid. A target of "team:" plus an
         * id switches the message to a team session: "team:123" becomes sessionId "123" with
         * sessionType "Team", which overwrites the P2P values put just above.
         */
        JSONObject send(String to, String type, String content, Object attach, JSONObject ext) throws Exception {
            JSONObject msg = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("from", hino)
                    .put("sessionId", to).put("sessionType", "P2P").put("msgType", type).put("content", content)
                    .put("time", System.currentTimeMillis());
            // Text messages pass null and get no attach key at all; location, image, video, audio
            // and custom messages carry their payload here.
            if (attach != null) {
                msg.put("attach", attach);
            }
            // remoteExt carries flags the app reads from the message, such as isburn for
            // burn-after-reading.
            if (ext != null) {
                msg.put("remoteExt", ext);
            }
            if (to.startsWith("team:")) {
                msg.put("sessionId", to.substring(5)).put("sessionType", "Team");
            }
            // Only the message is returned; the relay's reply is not checked, so a refused send
            // surfaces later as an await timing out.
            relay("send", new JSONObject().put("session", session).put("msg", msg));
            return msg;
        }

        /** Polls the relay until an event matches (kind and a text in it), within ms. */
        JSONObject await(String kind, String text, long ms) throws Exception {
            // Deadline in wall-clock time, checked once per round of buffer scan, poll and pause.
            long end = System.currentTimeMillis() + ms;
            while (System.currentTimeMillis() < end) {
                // An event matches when its kind is equal and the text appears anywhere in its
                // serialized JSON, so the text can hit a uuid, a msgType such as "audio", or an
                // attach field as well as the message content. Removing during the for-each is
                // fine only because the method returns at once after it.
                for (JSONObject e : events) {
                    if (e.getString("kind").equals(kind) && e.toString().contains(text)) {
                        events.remove(e);
                        return e;
                    }
                }
                // Each poll asks the relay to wait up to 300 ms for events; whatever comes back is
                // only buffered here and matched on the next loop round.
                JSONArray got = relay("poll", new JSONObject().put("account", hino).put("session", session).put("waitMs", 300))
                        .getJSONArray("events");
                for (int i = 0; i < got.length(); i++) {
                    events.add(got.getJSONObject(i));
                }
                // Pauses 50 ms through AppDriver.idle between rounds.
                AppDriver.idle(50);
            }
            // Null after the deadline; callers either wrap the call in assertNotNull for a
            // readable failure or chain getJSONObject on it directly.
            return null;
        }
    }

    // ------------------------------------------------------------------ the app

    /** Logs in through the login screen; answers the main screen's intent that it starts. */
    static Intent login(String hino) throws Exception {
        // Permissions are granted before the login screen starts.
        AppDriver.grantAll();
        Activity login = AppDriver.launch(new Intent(AppDriver.app(), LoginActivity.class));
        AppDriver.type(login, R.id.inputuser, hino);
        // Every login here types the same password, so the accounts passed in must accept it.
        AppDriver.type(login, R.id.inputpass, "123456");
        AppDriver.idle(600); // an earlier test's last click was under 500 ms ago
        AppDriver.click(login, R.id.login);
        // the login screen then starts the main screen, or just closes when one is already there
        assertTrue("logged in", AppDriver.waitFor(20000, () -> hino.equals(Api.getInstance().getUserName())));
        AppDriver.idle(200);
        Intent main;
        // Pops started intents in order and throws away those for other classes until one for
        // ActivityMain appears or the queue runs dry. When the login screen only closed, nothing
        // matches, and a plain ActivityMain intent is built instead so callers can always launch
        // it.
        while ((main = shadowOf(AppDriver.app()).getNextStartedActivity()) != null && !main.getComponent().getClassName().equals(ActivityMain.class.getName())) {
            main = null;
        }
        return main != null ? main : new Intent(AppDriver.app(), ActivityMain.class);
    }

    /** Opens the chat with a session the way FragmentMsg and the profile do. */
    static IMChatActivity chat(String sessionId, SessionTypeEnum type) throws Exception {
        // The chat reads its session from a ChatTransferData under the "data" extra; the inbox
        // test reads the same extra back with getSerializableExtra.
        Intent intent = new Intent(AppDriver.app(), IMChatActivity.class);
        intent.putExtra("data", new ChatTransferData().setSessionType(type).setSessionId(sessionId));
        return (IMChatActivity) AppDriver.launch(intent);
    }

    /** The peer and the app's chat with it, after a fresh login. */
    static Object[] chatWithPeer() throws Exception {
        // newUser takes a display name and returns the new account's id, which also serves as its
        // IM account.
        String me = newUser("我");
        // The Peer is created before login so its relay session exists before the chat screen
        // opens.
        Peer peer = new Peer(newUser("对方"));
        login(me);
        // Callers unpack by position: [0] the app user's account, [1] the Peer, [2] the open
        // IMChatActivity.
        return new Object[] {me, peer, chat(peer.hino, SessionTypeEnum.P2P)};
    }

    /** Waits for a view with the id in the message list and clicks it; answers the activity the app starts. */
    static Intent tapInList(Activity a, int id) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recyclerView);
        // The view must be both attached in the list and shown. findViewById returns the first
        // match in tree order, so with several bubbles of one kind the top one is used; the
        // location test reaches its own newest bubble by child index instead.
        assertTrue("bubble shown", AppDriver.waitFor(15000, () -> rv.findViewById(id) != null && rv.findViewById(id).isShown()));
        AppDriver.click(rv.findViewById(id));
        // The started-activity queue is first-in first-out, so an earlier start nobody consumed
        // would come back here instead of the one from this click, and null means nothing was
        // started.
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    /**
     * Custom message payload of the form {"type": ..., "data": {...}}; tests send it as a message
     * attach object, or as a string for a custom notification's content.
     */
    static JSONObject custom(String type, JSONObject data) throws Exception {
        return new JSONObject().put("type", type).put("data", data);
    }

    /** Clicks the entry with the text in the newest popup window that shows it (the bottom menus). */
    static void clickPopup(String text) throws Exception {
        // WindowManagerGlobal is reached through reflection because popup windows have root views
        // of their own, outside any activity's decor view, and it can list every root.
        Class<?> cls = Class.forName("android.view.WindowManagerGlobal");
        Object wmg = cls.getMethod("getInstance").invoke(null);
        String[] names = (String[]) cls.getMethod("getViewRootNames").invoke(wmg);
        // Walks the window roots from the last to the first, so the most recently added window
        // holding the text wins over older ones with the same entry.
        for (int i = names.length - 1; i >= 0; i--) {
            View v = find((View) cls.getMethod("getRootView", String.class).invoke(wmg, names[i]), text);
            if (v != null) {
                AppDriver.click(v);
                return;
            }
        }
        // Reaching here means no root window holds a TextView with exactly this text.
        throw new AssertionError("no popup entry " + text);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the argument; unlike
     * hasText it ignores visibility and does not accept partial matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the row of a list on the screen whose item holds the text, as a tap on it does. */
    static void clickRow(Activity a, String text) {
        // Holds the matching ListView in [0] and the position in [1], because the lambda given to
        // waitFor cannot assign to local variables.
        Object[] hit = new Object[2];
        assertTrue("row " + text, AppDriver.waitFor(15000, () -> rowOf(a.getWindow().getDecorView(), text, hit)));
        ListView list = (ListView) hit[0];
        int pos = (Integer) hit[1];
        // The row view is built fresh from the adapter rather than taken from the screen, so the
        // click works even when that row is not laid out or is scrolled away.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
        // Gives the screen time to react before the caller's next click.
        AppDriver.idle(600);
    }

    /**
     * A row matches when String.valueOf of its adapter item contains the text, so this relies on
     * the item's toString including it; the first ListView in depth-first order with a match wins.
     * The ViewGroup check runs after the ListView check, so a list's own children are also
     * searched.
     */
    static boolean rowOf(View v, String text, Object[] hit) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
                    hit[0] = list;
                    hit[1] = i;
                    return true;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (rowOf(((ViewGroup) v).getChildAt(i), text, hit)) {
                return true;
            }
        }
        return false;
    }

    /** The next activity the app started of the class (earlier ones skipped). */
    static Intent started(Class<?> cls) {
        // One-slot array so the lambda can hand its last popped intent back out.
        Intent[] i = new Intent[1];
        // Every evaluation of the condition pops one intent, so intents of other classes are
        // discarded until one matches. After 5 s without a match the last value popped is
        // returned, which is null once the queue has emptied.
        AppDriver.waitFor(5000, () -> (i[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null
                && i[0].getComponent().getClassName().equals(cls.getName()));
        return i[0];
    }

    /**
     * Unlike find, this accepts a partial text and only a shown TextView; isShown covers every
     * ancestor's visibility, so groups are searched without checking their own.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches only the activity's own window, so text in popups or dialogs does not count.
     */
    static boolean shows(Activity a, String text) {
        return hasText(a.getWindow().getDecorView(), text);
    }

    // ------------------------------------------------------------------ tests

    /** The inbox shows its three fixed rows and the peer's conversation with its unread count. */
    @Test
    public void inboxShowsFixedRowsAndRecentConversation() throws Exception {
        String me = newUser("收件人");
        Peer peer = new Peer(newUser("发件人"));
        // login answers an intent for ActivityMain, which is launched here to get the main screen.
        ActivityMain main = (ActivityMain) AppDriver.launch(login(me));
        main.startChangePage(ActivityMain.TAB_MSG);
        // The fixed rows must be present before any message, which shows they do not depend on
        // conversations.
        assertTrue(AppDriver.waitFor(5000, () -> shows(main, "评论与回复") && shows(main, "赞与赏")));
        peer.send(me, "text", "你好，收件人", null);
        assertTrue("conversation row", AppDriver.waitFor(15000, () -> shows(main, "你好，收件人")));
        View row = find(main.getWindow().getDecorView(), "你好，收件人");
        // Climbs from the matched TextView to the direct child of the RecyclerView, which is the
        // row whose click listener opens the conversation.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        AppDriver.click(row);
        Intent open = started(IMChatActivity.class);
        // Opening the row must target the peer's session, read back through the same "data" extra
        // chat() uses.
        assertEquals(peer.hino, ((ChatTransferData) open.getSerializableExtra("data")).getSessionId());
        // long press: delete the conversation after the confirmation
        AppDriver.idle(600);
        row.performLongClick();
        AppDriver.idle(600);
        // The long press opens a popup window, so its entry is found through clickPopup rather
        // than in the activity.
        clickPopup("删除");
        // Deleting needs a second confirmation in a dialog before the row goes.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue("row gone", AppDriver.waitFor(5000, () -> !shows(main, "你好，收件人")));
    }

    /** Text both ways between the app and the peer, with the sent message's status. */
    @Test
    public void chatSendsAndReceivesText() throws Exception {
        String me = newUser("甲");
        Peer peer = new Peer(newUser("乙"));
        login(me);
        IMChatActivity chat = chat(peer.hino, SessionTypeEnum.P2P);
        AppDriver.type(chat, R.id.editText, "晚上一起吃饭吗");
        AppDriver.click(chat, R.id.btn_send);
        // Typing alone makes the app send the peer an "inputstate" custom notification, which
        // comes before the text itself.
        assertNotNull("peer saw the typing", peer.await("customNotification", "inputstate", 15000));
        assertNotNull("peer got the text", peer.await("msg", "晚上一起吃饭吗", 15000));
        // Plays the peer typing: a custom notification to the app user whose content is the
        // serialized {"type":"chat","data":{"subtype":"inputstate","message":"1"}}.
        relay("notify", new JSONObject().put("session", peer.session).put("notification", new JSONObject().put("sessionId", me)
                .put("sessionType", "P2P").put("fromAccount", peer.hino)
                .put("content", custom("chat", new JSONObject().put("subtype", "inputstate").put("message", "1")).toString())));
        // The chat shows the typing hint only after the notification arrives through the relay,
        // hence the long wait.
        assertTrue("typing shown", AppDriver.waitFor(15000, () -> shows(chat, "对方正在输入...")));
        peer.send(me, "text", "好的，七点见", null);
        assertTrue("reply shown", AppDriver.waitFor(15000, () -> shows(chat, "好的，七点见")));
    }

    /** A location from the peer, or one the user picks near the device, shows as a bubble; a tap opens the map on the place. */
    @Test
    public void locationMessageOpensTheMap() throws Exception {
        Object[] c = chatWithPeer();
        ((Peer) c[1]).send((String) c[0], "location", "[位置]", new JSONObject().put("lat", 22.54).put("lng", 114.05).put("title", "深圳湾公园,滨海大道"));
        // Tapping the map bubble starts navigation; only the part of the title before the comma
        // becomes location_name, so "深圳湾公园,滨海大道" gives "深圳湾公园".
        Intent map = tapInList((Activity) c[2], R.id.mapMsg);
        assertEquals("com.cynorio.ui.activity.maphelp.NavigationActivity", map.getComponent().getClassName());
        assertEquals(22.54, map.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals("深圳湾公园", map.getStringExtra("location_name"));
        // Launching checks the navigation screen starts with the extras the bubble passed.
        assertNotNull(AppDriver.launch(map));
        // an image from the peer opens in the picture viewer
        String img = AppDriver.BACKEND + "/head/100300.png";
        ((Peer) c[1]).send((String) c[0], "image", "[图片]", new JSONObject().put("url", img).put("ext", "png").put("size", 10).put("w", 100).put("h", 100));
        // Lets the previous tap settle before the next bubble is tapped.
        AppDriver.idle(600);
        Intent viewer = tapInList((Activity) c[2], R.id.msg_image);
        assertEquals("com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity", viewer.getComponent().getClassName());
        // the user's own: near 深圳市民中心, 位置 lists the places within 3 km, nearest first; the one picked reaches the peer
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The fixed position is set as the GPS last known location before the picker opens, since
        // the picker searches around it.
        here.setLatitude(22.5428);
        here.setLongitude(114.0575);
        here.setTime(System.currentTimeMillis());
        // The shadow LocationManager answers this fix to any getLastKnownLocation call for GPS.
        shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        IMChatActivity chat = (IMChatActivity) c[2];
        AppDriver.idle(600);
        AppDriver.click(chat, R.id.chat_location_btn);
        // Other starts queued by earlier steps, such as the image viewer, are skipped to reach the
        // picker's intent.
        Intent pick = started(MapActivity.class);
        Activity picker = AppDriver.launch(pick);
        ListView places = (ListView) picker.findViewById(R.id.ListView);
        // Exactly three places are expected, with the nearest first in the order asserted below.
        assertTrue("places listed", AppDriver.waitFor(5000, () -> places.getCount() == 3));
        assertEquals("深圳市民中心", ((PoiItem) places.getItemAtPosition(0)).getTitle());
        assertEquals("深圳会展中心", ((PoiItem) places.getItemAtPosition(1)).getTitle());
        // Picks the third place, position 2, whose id is also 2.
        places.performItemClick(places.getAdapter().getView(2, null, places), 2, 2);
        AppDriver.click(picker, R.id.btnTopBarRight);
        // Hands the picker's result code and intent to the chat as onActivityResult, since the
        // picker was launched on its own and is not connected to the chat.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The attach arrives here as a JSON string and is parsed; the await matches on the place
        // name anywhere in the event.
        JSONObject sent = new JSONObject(((Peer) c[1]).await("msg", "莲花山公园", 15000).getJSONObject("msg").getString("attach"));
        // The sent title joins name and address with a comma, the same form the bubble later
        // splits.
        assertEquals("莲花山公园,福田区红荔路6030号", sent.getString("title"));
        assertEquals(22.5540, sent.getDouble("lat"), 1e-6);
        assertEquals(114.0560, sent.getDouble("lng"), 1e-6);
        RecyclerView rv = (RecyclerView) chat.findViewById(R.id.recyclerView);
        assertTrue("own bubble", AppDriver.waitFor(15000, () -> shows(chat, "福田区红荔路6030号")));
        // The user's own bubble is the newest, so the last child of the list is tapped rather than
        // the first mapMsg in the tree, which is the peer's.
        AppDriver.click(rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.mapMsg));
        Intent mine = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals("莲花山公园", mine.getStringExtra("location_name"));
        // The coordinates must survive the round trip from the picker through the sent message to
        // the bubble's intent.
        assertEquals(114.0560, mine.getDoubleExtra("longitude", 0), 1e-6);
    }

    /** A video from the peer shows its cover; a tap opens the full-screen player with the video's address. */
    @Test
    public void videoMessageOpensThePlayer() throws Exception {
        Object[] c = chatWithPeer();
        String url = AppDriver.BACKEND + "/nimfiles/v1.mp4";
        ((Peer) c[1]).send((String) c[0], "video", "[视频]", new JSONObject().put("url", url).put("ext", "mp4").put("size", 10)
                .put("w", 480).put("h", 640).put("dur", 3000).put("thumbUrl", AppDriver.BACKEND + "/head/100300.png"));
        // The video bubble's id is videolayout, all lower case, which is a different id from the
        // burn image's videoLayout.
        Intent player = tapInList((Activity) c[2], R.id.videolayout);
        assertEquals("com.cynorio.ui.activity.chat.video.CihiVideoDetailsActivity", player.getComponent().getClassName());
        assertEquals(url, player.getStringExtra("video_url"));
        // Launching checks the player starts with the extras the bubble passed.
        assertNotNull(AppDriver.launch(player));
    }

    /** A burn-after-reading text opens once in its reader and the sender gets the burn receipt; a read burn image leaves the chat. */
    @Test
    public void burnMessageIsReadOnceAndReceipted() throws Exception {
        Object[] c = chatWithPeer();
        Peer peer = (Peer) c[1];
        // The isburn flag in remoteExt marks the text as burn-after-reading, so the bubble shows a
        // read button instead of the text.
        JSONObject sent = peer.send((String) c[0], "text", "看完就烧", null, new JSONObject().put("isburn", true));
        Intent reader = tapInList((Activity) c[2], R.id.burn_txt_btn);
        assertEquals("com.cynorio.ui.activity.chat.BurnTextReadActivity", reader.getComponent().getClassName());
        Activity read = AppDriver.launch(reader);
        assertTrue(shows(read, "看完就烧"));
        // The receipt is matched by the original message's uuid appearing in the peer's event.
        assertNotNull("burn receipt", peer.await("msg", sent.getString("uuid"), 15000));
        // the user's own burn mode: the toggle marks what is sent next
        IMChatActivity chat = (IMChatActivity) c[2];
        AppDriver.idle(600);
        // The 600 ms pause before it keeps this click apart from earlier ones, as elsewhere.
        AppDriver.click(chat, R.id.chat_burn_btn);
        // The toggle is read from the input box's isBurn field, which must turn true before the
        // reply is typed.
        assertTrue(AppDriver.waitFor(3000, () -> ((com.cynorio.ui.widget.ChatInputBox) chat.findViewById(R.id.chatInputBox)).isBurn));
        AppDriver.type(chat, R.id.editText, "阅后即焚的回复");
        AppDriver.idle(600);
        AppDriver.click(chat, R.id.btn_send);
        // The reply must carry isburn true in its remoteExt, which shows the toggle marks the next
        // outgoing text.
        assertTrue(peer.await("msg", "阅后即焚的回复", 15000).getJSONObject("msg").getJSONObject("remoteExt").getBoolean("isburn"));
        // a burn-after-reading image: once its viewer has shown it to the end, its bubble leaves the chat at once
        peer.send((String) c[0], "image", "[图片]", new JSONObject().put("url", AppDriver.BACKEND + "/head/100300.png").put("ext", "png")
                .put("size", 10).put("w", 100).put("h", 100), new JSONObject().put("isburn", true));
        AppDriver.idle(600);
        // A burn image bubble opens through the view with id videoLayout, not through msg_image as
        // a plain image does.
        Intent viewer = tapInList(chat, R.id.videoLayout);
        assertEquals(BurnImageReadActivity.class.getName(), viewer.getComponent().getClassName());
        com.cynorio.util.CihiApp.STARTUPSTATE = 0; // as after the start screen, which this test skips: the viewer stays open
        Activity seen = AppDriver.launch(viewer);
        // The viewer finishes itself after showing the image to the end; up to 20 s are allowed.
        assertTrue(AppDriver.waitFor(20000, seen::isFinishing));
        assertEquals(BurnImageReadActivity.RESULT_CODE_BURN, shadowOf(seen).getResultCode());
        // Passes the viewer's burn result back to the chat, the way its finish would reach a
        // caller.
        shadowOf(chat).receiveResult(viewer, BurnImageReadActivity.RESULT_CODE_BURN, shadowOf(seen).getResultIntent());
        // Only 1 s is allowed, since the bubble should leave as soon as the result arrives.
        assertTrue(AppDriver.waitFor(1000, () -> chat.findViewById(R.id.recyclerView).findViewById(R.id.videoLayout) == null));
    }

    /** A host's invitation bubble shows the price; a tap opens the guest's call screen with the host. */
    @Test
    public void callInvitationStartsTheCall() throws Exception {
        Object[] c = chatWithPeer();
        Peer peer = (Peer) c[1];
        // The content "30" is the price that appears inside the invitation's text.
        peer.send((String) c[0], "custom", "[私播邀请]", custom("chat", new JSONObject().put("subtype", "sibo").put("content", "30")));
        Activity chat = (Activity) c[2];
        assertTrue(AppDriver.waitFor(15000, () -> shows(chat, "本次连线将扣除你 30 海贝")));
        Intent call = tapInList(chat, R.id.siboLayout);
        assertEquals("com.cynorio.ui.activity.broadcast.sibo.ui.SiBoGuestActivity", call.getComponent().getClassName());
        // The call screen receives the host as a parcelable SiboItem whose hino must be the peer.
        assertEquals(peer.hino, ((com.cynorio.entity.broadcast.SiboItem) call.getParcelableExtra("siboitem")).getHino());
    }

    /** An official campaign bubble opens its page; sharing there answers not installed. */
    @Test
    public void officialMessageOpensCampaignPage() throws Exception {
        Object[] c = chatWithPeer();
        ((Peer) c[1]).send((String) c[0], "custom", "[活动]", custom("official", new JSONObject().put("title", "新年活动")
                .put("content", "充值送海贝").put("imageurl", AppDriver.BACKEND + "/head/100300.png")
                .put("detailurl", AppDriver.BACKEND + "/campaign.html")));
        Activity chat = (Activity) c[2];
        assertTrue(AppDriver.waitFor(15000, () -> shows(chat, "新年活动")));
        // The campaign bubble's clickable id is business, and its detailurl becomes the page's
        // contenturl extra.
        Intent page = tapInList(chat, R.id.business);
        assertEquals("com.cynorio.ui.activity.found.HotCampaignActivity", page.getComponent().getClassName());
        assertEquals(AppDriver.BACKEND + "/campaign.html", page.getStringExtra("contenturl"));
        Activity campaign = AppDriver.launch(page);
        AppDriver.click(campaign, R.id.btnTopBarRight);
        // The top-bar button opens a share chooser; its first item is taken.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("分享失败，你还未安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** After a call the report bubble leads to the five reasons; the chosen one reaches the backend. */
    @Test
    public void complaintAfterCallReachesBackend() throws Exception {
        Object[] c = chatWithPeer();
        Peer peer = (Peer) c[1];
        // A unique live id from nanoTime lets the report row be found among rows left by other
        // tests.
        String liveid = "L" + System.nanoTime();
        peer.send((String) c[0], "custom", "[私播结束]", custom("live", new JSONObject().put("subtype", "report").put("id", liveid)));
        Activity chat = (Activity) c[2];
        RecyclerView rv = (RecyclerView) chat.findViewById(R.id.recyclerView);
        assertTrue(AppDriver.waitFor(15000, () -> shows(chat, "可点击投诉")));
        TextView text = (TextView) rv.findViewById(R.id.text);
        ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
        Activity feedback = AppDriver.next(3000);
        assertEquals("com.cynorio.ui.activity.chat.FeedbackActivity", feedback.getClass().getName());
        // layout3 is the third reason, which is why reportid "3" is expected below.
        AppDriver.click(feedback, R.id.layout3);
        AppDriver.click(feedback, R.id.save);
        assertTrue(AppDriver.waitFor(10000, () -> {
            try {
                // Errors while reading the table count as not yet, so the wait keeps polling.
                return AppDriver.table("livereports").toString().contains(liveid);
            } catch (Exception e) {
                return false;
            }
        }));
        // The last row of the table is taken as the newest report; the id check above only proves
        // one row holds the live id.
        JSONObject r = AppDriver.table("livereports").getJSONObject(AppDriver.table("livereports").length() - 1);
        assertEquals("3", r.getString("reportid"));
        assertEquals(peer.hino, r.getString("hino"));
    }

    /** Team chat, membership rule: a team session the user does not belong to is cleared and the chat closes. */
    @Test
    public void teamChatOfNonMemberCloses() throws Exception {
        login(newUser("路人"));
        // The team id belongs to no group the new user is in.
        IMChatActivity chat = chat("999999", SessionTypeEnum.Team);
        // The chat must already be finishing right after launch, before any wait.
        assertTrue(chat.isFinishing());
        assertEquals("你已不在该群组中", ShadowToast.getTextOfLatestToast());
    }

    /** The owner accepts a join request from the inbox's group row, then both talk in the team chat. */
    @Test
    public void groupJoinRequestThenTeamChat() throws Exception {
        String me = newUser("群主");
        Peer peer = new Peer(newUser("申请人"));
        // The group is created by the owner through the API; the answer carries both its backend
        // id and its IM team id under tid.
        JSONObject g = api("/groupapi/group/create/", me, new JSONObject().put("name", "读书会").put("typeid", "1")
                .put("des", "每周一本书").put("head", "/head/100300.png"));
        ActivityMain main = (ActivityMain) AppDriver.launch(login(me));
        // The application is made after the app is up, so the inbox picks it up while running.
        api("/groupapi/group/apply/", peer.hino, new JSONObject().put("id", g.getString("id")).put("reason", "想加入"));
        main.startChangePage(ActivityMain.TAB_MSG);
        assertTrue("group row", AppDriver.waitFor(15000, () -> shows(main, "申请人 申请加入 \"读书会\"")));
        AppDriver.click(main, R.id.groupstate);
        Activity states = AppDriver.nextOf(GroupStateActivity.class, 5000);
        assertTrue(AppDriver.waitFor(5000, () -> shows(states, "申请加入 \"读书会\",理由：想加入")));
        // groupstate_btn1 accepts the request.
        AppDriver.click(states, R.id.groupstate_btn1);
        assertTrue("joined", AppDriver.waitFor(10000, () -> {
            try {
                // The match is on the table's serialized JSON, so it needs hino and relation next
                // to each other in that order with relation "1".
                return AppDriver.table("groupmembers").toString().contains("\"hino\":\"" + peer.hino + "\",\"relation\":\"1\"");
            } catch (Exception e) {
                return false;
            }
        }));
        // The team chat is opened by tid; the user is now a member, so unlike the non-member case
        // it stays open.
        IMChatActivity chat = chat(g.getString("tid"), SessionTypeEnum.Team);
        assertTrue(!chat.isFinishing());
        assertTrue("team notification", AppDriver.waitFor(15000, () -> shows(chat, "的入群申请")));
        // The "team:" prefix makes Peer.send address the team session.
        peer.send("team:" + g.getString("tid"), "text", "大家好", null);
        assertTrue("team message", AppDriver.waitFor(15000, () -> shows(chat, "大家好")));
        AppDriver.type(chat, R.id.editText, "欢迎入群");
        AppDriver.click(chat, R.id.btn_send);
        assertNotNull("peer got the team message", peer.await("msg", "欢迎入群", 15000));
    }

    /** A gift costs more shells than a fresh account has: the recharge prompt opens the recharge screen. */
    @Test
    public void giftWithTooFewShellsPromptsRecharge() throws Exception {
        Activity chat = (Activity) chatWithPeer()[2];
        AppDriver.click(chat, R.id.chat_gift_btn);
        // The gift picker opens as a dialog, taken from ShadowDialog as the latest one shown.
        assertTrue(AppDriver.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog gifts = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) gifts.findViewById(R.id.giftGrid);
        // The grid gets children only once the gift list has loaded, up to 15 s.
        assertTrue("gift list", AppDriver.waitFor(15000, () -> grid.getChildCount() > 0));
        AppDriver.idle(1100);
        // A fresh account has too few shells for the first gift, so this click opens the
        // low-balance prompt.
        AppDriver.click(grid.getChildAt(0));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("余额不足", ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        // Confirming the prompt starts the recharge screen, whose intent is the next one queued.
        AppDriver.click(prompt.findViewById(R.id.ok));
        assertEquals("com.cynorio.ui.activity.wallet.ShellRechargeActivity",
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A gift from the peer whose XML is laid out on lines shows the gift's name in its bubble. */
    @Test
    public void receivedGiftShowsItsName() throws Exception {
        Object[] c = chatWithPeer();
        Peer peer = (Peer) c[1];
        // The gift arrives as multi-line XML inside a custom "common" message; the bubble should
        // show the giftname element's text after its prefix.
        String xml = "<message from=\"" + peer.hino + "@cihi\" id=\"" + UUID.randomUUID() + "\">\n"
                + "  <body type=\"gift\">玫瑰</body>\n"
                + "  <giftname>玫瑰</giftname>\n"
                + "  <maximageurl>" + AppDriver.BACKEND + "/head/100300.png</maximageurl>\n"
                + "</message>";
        peer.send((String) c[0], "custom", "[礼物]", custom("common", new JSONObject().put("subtype", "gift").put("message", xml)));
        assertTrue(AppDriver.waitFor(15000, () -> shows((Activity) c[2], "收到礼物玫瑰")));
    }

    /** A comment and a praise on the user's post reach the inbox rows; the comment's menu opens the post. */
    @Test
    public void commentAndPraiseReminders() throws Exception {
        String me = newUser("博主");
        String reader = newUser("读者");
        // The post is created by the owner through the API, and its aid is what the comment and
        // praise refer to.
        String aid = api("/mobile/appeal/add/", me, new JSONObject().put("type", "0").put("content", "今天天气很好")
                .put("location-x", "0").put("location-y", "0")).getString("aid");
        ActivityMain main = (ActivityMain) AppDriver.launch(login(me));
        main.startChangePage(ActivityMain.TAB_MSG);
        // The comment and praise come from the reader's account after the inbox is open, so the
        // counts update while it runs.
        api("/mobile/appeal/addcomment/", reader, new JSONObject().put("tid", aid).put("type", "0").put("contenttype", "0").put("content", "写得真好"));
        api("/mobile/appeal/praise/", reader, new JSONObject().put("aid", aid).put("type", "1"));
        assertTrue("inbox rows", AppDriver.waitFor(15000, () -> shows(main, "有1条新回复") && shows(main, "有1条赞与赏")));
        // The reply count row opens a RemindActivity listing the replies.
        AppDriver.click(main, R.id.msgCount);
        Activity replies = AppDriver.nextOf(RemindActivity.class, 5000);
        clickRow(replies, "写得真好");
        // Tapping a reply opens a popup menu whose "回复" entry leads to the post.
        clickPopup("回复");
        assertNotNull("post opened", started(com.cynorio.ui.activity.broadcast.BroadcastDetailActivity.class));
        AppDriver.idle(600);
        // The praise row opens the same activity class, told apart by the ispraise extra checked
        // below.
        AppDriver.click(main, R.id.praiseCount);
        Activity praises = AppDriver.nextOf(RemindActivity.class, 5000);
        assertTrue(praises.getIntent().getBooleanExtra("ispraise", false));
        assertTrue("praise row", AppDriver.waitFor(5000, () -> shows(praises, "读者")));
    }

    /** A received text is forwarded from its long-press menu to a followed friend, who gets it. */
    @Test
    public void forwardMessageToFriend() throws Exception {
        String me = newUser("转发者");
        Peer peer = new Peer(newUser("原发者"));
        Peer friend = new Peer(newUser("好友丙"));
        // Following the friend with type "0" puts the friend in the contacts list used for
        // forwarding.
        api("/mobile/roster/modify/", me, new JSONObject().put("dest", friend.hino).put("type", "0"));
        login(me);
        IMChatActivity chat = chat(peer.hino, SessionTypeEnum.P2P);
        peer.send(me, "text", "值得一看的消息", null);
        RecyclerView rv = (RecyclerView) chat.findViewById(R.id.recyclerView);
        assertTrue(AppDriver.waitFor(15000, () -> shows(chat, "值得一看的消息")));
        // The long press goes to the message's content view, the first in the list.
        rv.findViewById(R.id.content).performLongClick();
        AppDriver.idle(600);
        clickPopup("转发");
        Activity contacts = AppDriver.nextOf(ContactsActivity.class, 5000);
        // The friend's row is found by its account id in the item's toString.
        clickRow(contacts, friend.hino);
        // Forwarding waits on a confirmation dialog whose btn_ok sends it.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        JSONObject got = friend.await("msg", "值得一看的消息", 15000);
        assertNotNull("friend got the forwarded text", got);
        // The forwarded copy is sent from the app user, not from the original sender.
        assertEquals(me, got.getJSONObject("msg").getString("from"));
    }

    /** Voice: held record button sends a Speex clip the peer can fetch; the peer's clip plays on a tap. */
    @Test
    public void voiceRecordedSentAndPlayed() throws Exception {
        Object[] c = chatWithPeer();
        Peer peer = (Peer) c[1];
        IMChatActivity chat = (IMChatActivity) c[2];
        // Switches the input bar to voice, which shows the hold-to-record button.
        AppDriver.click(chat, R.id.chat_sound_btn);
        View record = chat.findViewById(R.id.btnSoundRecord);
        assertTrue(AppDriver.waitFor(3000, record::isShown));
        // Holding from down to up for 2.5 s gives the clip some length; the events are sent
        // straight to the button.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppDriver.idle(2500);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The await matches "audio" anywhere in the event, which the message type supplies.
        JSONObject msg = peer.await("msg", "audio", 15000).getJSONObject("msg");
        Object attach = msg.get("attach");
        // The attach may arrive as an object or as a JSON string, so both forms are accepted.
        JSONObject audio = attach instanceof JSONObject ? (JSONObject) attach : new JSONObject((String) attach);
        HttpURLConnection file = (HttpURLConnection) new URL(audio.getString("url")).openConnection();
        // The clip counts as stored when its URL returns a non-empty body.
        assertTrue("clip stored", read(file.getInputStream()).length() > 0);
        // The peer sends the same attach back as its own voice message, so the app plays a clip it
        // can fetch.
        JSONObject back = peer.send((String) c[0], "audio", "[语音]", audio);
        RecyclerView rv = (RecyclerView) chat.findViewById(R.id.recyclerView);
        // the peer's bubble is the newest row
        assertTrue(AppDriver.waitFor(15000, () -> rv.getAdapter().getItemCount() >= 2 && rv.getChildCount() == rv.getAdapter().getItemCount()
                && rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.sound) != null));
        // The pause keeps the tap apart from earlier clicks.
        AppDriver.idle(600);
        AppDriver.click(rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.sound));
        // Playback counts as started when SpeexPlayer's current id equals the uuid of the peer's
        // message.
        assertTrue("playing", AppDriver.waitFor(5000, () -> back.optString("uuid").equals(SpeexPlayer.getInstance().getId())));
    }

    /** Status and resend: refused while the peer blacklists the user, the text shows the retry icon and goes on a tap later. */
    @Test
    public void failedSendShowsRetryAndResends() throws Exception {
        Object[] c = chatWithPeer();
        Peer peer = (Peer) c[1];
        IMChatActivity chat = (IMChatActivity) c[2];
        // While the peer's blacklist entry for the user exists, with type "0", the send is refused
        // and the bubble shows the error icon.
        api("/mobile/roster/black/", peer.hino, new JSONObject().put("dest", c[0]).put("type", "0"));
        AppDriver.type(chat, R.id.editText, "你在吗");
        AppDriver.click(chat, R.id.btn_send);
        RecyclerView rv = (RecyclerView) chat.findViewById(R.id.recyclerView);
        assertTrue("retry icon", AppDriver.waitFor(15000, () -> rv.findViewById(R.id.error) != null && rv.findViewById(R.id.error).isShown()));
        // Type "1" lifts the blacklist before the retry, so the resend can reach the peer.
        api("/mobile/roster/black/", peer.hino, new JSONObject().put("dest", c[0]).put("type", "1"));
        AppDriver.click(rv.findViewById(R.id.error));
        assertNotNull("resent", peer.await("msg", "你在吗", 15000));
        // The error icon must hide once the resend goes through.
        assertTrue(AppDriver.waitFor(5000, () -> !rv.findViewById(R.id.error).isShown()));
    }

    /** Robolectric's TabHost stand-in keeps tab contents off the screen; these let the real TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * An empty shadow registered in place of the default TabSpec shadow, so the framework's own
     * TabSpec code runs.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Depth-first search that checks children before the view itself and returns the first shown
     * GridView; hidden tabs' grids are skipped because isShown fails for them.
     */
    static GridView shownGrid(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = shownGrid(((ViewGroup) v).getChildAt(i));
            if (g != null) {
                return g;
            }
        }
        return v instanceof GridView && v.isShown() ? (GridView) v : null;
    }

    /** Faces: a face from the panel lands in the input and goes out in the text; a GIF face goes out as a face message. */
    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void facesSentFromThePanel() throws Exception {
        Object[] c = chatWithPeer();
        Peer peer = (Peer) c[1];
        IMChatActivity chat = (IMChatActivity) c[2];
        // Opens the face panel, whose TabHost holds one grid per tab.
        AppDriver.click(chat, R.id.chat_express_btn);
        TabHost tabs = (TabHost) chat.findViewById(R.id.tabHost);
        GridView faces = shownGrid(tabs.getTabContentView());
        // The first tab is expected to lay out 21 faces.
        assertEquals(21, faces.getChildCount());
        // Tapping the first face puts its code into the input box instead of sending it at once.
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        assertEquals("[/大笑]", ((TextView) chat.findViewById(R.id.editText)).getText().toString());
        AppDriver.idle(600);
        // faceok sends the input's text, so the face code goes out inside a plain text message.
        AppDriver.click(chat, R.id.faceok);
        assertNotNull("peer got the face", peer.await("msg", "大笑", 15000));
        // The second tab holds GIF faces; tapping one sends a message at once.
        AppDriver.click(tabs.getTabWidget().getChildTabViewAt(1));
        GridView gifs = shownGrid(tabs.getTabContentView());
        gifs.performItemClick(gifs.getChildAt(0), 0, 0);
        // GIF faces go out as a message whose event text contains "extraface", with the face code
        // as content and the face id in the attach's data.
        JSONObject msg = peer.await("msg", "extraface", 15000).getJSONObject("msg");
        assertEquals("[比心]", msg.getString("content"));
        assertEquals("g01", new JSONObject(msg.getString("attach")).getJSONObject("data").getString("faceid"));
    }

    /** the phone's pictures: one photo */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Set by the test before the provider is registered; query reads it on every call.
         */
        static File photo;

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with the columns _id, _data and _size, whatever uri, selection or order is
            // asked for.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_id", "_data", "_size"});
            c.addRow(new Object[] {1, photo.getPath(), photo.length()});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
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

    /** Images: a recent photo picked in the image panel is uploaded to the file store and reaches the peer. */
    @Test
    public void imageSentFromThePanel() throws Exception {
        // The photo file is written before the provider is registered, since query reads its path
        // and length.
        Gallery.photo = File.createTempFile("photo", ".jpg");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise, and so the JPEG bytes, the same on every run.
        java.util.Random r = new java.util.Random(1);
        for (int i = 0; i < 200 * 200; i++) {
            b.setPixel(i % 200, i / 200, 0xff000000 | r.nextInt(0xffffff)); // noise keeps the JPEG over the panel's 30 KB
        }
        try (OutputStream out = new java.io.FileOutputStream(Gallery.photo)) {
            // The file written here is the one compared byte for byte with the upload at the end.
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Registers the Gallery under the MediaStore authority, so media queries from the image
        // panel read its single row.
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
        Object[] c = chatWithPeer();
        IMChatActivity chat = (IMChatActivity) c[2];
        AppDriver.click(chat, R.id.chat_image_btn);
        RecyclerView photos = (RecyclerView) chat.findViewById(R.id.chat_image_recycleview);
        // The panel must list exactly the one photo the Gallery returns.
        assertTrue("photo listed", AppDriver.waitFor(5000, () -> photos.getChildCount() == 1));
        // Selects the photo by its image view inside the row.
        AppDriver.click(photos.getChildAt(0).findViewById(R.id.id_index_gallery_item_image));
        AppDriver.idle(1100);
        AppDriver.click(chat, R.id.image_send);
        // Up to 20 s are allowed for the upload and the message.
        Object attach = ((Peer) c[1]).await("msg", "image", 20000).getJSONObject("msg").get("attach");
        JSONObject image = attach instanceof JSONObject ? (JSONObject) attach : new JSONObject((String) attach);
        java.nio.file.Path got = java.nio.file.Files.createTempFile("got", ".jpg");
        try (InputStream in = new URL(image.getString("url")).openStream()) {
            java.nio.file.Files.copy(in, got, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // The stored file must equal the original byte for byte, so the upload does not re-encode
        // the photo.
        assertTrue("stored", java.util.Arrays.equals(java.nio.file.Files.readAllBytes(Gallery.photo.toPath()), java.nio.file.Files.readAllBytes(got)));
    }
}
