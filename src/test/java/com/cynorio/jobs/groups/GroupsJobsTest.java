/*
 * Robolectric tests that drive the group screens end to end against a backend: accounts and groups
 * are set up through AppDriver's API calls, then the app's activities are launched, tapped and
 * typed into. Each outcome is checked both on screen and in the backend's tables. Screens opened
 * for a result are walked with forResult and back, which share the static request code, so each
 * back must follow the forResult that opened its child. Launches the app asks for are read from
 * Robolectric's queues of started intents, and these helpers consume what they read. Text is
 * located by a depth-first search of shown TextViews and tapped through its nearest clickable
 * ancestor.
 */
package com.cynorio.jobs.groups;

import static com.cynorio.AppDriver.api;
import static com.cynorio.AppDriver.newUser;
import static com.cynorio.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cynorio.AppDriver;
import com.cynorio.R;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.chat.ui.IMChatActivity;
import com.cynorio.ui.activity.group.GroupActivity;
import com.cynorio.ui.activity.group.GroupCreateActivity;
import com.cynorio.ui.activity.group.GroupDetailActivity;
import com.cynorio.ui.activity.group.GroupInitActivity;
import com.cynorio.ui.activity.group.GroupInviteActivity;
import com.cynorio.ui.activity.group.GroupListActivity;
import com.cynorio.ui.activity.msgs.GroupStateActivity;

/** Discover, create, view, apply to, edit, invite into, manage and leave groups. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupsJobsTest {

    /** a group of owner with the given members, made through the backend: its id */
    static String group(String owner, String name, String... members) throws Exception {
        // The group's type is the first row of the grouptypes table; the create test picks a
        // category by that same row's des, so both ways of making a group use one type.
        String type = AppDriver.table("grouptypes").getJSONObject(0).getString("id");
        // The id in the create response is the group id that the member calls below use and that
        // the method returns.
        String id = api("/mobile/group1_5_9/create/", owner, new JSONObject().put("name", name).put("typeid", type)
                .put("des", name + "的介绍").put("head", "/head/g.png")).getString("id");
        // Each member applies and the owner then approves that member's number; with no members
        // given, only the owner belongs to the group.
        for (String m : members) {
            api("/cihimobile/group1_5_9/apply/", m, new JSONObject().put("id", id).put("reason", "hi"));
            api("/mobile/group1_5_9/verify/", owner, new JSONObject().put("id", id).put("hino", m));
        }
        return id;
    }

    /** the next activity of the class the app starts (within 10 s), not opened */
    static Intent started(Class<?> cls) {
        // A one-slot array lets the lambda hand out the last intent it read, since a plain local
        // cannot be assigned inside it.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so starts of other classes seen
        // while waiting are dropped from the queue and cannot be read later.
        AppDriver.waitFor(10000, () -> (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(cls.getName()));
        // The same check is repeated after the wait so that a timeout fails with the class's name
        // instead of returning a wrong or null intent.
        assertTrue(cls.getSimpleName() + " started", next[0] != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(cls.getName()));
        return next[0];
    }

    /**
     * Request code of the last screen opened by forResult; back delivers the child's result under
     * it, so a second forResult before the matching back would send the first child's result under
     * the wrong code.
     */
    static int request;

    /** opens the screen a for-result start of the activity asked for, and hands its result back when it finishes */
    static Activity forResult(Activity from) throws Exception {
        ShadowActivity.IntentForResult r = null;
        // Polls up to 100 times with 50 ms of idling each, about five seconds in all, for the
        // for-result start to appear.
        for (int i = 0; i < 100 && r == null; i++) {
            AppDriver.idle(50);
            r = shadowOf(from).getNextStartedActivityForResult();
        }
        assertNotNull("screen started for result", r);
        request = r.requestCode;
        // The screen is launched from the recorded intent, since Robolectric only records the
        // start and does not open it.
        return AppDriver.launch(r.intent);
    }

    /** the start for a result of the action that the screen asked the system for */
    static ShadowActivity.IntentForResult nextFor(Activity a, String action) {
        ShadowActivity.IntentForResult r;
        // Drains the for-result queue, discarding starts with other actions, until one with the
        // asked action comes up or the queue is empty.
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null && !action.equals(r.intent.getAction())) {
            continue;
        }
        // An empty queue ends the loop with null; the latest toast goes into the failure message,
        // as the screen may have refused with one.
        assertNotNull(action + " " + ShadowToast.getTextOfLatestToast(), r);
        return r;
    }

    static void back(Activity from, Activity child) {
        // The child must finish on its own within 10 s; only then are its result code and data
        // read.
        assertTrue(child.getClass().getSimpleName() + " " + ShadowToast.getTextOfLatestToast(), AppDriver.waitFor(10000, child::isFinishing));
        // The child's result code and intent go to the parent's onActivityResult under the stored
        // request code, as the system would deliver them on return.
        shadowOf(from).callOnActivityResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Gives the parent time to handle the result before the test acts on it again.
        AppDriver.idle(200);
    }

    /**
     * Depth-first, pre-order search for a shown TextView whose text contains the given text;
     * children are tried in index order and the first match wins. Buttons match too, being
     * TextViews. isShown fails for anything inside a hidden ancestor, so hidden parts of the tree
     * never match.
     */
    static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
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

    /** taps the first clickable view that holds the shown text */
    static void tap(View root, String text) {
        TextView[] t = new TextView[1];
        // Waits up to 10 s for the text; a miss fails the test with the text in the message.
        assertTrue("shows " + text, AppDriver.waitFor(10000, () -> (t[0] = find(root, text)) != null));
        View v = t[0];
        // Climbs from the matched text to the nearest ancestor with a click listener, such as a
        // list row around its label; if none has one, it stops at the window's top view, whose
        // parent is not a View.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        AppDriver.idle(600);
        AppDriver.click(v);
    }

    static void popup(String text) {
        AppDriver.idle(300);
        // The text is searched only inside the content of the newest popup window, so popup must
        // come after the tap that opened that window.
        tap(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView(), text);
    }

    /**
     * kv holds column and value in turns; a row matches when every pair equals its optString,
     * where a missing column reads as empty. For example, has("groupmembers", "id", g, "hino", u)
     * is true if one row has both. With no pairs any row matches, and an odd count reads past the
     * end of kv.
     */
    static boolean has(String table, String... kv) throws Exception {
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

    static Activity detail(String id) throws Exception {
        // Opens the detail screen straight from the group id, without going through a list.
        return AppDriver.launch(GroupDetailActivity.createIntent(AppDriver.app(), id, "", 0, 0));
    }

    static View root(Activity a) {
        // The decor view, so searches cover the whole window.
        return a.getWindow().getDecorView();
    }

    @Test
    public void discoverGroups() throws Exception {
        String owner = newUser("招募群主");
        // nanoTime modulo 100000 gives a suffix from 0 to 99999, so names from separate runs on
        // the same backend are unlikely to clash and the tap finds this group.
        String name = "招募群" + System.nanoTime() % 100000;
        String id = group(owner, name);
        AppDriver.signIn(newUser("找群的人"));
        Activity groups = AppDriver.launch(new Intent(AppDriver.app(), GroupActivity.class));
        tap(root(groups), name);
        // started consumes the detail start, so the check below sees only the start made from the
        // full list.
        assertEquals(id, started(GroupDetailActivity.class).getStringExtra("id"));
        AppDriver.click(groups, R.id.recruitTV);
        Activity all = AppDriver.launch(started(GroupListActivity.class));
        tap(root(all), name);
        assertEquals(id, started(GroupDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void createGroupWithRulesAndQuota() throws Exception {
        String me = newUser("建群人");
        AppDriver.signIn(me);
        Activity groups = AppDriver.launch(new Intent(AppDriver.app(), GroupActivity.class));
        AppDriver.idle(600);
        AppDriver.click(groups, R.id.rightImageView);
        Activity create = AppDriver.launch(started(GroupCreateActivity.class));
        // A new account is shown a quota of one group on the create screen.
        assertTrue(AppDriver.waitFor(10000, () -> find(root(create), "你当前可以创建1个群组") != null));
        AppDriver.click(create, R.id.btn_next);
        Activity init = AppDriver.launch(started(GroupInitActivity.class));

        AppDriver.click(init, R.id.layout_group_name);
        Activity edit = forResult(init);
        // Thirty characters: the confirm is rejected with the length toast and the edit screen
        // stays open for the next try.
        AppDriver.type(edit, R.id.et_content, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        AppDriver.click(edit, R.id.btn_confirm);
        assertTrue(toast("字数超限"));
        String name = "新群" + System.nanoTime() % 100000;
        AppDriver.type(edit, R.id.et_content, name);
        AppDriver.idle(600);
        AppDriver.click(edit, R.id.btn_confirm);
        // The edit screen finishes on a valid name and its result is handed to the init screen.
        back(init, edit);

        AppDriver.idle(600);
        AppDriver.click(init, R.id.layout_group_category);
        Activity category = forResult(init);
        // Categories are shown by their des text; this is the same first row group() uses.
        String type = AppDriver.table("grouptypes").getJSONObject(0).getString("des");
        tap(root(category), type);
        back(init, category);

        AppDriver.idle(600);
        AppDriver.click(init, R.id.layout_group_desc);
        edit = forResult(init);
        // Four characters are under the 15-character minimum the toast asks for; the text typed
        // next has 18.
        AppDriver.type(edit, R.id.et_content, "一起聊天");
        AppDriver.idle(600);
        AppDriver.click(edit, R.id.btn_confirm);
        assertTrue(toast("请填写15到300个字"));
        AppDriver.type(edit, R.id.et_content, "一起聊天，一起分享生活里的小事和快乐");
        AppDriver.idle(600);
        AppDriver.click(edit, R.id.btn_confirm);
        back(init, edit);

        AppDriver.idle(600);
        // Confirming with name, category and description but no avatar is refused.
        AppDriver.click(init, R.id.btn_confirm);
        assertTrue(toast("请设置群头像"));

        AppDriver.idle(600);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.click(init, R.id.civ_group_head);
        popup("从相册中选取");
        // A 64 by 64 solid PNG in the cache directory is the file returned as the gallery pick.
        File picked = new File(AppDriver.app().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery pick is answered by hand: its request code comes from the recorded
        // ACTION_PICK start and the data is the file's URI.
        ShadowActivity.IntentForResult pick = nextFor(init, Intent.ACTION_PICK);
        shadowOf(init).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // After the pick the app asks for a crop, naming in EXTRA_OUTPUT where the cropped image
        // is to be written.
        ShadowActivity.IntentForResult crop = nextFor(init, "com.android.camera.action.CROP");
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the cropped image to that path itself and then returns OK with an empty
        // intent, so the image exists only at the output path.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(init).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        assertTrue(toast("上传成功"));

        AppDriver.idle(600);
        AppDriver.click(init, R.id.btn_confirm);
        // The final confirm opens the detail screen, whose id extra is the new group's id in the
        // backend.
        Intent shown = started(GroupDetailActivity.class);
        assertTrue(has("groups", "id", shown.getStringExtra("id"), "name", name, "owner", me, "des", "一起聊天，一起分享生活里的小事和快乐"));
        // The creator is stored as a member with relation 2, while approved and invited members in
        // these tests have relation 1.
        assertTrue(has("groupmembers", "id", shown.getStringExtra("id"), "hino", me, "relation", "2"));
        // JSON escapes slashes as \/ in toString, so they are unescaped before looking for the
        // creator's folder in the stored avatar path.
        assertTrue("avatar in the file store", AppDriver.table("groups").toString().replace("\\/", "/").contains("/develop/" + me + "/"));

        // a user who is not VIP may own one group
        Activity again = AppDriver.launch(new Intent(AppDriver.app(), GroupCreateActivity.class));
        // Opening the create screen again shows the limit toast and leaves its next button
        // disabled.
        assertTrue(toast("无法创建更多群组"));
        assertFalse(again.findViewById(R.id.btn_next).isEnabled());
    }

    @Test
    public void viewAsVisitorMemberAndOwner() throws Exception {
        String owner = newUser("看群主");
        String member = newUser("看群员");
        String name = "看看群" + System.nanoTime() % 100000;
        String id = group(owner, name, member);
        AppDriver.signIn(newUser("看群客"));
        // Each signIn switches the account before the detail screen is launched anew, so one group
        // is seen as visitor, member and owner in turn.
        Activity visitor = detail(id);
        assertNotNull(shows(visitor, name));
        assertEquals("申请加入", ((TextView) visitor.findViewById(R.id.bottomButton)).getText().toString());
        AppDriver.signIn(member);
        Activity asMember = detail(id);
        shows(asMember, name);
        assertEquals("举报", ((TextView) asMember.findViewById(R.id.rightTextView)).getText().toString());
        AppDriver.signIn(owner);
        Activity asOwner = detail(id);
        shows(asOwner, name);
        assertEquals("编辑", ((TextView) asOwner.findViewById(R.id.rightTextView)).getText().toString());
        AppDriver.idle(600);
        AppDriver.click(asOwner, R.id.layout_group_owner);
        // Tapping the owner row opens the profile of the owner's number.
        assertEquals(owner, started(com.cynorio.ui.activity.profile.ProfileActivity.class).getStringExtra("HiNum"));
    }

    /** waits until the screen shows the text */
    static TextView shows(Activity a, String name) {
        // Same wait as tap, but it returns the text view without clicking, and fails after 10 s.
        TextView[] t = new TextView[1];
        assertTrue("shows " + name, AppDriver.waitFor(10000, () -> (t[0] = find(root(a), name)) != null));
        return t[0];
    }

    @Test
    public void applyAndOwnerAccepts() throws Exception {
        String owner = newUser("审核群主");
        String me = newUser("申请人");
        String name = "申请群" + System.nanoTime() % 100000;
        String id = group(owner, name);
        AppDriver.signIn(me);
        Activity visitor = detail(id);
        shows(visitor, name);
        AppDriver.click(visitor, R.id.bottomButton);
        Activity apply = forResult(visitor);
        AppDriver.type(apply, R.id.et_content, "请让我加入");
        AppDriver.idle(600);
        AppDriver.click(apply, R.id.rightTextView);
        // has throws checked exceptions, which the lambda cannot pass on, so a failing read counts
        // as not yet and the wait goes on.
        assertTrue(AppDriver.waitFor(10000, () -> {
            try {
                return has("groupapplies", "id", id, "hino", me, "reason", "请让我加入");
            } catch (Exception e) {
                return false;
            }
        }));
        AppDriver.signIn(owner);
        // The owner's state screen lists the pending application with its reason.
        Activity state = AppDriver.launch(new Intent(AppDriver.app(), GroupStateActivity.class));
        TextView[] t = new TextView[1];
        assertTrue(AppDriver.waitFor(10000, () -> (t[0] = find(root(state), "请让我加入")) != null));
        View accept = null;
        // Walks up from the reason's text to the first ancestor holding a groupstate_btn1, so the
        // button taken is the one in this application's row.
        for (View v = t[0]; accept == null; v = (View) v.getParent()) {
            accept = v.findViewById(R.id.groupstate_btn1);
        }
        AppDriver.click(accept);
        assertTrue(AppDriver.waitFor(10000, () -> {
            try {
                return has("groupmembers", "id", id, "hino", me, "relation", "1");
            } catch (Exception e) {
                return false;
            }
        }));
        // the joiner's row: 发起聊天 opens the group's team chat
        AppDriver.signIn(me);
        Activity joined = AppDriver.launch(new Intent(AppDriver.app(), GroupStateActivity.class));
        assertTrue(AppDriver.waitFor(10000, () -> (t[0] = find(root(joined), "你已成功加入")) != null));
        View chat = null;
        for (View v = t[0]; chat == null; v = (View) v.getParent()) {
            chat = v.findViewById(R.id.groupstate_btn1);
        }
        AppDriver.click(chat);
        JSONArray groups = AppDriver.table("groups");
        String tid = null;
        // Keeps the tid of the row whose id is this group and leaves tid unchanged for other rows;
        // tid stays null if no row matches.
        for (int i = 0; i < groups.length(); i++) {
            tid = id.equals(groups.getJSONObject(i).optString("id")) ? groups.getJSONObject(i).optString("tid") : tid;
        }
        // The chat opened from the state row is keyed by the group's tid as its session id.
        assertEquals(tid, ((ChatTransferData) started(IMChatActivity.class).getSerializableExtra("data")).getSessionId());
    }

    @Test
    public void applyReasonKeptAsDraft() throws Exception {
        String owner = newUser("草稿群主");
        String name = "草稿群" + System.nanoTime() % 100000;
        String id = group(owner, name);
        AppDriver.signIn(newUser("草稿申请人"));
        Activity visitor = detail(id);
        shows(visitor, name);
        AppDriver.click(visitor, R.id.bottomButton);
        // The for-result start is taken from the queue here, so the forResult below sees only the
        // second one.
        Intent applyIntent = shadowOf(visitor).getNextStartedActivityForResult().intent;
        // The apply screen is built from its class name so the test holds its controller and can
        // end its lifecycle without submitting.
        ActivityController<? extends Activity> first = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(applyIntent.getComponent().getClassName()), applyIntent).setup().visible();
        AppDriver.type(first.get(), R.id.et_content, "晚点再申请");
        // Pause, stop and destroy without confirming; the reason typed so far must come back when
        // the screen opens again.
        first.pause().stop().destroy();
        AppDriver.idle(600);
        AppDriver.click(visitor, R.id.bottomButton);
        Activity again = forResult(visitor);
        assertEquals("晚点再申请", ((TextView) again.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void editGroupAsOwner() throws Exception {
        String owner = newUser("改群主");
        String name = "改前群" + System.nanoTime() % 100000;
        String id = group(owner, name);
        AppDriver.signIn(owner);
        Activity d = detail(id);
        shows(d, name);
        AppDriver.idle(600);
        AppDriver.click(d, R.id.rightTextView);
        // Edit opens the same init screen used for creating, as a for-result child of the detail
        // screen.
        Activity init = forResult(d);
        AppDriver.click(init, R.id.layout_group_name);
        Activity edit = forResult(init);
        AppDriver.type(edit, R.id.et_content, name + "改");
        AppDriver.idle(600);
        AppDriver.click(edit, R.id.btn_confirm);
        back(init, edit);
        AppDriver.idle(600);
        AppDriver.click(init, R.id.btn_confirm);
        assertTrue(toast("修改成功"));
        assertTrue(has("groups", "id", id, "name", name + "改"));
    }

    @Test
    public void inviteFriends() throws Exception {
        String owner = newUser("邀请群主");
        String friend = newUser("被邀好友");
        // The friend is put into the owner's roster through the backend first, so the invite
        // screen has that name to tap.
        api("/cihimobile/roster1_5_7/modify/", owner, new JSONObject().put("dest", friend).put("type", "0"));
        String name = "邀请群" + System.nanoTime() % 100000;
        String id = group(owner, name);
        AppDriver.signIn(owner);
        Activity d = detail(id);
        shows(d, name);
        AppDriver.idle(600);
        AppDriver.click(d, R.id.layout_invite_member);
        Activity invite = AppDriver.launch(started(GroupInviteActivity.class));
        tap(root(invite), "被邀好友");
        AppDriver.idle(600);
        AppDriver.click(invite, R.id.rightTextView);
        // The invite screen finishes once the invitation is sent; if it does not, the latest toast
        // becomes the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.waitFor(10000, invite::isFinishing));
        // An invited friend is a member at once, with relation 1 and no application step.
        assertTrue(has("groupmembers", "id", id, "hino", friend, "relation", "1"));
    }

    @Test
    public void membersAndRemoveOne() throws Exception {
        String owner = newUser("管理群主");
        String member = newUser("被移出者");
        String name = "管理群" + System.nanoTime() % 100000;
        String id = group(owner, name, member);
        AppDriver.signIn(owner);
        Activity d = detail(id);
        shows(d, name);
        AppDriver.idle(600);
        AppDriver.click(d, R.id.layout_delete_members);
        Activity members = forResult(d);
        tap(root(members), "被移出者");
        AppDriver.idle(600);
        AppDriver.click(members, R.id.rightTextView);
        assertTrue(ShadowToast.getTextOfLatestToast(), toast("删除成功"));
        // Without a relation pair, has checks that no membership row of any kind is left for the
        // removed member.
        assertFalse(has("groupmembers", "id", id, "hino", member));
    }

    @Test
    public void quitDissolveAndReport() throws Exception {
        String owner = newUser("解散群主");
        String member = newUser("退群者");
        String name = "将散群" + System.nanoTime() % 100000;
        String id = group(owner, name, member);
        AppDriver.signIn(member);
        Activity d = detail(id);
        shows(d, name);
        AppDriver.idle(600);
        AppDriver.click(d, R.id.rightTextView);
        // The report popup lists the group_report array; picking its first entry is stored as
        // reason 0, the entry's index.
        popup(d.getResources().getStringArray(R.array.group_report)[0]);
        assertTrue(toast("举报成功"));
        assertTrue(has("groupreports", "id", id, "hino", member, "reason", "0"));
        AppDriver.idle(600);
        AppDriver.click(d, R.id.btn_quit_group);
        // Quitting and dissolving each ask for confirmation in a dialog, and its ok view confirms.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue(toast("退出成功"));
        assertFalse(has("groupmembers", "id", id, "hino", member));

        AppDriver.signIn(owner);
        Activity o = detail(id);
        shows(o, name);
        AppDriver.idle(600);
        AppDriver.click(o, R.id.btn_dissolve_group);
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        // The detail screen of a dissolved group closes itself, and the group's row is gone.
        assertTrue(AppDriver.waitFor(10000, o::isFinishing));
        assertFalse(has("groups", "id", id));
    }
}
