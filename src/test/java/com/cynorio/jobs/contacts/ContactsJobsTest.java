/*
 * Robolectric tests that drive the app's contacts screens (following, the contacts book, adding
 * people by number, QR card or phone address book, group and user search, remarks, frequent
 * contacts and the blacklist). Each test creates users through AppDriver, sets up relations with
 * api calls, signs in, then launches activities. Shared static helpers do the work: find, all and
 * waitText search the shown view tree for text, and row and tapRow climb from a match to its
 * ListView row. popup and menu reach popup windows, toast polls the latest toast, and has checks
 * backend rows returned by AppDriver.table.
 */
package com.cynorio.jobs.contacts;

import static com.cynorio.AppDriver.api;
import static com.cynorio.AppDriver.newUser;
import static com.cynorio.AppDriver.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cynorio.AppDriver;
import com.cynorio.R;
import com.cynorio.ui.activity.contacts.AddConcerActivity;
import com.cynorio.ui.activity.contacts.ContactsActivity;
import com.cynorio.ui.activity.found.BlackListActivity;
import com.cynorio.ui.activity.group.GroupActivity;
import com.cynorio.ui.activity.group.GroupDetailActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** Follows, the contacts book, adding friends, the address book, search, remarks and the blacklist. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsJobsTest {

    /** the next activity of the class the app starts (within 10 s), not opened */
    public static Intent started(Class<?> cls) {
        // A one-element array lets the lambda store the intent it polled so it can be returned
        // afterwards.
        Intent[] next = new Intent[1];
        // Each poll takes the next queued started intent off the application shadow's queue, so
        // intents for other classes seen while waiting are discarded.
        AppDriver.waitFor(10000, () -> (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(cls.getName()));
        // The class is checked again because waitFor may time out with the last polled intent
        // being for another class or null; in that case null is returned.
        return next[0] != null && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(cls.getName()) ? next[0] : null;
    }

    /** the shown TextView under root whose text contains text, or null */
    public static TextView find(View root, String text) {
        // EditTexts are excluded so that text typed into a search box never matches itself, and
        // hidden views are skipped; the search is depth-first and returns the first match in
        // pre-order.
        if (root instanceof TextView && !(root instanceof EditText) && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Collects every shown, non-EditText TextView containing text, in pre-order, into out and
     * returns that same list.
     */
    static java.util.List<TextView> all(View root, String text, java.util.List<TextView> out) {
        if (root instanceof TextView && !(root instanceof EditText) && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            out.add((TextView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all(((ViewGroup) root).getChildAt(i), text, out);
        }
        return out;
    }

    static boolean hasListAncestor(View v) {
        // Walks up the parents while they are Views; the chain ends at a non-View parent such as
        // the view root.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ListView) {
                return true;
            }
        }
        return false;
    }

    public static TextView waitText(View root, String text) {
        TextView[] t = new TextView[1];
        // Polls for up to 10 s; on failure the message carries a dump of the whole tree and the
        // latest toast to show what was on screen instead.
        assertTrue("shows " + text + " in " + texts(root) + " toast " + ShadowToast.getTextOfLatestToast(), AppDriver.waitFor(10000, () -> (t[0] = find(root, text)) != null));
        return t[0];
    }

    static String texts(View v) {
        // Debug dump: a TextView becomes its text, height and "|", prefixed by "~" when not shown,
        // e.g. a shown "Zoe" 48 px high gives "Zoe48|".
        String s = v instanceof TextView ? (v.isShown() ? "" : "~") + ((TextView) v).getText() + v.getHeight() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        // A ViewGroup wraps its children's dump as SimpleName[...], with "~" after the name when
        // hidden, e.g. "LinearLayout[Zoe48|]".
        return v instanceof ViewGroup ? v.getClass().getSimpleName() + (v.isShown() ? "" : "~") + "[" + s + "]" : s;
    }

    /** the (last) list row that shows text */
    static View row(View root, String text) {
        // Waits until at least one match is shown before collecting all matches.
        waitText(root, text);
        View v = null;
        for (TextView t : all(root, text, new java.util.ArrayList<TextView>())) {
            // Keeps the last match that lies inside a ListView, so the same text in a title or
            // header outside a list is ignored.
            v = hasListAncestor(t) ? t : v;
        }
        // Climbs from the matched TextView to the direct child of the ListView, which is the row
        // view itself.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** taps the (last) list row that shows text */
    public static void tapRow(View root, String text) {
        View v = row(root, text);
        ListView list = (ListView) v.getParent();
        // getPositionForView maps the row view to its adapter position, so the position and id
        // passed on match what a real tap would deliver to the item click listener.
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        // Gives the click handler time to run before the caller checks what it started.
        AppDriver.idle(100);
    }

    /** the content of the next popup window shown after previous */
    static View popup(PopupWindow previous) {
        PopupWindow[] w = new PopupWindow[1];
        // Waits up to 5 s for a showing popup that is not previous; passing null accepts any
        // showing popup.
        assertTrue("popup " + shadowOf(AppDriver.app()).getLatestPopupWindow(), AppDriver.waitFor(5000, () -> (w[0] = shadowOf(AppDriver.app()).getLatestPopupWindow()) != null
                && w[0] != previous && w[0].isShowing()));
        return w[0].getContentView();
    }

    /** taps the entry of the latest bottom menu that reads text */
    public static void menu(String text) {
        // The pause lets the menu popup open before its content is searched; the latest popup
        // window is assumed to be that menu.
        AppDriver.idle(600);
        AppDriver.click(waitText(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView(), text));
    }

    static boolean toast(String text) {
        // Matches on containment, so a toast whose text includes extra words, such as a user's
        // name, still matches.
        return AppDriver.waitFor(10000, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
    }

    /**
     * kv holds key/value pairs; a row matches when every value equals the row's optString for its
     * key, a missing field reading as "". For example, has("follows", "hino", me, "dest", other)
     * is true if any follows row has both fields equal. With no pairs, any row matches.
     */
    public static boolean has(String table, String... kv) throws Exception {
        JSONArray rows = AppDriver.table(table);
        for (int i = 0; i < rows.length(); i++) {
            boolean all = true;
            for (int k = 0; k < kv.length; k += 2) {
                all &= kv[k + 1].equals(rows.getJSONObject(i).optString(kv[k]));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    static void follow(String me, String dest) throws Exception {
        // Sets up a relation through the backend before sign-in; the tests use it to make me
        // follow dest, as the followed users then show in the contacts book.
        api("/cihimobile/roster1_5_7/modify/", me, new JSONObject().put("dest", dest).put("type", "0"));
    }

    static Activity profile(String hino) throws Exception {
        // Opens the profile for hino through its HiNum extra and waits 1.5 s for it to load.
        Activity p = AppDriver.launch(new Intent(AppDriver.app(), ProfileActivity.class).putExtra("HiNum", hino));
        AppDriver.idle(1500);
        return p;
    }

    static void search(Activity a, String text) {
        EditText edit = (EditText) a.findViewById(R.id.inputuser);
        // The pause after setting the text and the explicit focus come before the IME search
        // action, which is what triggers the lookup.
        edit.setText(text);
        AppDriver.idle(600);
        shadowOf(a).setCurrentFocus(edit);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void followAndUnfollow() throws Exception {
        // The same concern button toggles the relation: the first click must add the follows row
        // and the second must remove it.
        String me = newUser("关注者", phone());
        String other = newUser("被关注", phone());
        AppDriver.signIn(me);
        Activity p = profile(other);
        AppDriver.idle(600);
        AppDriver.click(p, R.id.rl_concern);
        assertTrue(toast("添加关注成功"));
        assertTrue(has("follows", "hino", me, "dest", other));
        AppDriver.idle(600);
        AppDriver.click(p, R.id.rl_concern);
        assertTrue(toast("取消关注成功"));
        assertTrue(!has("follows", "hino", me, "dest", other));
    }

    @Test
    public void contactsBook() throws Exception {
        String me = newUser("书主", phone());
        String friend = newUser("Zoe常联", phone());
        String fan = newUser("Amy粉丝", phone());
        follow(me, friend);
        // friend is followed and marked frequent through the recontact call, while fan only
        // follows me; both must show in the book.
        follow(fan, me);
        api("/cihimobile/roster1_5_7/recontact/", me, new JSONObject().put("dest", friend).put("type", "0"));
        AppDriver.signIn(me);
        Activity book = AppDriver.launch(new Intent(AppDriver.app(), ContactsActivity.class).putExtra("contact", 0));
        View root = book.getWindow().getDecorView();
        waitText(root, "Zoe常联");
        waitText(root, "Amy粉丝");
        assertTrue(book.findViewById(R.id.sidrbar).isShown());
        // Tapping a book row must open the profile of exactly that user.
        tapRow(root, "Zoe常联");
        Intent p = started(ProfileActivity.class);
        assertEquals(friend, p.getStringExtra("HiNum"));
    }

    /** The contacts book refreshes its follows when opened more than a day (here 30 hours) after its last refresh. */
    @Test
    public void contactsBookRefreshesAfterADay() throws Exception {
        String me = newUser("书主", phone());
        follow(me, newUser("Zoe旧友", phone()));
        AppDriver.signIn(me);
        // The first opening loads and records a refresh while only the old friend is followed.
        waitText(AppDriver.launch(new Intent(AppDriver.app(), ContactsActivity.class)).getWindow().getDecorView(), "Zoe旧友");
        follow(me, newUser("Amy新友", phone()));
        // Backdates the stored refresh time by 30 hours (30 * 3600 * 1000 = 108,000,000 ms) in the
        // same yyyy-MM-dd HH:mm:ss form, so the next opening sees a refresh older than a day.
        com.cynorio.util.SPUtil.getInstance().setContactState(me, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                java.util.Locale.getDefault()).format(new java.util.Date(System.currentTimeMillis() - 30 * 3600 * 1000L)));
        // The new friend, followed after the first refresh, can only appear if the book reloads.
        waitText(AppDriver.launch(new Intent(AppDriver.app(), ContactsActivity.class)).getWindow().getDecorView(), "Amy新友");
    }

    @Test
    public void addByHiNoAndUnknownHiNo() throws Exception {
        String me = newUser("找人", phone());
        String other = newUser("被找", phone());
        AppDriver.signIn(me);
        Activity add = AppDriver.launch(new Intent(AppDriver.app(), AddConcerActivity.class));
        search(add, other);
        // A known number opens that user's profile.
        assertEquals(other, started(ProfileActivity.class).getStringExtra("HiNum"));
        AppDriver.idle(600);
        // An unknown number must end with a toast and the progress bar hidden.
        search(add, "999999999");
        assertTrue(AppDriver.waitFor(10000, () -> ShadowToast.getTextOfLatestToast() != null
                && add.findViewById(R.id.concern_pbLarge).getVisibility() != View.VISIBLE));
        // Drains every queued started intent and fails if any of them opens a profile for the
        // unknown number.
        for (Intent next; (next = shadowOf(AppDriver.app()).getNextStartedActivity()) != null; ) {
            assertFalse(ProfileActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void addByQrCard() throws Exception {
        String me = newUser("扫码者", phone());
        String other = newUser("名片主", phone());
        // other signs in first so the QR card dialog renders other's own card, which is saved as a
        // PNG for the later scan.
        AppDriver.signIn(other);
        Activity card = AppDriver.launch(new Intent(AppDriver.app(), AddConcerActivity.class));
        AppDriver.click(card, R.id.mine_qr);
        assertTrue(AppDriver.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ImageView qr = (ImageView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.mine_qr);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        File png = File.createTempFile("card", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppDriver.signIn(me);
        Activity add = AppDriver.launch(new Intent(AppDriver.app(), AddConcerActivity.class));
        AppDriver.idle(600);
        AppDriver.click(add, R.id.concern_layout3);
        // The scan entry starts an activity for result; its class is taken from that intent rather
        // than named here.
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        // The capture activity is built from the same intent plus the PNG's path, and must finish
        // with RESULT_OK.
        Activity capture = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(scan.getComponent().getClassName()),
                new Intent(scan).putExtra("stub.capture.image", png.getPath())).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(add).setCurrentFocus(add.findViewById(R.id.inputuser));
        AppDriver.idle(600);
        // The capture result is handed back under AddConcerActivity.EWM_REQUEST_CODE, as the
        // system would on return, and must lead to other's profile.
        shadowOf(add).callOnActivityResult(AddConcerActivity.EWM_REQUEST_CODE, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(other, started(ProfileActivity.class).getStringExtra("HiNum"));
    }

    /** a phone's address book of two contacts, one of them on the app */
    public static class PhoneBook extends ContentProvider {
        /**
         * Must be set by the test before the provider is registered and queried; each row is a
         * name and a phone number.
         */
        static String[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the projection's column count matters: MatrixCursor.addRow rejects a row whose
            // length differs from the column count, so each query must ask for exactly two
            // columns, filled with the name and number in order.
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] r : rows) {
                c.addRow(new Object[] {r[0], r[1]});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void addressBookMatchAndSmsInvite() throws Exception {
        String me = newUser("通讯录主", phone());
        String mate = phone();
        String mateNo = newUser("老同学", mate);
        // The first contact's number is mate's with a "+86 " prefix and spaces, so matching it to
        // the registered user needs normalising; the second number belongs to nobody.
        PhoneBook.rows = new String[][] {{"同学小王", "+86 " + mate}, {"Bob不在", "137-0000-0001"}};
        // Registered under the contacts authority, so the app's address book queries reach
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        AppDriver.signIn(me);
        Activity add = AppDriver.launch(new Intent(AppDriver.app(), AddConcerActivity.class));
        AppDriver.idle(600);
        AppDriver.click(add, R.id.concern_layout2);
        Activity book = AppDriver.launch(started(com.cynorio.ui.activity.contacts.AddressbookActivity.class));
        View root = book.getWindow().getDecorView();
        waitText(root, "老同学");
        TextView invite = waitText(root, "Bob不在");
        AppDriver.idle(600);
        // The row button of the contact not on the app sends an invite rather than a follow.
        AppDriver.click(((View) invite.getParent()).findViewById(R.id.btn));
        Intent sms;
        // Skips queued intents until the SMS one; if none is found sms ends null and the next
        // assertion fails.
        while ((sms = shadowOf(AppDriver.app()).getNextStartedActivity()) != null && !Intent.ACTION_SENDTO.equals(sms.getAction())) {
            continue;
        }
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The hyphens are stripped: "137-0000-0001" becomes "smsto:13700000001".
        assertEquals("smsto:13700000001", sms.getData().toString());
        AppDriver.idle(600);
        // The matched contact's row button follows mateNo; its label must change and a follows row
        // must appear.
        AppDriver.click(((View) find(root, "老同学").getParent()).findViewById(R.id.btn));
        assertTrue(AppDriver.waitFor(10000, () -> find(root, "已关注") != null));
        assertTrue(has("follows", "hino", me, "dest", mateNo));
    }

    @Test
    public void searchGroups() throws Exception {
        String me = newUser("搜群者", phone());
        // nanoTime % 100000 adds a suffix from 0 to 99999 so the group name is unlikely to collide
        // with earlier runs.
        String key = "独群" + System.nanoTime() % 100000;
        // Uses the first group type the backend lists.
        String type = AppDriver.table("grouptypes").getJSONObject(0).getString("id");
        String group = api("/mobile/group1_5_9/create/", me, new JSONObject().put("name", key).put("typeid", type)
                .put("des", "搜索用").put("head", "/head/g.png")).getString("id");
        AppDriver.signIn(newUser("找群者", phone()));
        Activity groups = AppDriver.launch(new Intent(AppDriver.app(), GroupActivity.class));
        AppDriver.idle(600);
        AppDriver.click(groups, R.id.searchButton);
        View found = popup(null);
        ((EditText) found.findViewById(R.id.editText)).setText(key);
        View row = waitText(found, key);
        // Climbs from the matching text to the nearest ancestor with a click listener, which is
        // the result item itself.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        AppDriver.click(row);
        // The group detail screen must receive the created group's id.
        assertEquals(group, started(GroupDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void searchUsers() throws Exception {
        String me = newUser("搜人者", phone());
        String key = "寻" + System.nanoTime() % 100000;
        String friend = newUser(key + "友", phone());
        // A second user sharing the key but not followed, to check that it is left out of the
        // results.
        newUser(key + "路人", phone());
        follow(me, friend);
        AppDriver.signIn(me);
        Activity book = AppDriver.launch(new Intent(AppDriver.app(), ContactsActivity.class).putExtra("contact", 0));
        waitText(book.getWindow().getDecorView(), key + "友");
        AppDriver.idle(600);
        // Clicks the list's first child, which the line's own comment identifies as the search
        // box.
        AppDriver.click(((ListView) row(book.getWindow().getDecorView(), key + "友").getParent()).getChildAt(0)); // the search box heads the list
        View found = popup(null);
        EditText edit = (EditText) found.findViewById(R.id.editText);
        edit.setText(key);
        waitText(found, key + "友"); // found in the local roster first
        // After the local match shows, a server search is started explicitly.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue("answered", AppDriver.waitFor(10000, () -> !found.findViewById(R.id.progressBar).isShown()));
        // Once the progress bar hides, only the followed user may be listed, not the stranger who
        // shares the key.
        assertEquals("only the roster", 1, ((ListView) found.findViewById(R.id.searchLV)).getAdapter().getCount());
        tapRow(found, key + "友");
        assertEquals(friend, started(ProfileActivity.class).getStringExtra("HiNum"));
    }

    @Test
    public void remarkAndFrequentContact() throws Exception {
        String me = newUser("备注者", phone());
        String other = newUser("被备注", phone());
        follow(me, other);
        AppDriver.signIn(me);
        Activity p = profile(other);
        AppDriver.click(p, R.id.topRightIV);
        menu("备注");
        Intent edit = started(com.cynorio.ui.activity.profile.ModifyRemarkActivity.class);
        Activity remark = AppDriver.launch(edit);
        // The remark is saved from ModifyRemarkActivity, which must finish and return it under
        // remark_info as well as store it in the remarks table.
        AppDriver.type(remark, R.id.remark_modify_edit, "老朋友");
        AppDriver.click(remark, R.id.btnTopBarRight);
        assertTrue(AppDriver.waitFor(10000, remark::isFinishing));
        assertEquals("老朋友", shadowOf(remark).getResultIntent().getStringExtra("remark_info"));
        assertTrue(has("remarks", "hino", me, "dest", other, "remark", "老朋友"));
        AppDriver.idle(600);
        AppDriver.click(p, R.id.topRightIV);
        // The same top-right menu also adds other as a frequent contact, stored in recontacts.
        menu("加入常用联系人");
        assertTrue(toast("已加入常用联系人"));
        assertTrue(has("recontacts", "hino", me, "dest", other));
    }

    @Test
    public void blockReportAndBlacklist() throws Exception {
        String me = newUser("拉黑者", phone());
        String other = newUser("被拉黑", phone());
        AppDriver.signIn(me);
        Activity p = profile(other);
        AppDriver.click(p, R.id.topRightIV);
        menu("拉黑并举报");
        // The toast text includes the blocked user's name, so the check uses that name.
        assertTrue(toast("被拉黑已加入黑名单"));
        assertTrue(has("blacklist", "hino", me, "dest", other));
        // Blocking is followed by a second menu for reporting, tapped without reopening the
        // top-right menu.
        menu(p.getString(R.string.report2));
        assertTrue(toast(p.getString(R.string.reportblacksuccess)));
        // The report row uses the hid, rid and ctype field names, with ctype "0".
        assertTrue(has("userreports", "hid", me, "rid", other, "ctype", "0"));

        Activity list = AppDriver.launch(new Intent(AppDriver.app(), BlackListActivity.class));
        // The blacklist screen lists the blocked user, and tapping the row opens that user's
        // profile.
        tapRow(list.getWindow().getDecorView(), "被拉黑");
        assertEquals(other, started(ProfileActivity.class).getStringExtra("HiNum"));

        AppDriver.signIn(other);
        // code starts at 0, so the wait below ends only when the callback reports a non-zero code.
        int[] code = new int[1];
        // other, now blocked by me, sends me a direct message through the NIM SDK, and the send
        // must be refused with code 403.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "在吗"), false)
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int c, Void result, Throwable e) {
                        code[0] = c;
                    }
                });
        assertTrue(AppDriver.waitFor(10000, () -> code[0] != 0));
        assertEquals(403, code[0]);

        AppDriver.signIn(me);
        // Back as me, finds the blocked user's row again to remove it.
        View row = row(AppDriver.launch(new Intent(AppDriver.app(), BlackListActivity.class)).getWindow().getDecorView(), "被拉黑");
        ListView rows = (ListView) row.getParent();
        int pos = rows.getPositionForView(row);
        AppDriver.idle(600);
        // Calls the long-click listener directly with the row's position and id, which is what
        // opens the delete menu.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, pos, rows.getItemIdAtPosition(pos));
        menu("删除");
        assertTrue(toast("删除成功"));
        assertFalse(has("blacklist", "hino", me, "dest", other));
    }
}
