/*
 * Drives the app's posts feed, post detail, post creation and nearby-people screens under
 * Robolectric and checks what each user action leaves in the backend's tables. Test posts and
 * comments are created through the app's own request helper or AppDriver.api, so the screens then
 * load real rows. The tests find a post's row by its aid through the feed adapter, tap views
 * inside it, and reach popup menus and dialogs by their text. Results are read back with find and
 * has over AppDriver.table. setUp fixes the device's last GPS location before every test, and the
 * nearby-distance assertion depends on that fix.
 */
package com.cynorio.jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.cynorio.AppDriver;
import com.cynorio.R;
import com.cynorio.adapter.BroadcastAdapter;
import com.cynorio.entity.CommentInfo;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.event.SelectImageEvent;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.broadcast.BroadcastDetailActivity;
import com.cynorio.ui.activity.broadcast.BroadcastVideoDetailsActivity;
import com.cynorio.ui.activity.broadcast.HistoryBroadcastActivity;
import com.cynorio.ui.activity.broadcast.TipListActivity;
import com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity;
import com.cynorio.ui.activity.broadcast.newway.ReleasePreviewActivity;
import com.cynorio.ui.activity.broadcast.sibo.VideoRecordActivity;
import com.cynorio.ui.activity.main.FriendsBroadcastActivity;
import com.cynorio.ui.activity.near.NearPersonActivity;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.imageselect.ImageSelectUrl;

import de.greenrobot.event.EventBus;

/** The posts feed, its posts, their detail screen, and the people nearby. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedTest {

    /**
     * Account ids used as the hino in request paths; HOST publishes most posts and USER is the one
     * who logs in and reads them.
     */
    private static final String HOST = "100200";
    private static final String USER = "100300";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the same location fix at 22.54, 114.06.
        AppDriver.grantAll();
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(22.54);
        loc.setLongitude(114.06);
        loc.setTime(System.currentTimeMillis());
        // Robolectric's shadow returns this fix to any getLastKnownLocation(GPS_PROVIDER) call the
        // app makes.
        shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /** Another client (hino) publishes a post: the app's own request, as the post screen sends it. */
    private String publish(String hino, String type, String content, String... urls) throws Exception {
        // Type picks the kind of post as these tests use it: "0" text, "1" voice, "3" photo, "5"
        // video. The post is placed at 22.55, 114.07, 0.01 degrees from the device fix, and urls
        // becomes an empty array when none are given.
        JSONObject p = new JSONObject().put("type", type).put("content", content).put("duration", "3")
                .put("urls", new JSONArray(java.util.Arrays.asList(urls)))
                .put("location-x", "22.55").put("location-y", "114.07");
        // A one-slot array, because the anonymous callback can only write to an effectively final
        // variable.
        final String[] aid = new String[1];
        CihiVolleyUtil.doPost("https://b.appserver.example/cihimobile/appeal1_5_7/add/" + hino, p, new JSONRequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                aid[0] = json.optString("aid");
            }
        });
        // Fails the test if no success callback arrives within 10 s. A success reply without aid
        // still ends the wait, because optString then returns "", not null.
        assertTrue(AppDriver.waitFor(10000, () -> aid[0] != null));
        return aid[0];
    }

    /**
     * Depth-first walk that collects the text of every visible TextView, including its subclasses.
     * A view that is not VISIBLE is skipped together with all of its children.
     */
    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the list's toString, such as "[a, b]", so callers match with contains rather than
     * equality.
     */
    private static String shown(View v) {
        List<String> out = new ArrayList<String>();
        texts(v, out);
        return out.toString();
    }

    /** the feed's posts as its list holds them */
    private static BroadcastAdapter adapter(Activity main) {
        // The cast only holds on screens whose recyclerView holds a BroadcastAdapter, which is the
        // feed and the followed-users screen here.
        return (BroadcastAdapter) ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** the user's tap on the post's row in the feed: its detail screen */
    private static Activity detail(String aid) throws Exception {
        // Logs USER in on the feed tab, polls up to 15 s for the post's row, taps it, and waits up
        // to 10 s for the detail screen.
        Activity main = AppDriver.login(USER, ActivityMain.TAB_BROADCAST);
        assertTrue(AppDriver.waitFor(15000, () -> row(main, aid) != null));
        AppDriver.click(row(main, aid));
        Activity detail = AppDriver.nextOf(BroadcastDetailActivity.class, 10000);
        assertNotNull(detail);
        return detail;
    }

    /** the feed's row of the post, scrolled into view; null while the feed does not hold it */
    private static View row(Activity main, String aid) {
        // Looks the post up by aid in the adapter's data rather than in the laid-out children, so
        // it also finds rows that are off screen. It then scrolls to that index and gives the list
        // 200 ms to bind the row. The holder can still be null at that point, so callers poll with
        // waitFor.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        List<BroadcastInfo> infos = adapter(main).getBroadcastInfos();
        for (int i = 0; i < infos.size(); i++) {
            if (aid.equals(infos.get(i).getAid())) {
                list.scrollToPosition(i);
                AppDriver.idle(200);
                RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
                return h == null ? null : h.itemView;
            }
        }
        return null;
    }

    /**
     * Opens a screen whose pull-to-refresh layout scrolls its header by the clock: a second thread moves the
     * looper's clock on meanwhile, as time passes on a device (a paused looper's clock stands still while it
     * runs the scroller's own re-posts).
     */
    private static Activity launchTicking(Intent intent, long ms, java.util.function.Predicate<Activity> cond) throws Exception {
        // Both the launch and the polling run inside ticking, so the clock keeps moving for the
        // whole time the screen is loading.
        return ticking(() -> {
            Activity a = AppDriver.launch(intent);
            assertTrue(AppDriver.waitFor(ms, () -> cond.test(a)));
            return a;
        });
    }

    /** runs body while a thread moves the clock on, so a pull-to-refresh header's scroll (posted to itself) can end */
    private static <T> T ticking(java.util.concurrent.Callable<T> body) throws Exception {
        // The flag is shared by the test thread and the ticker; an AtomicBoolean makes the stop
        // request visible to the ticker.
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        Thread ticker = new Thread(() -> {
            while (!done.get()) {
                // Each pass adds 16 ms and then sleeps 4 ms, so one real second moves the looper
                // clock forward by about four seconds.
                ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
                try {
                    Thread.sleep(4);
                } catch (InterruptedException e) {
                    // An interrupt also ends the ticker, so join never hangs on it.
                    return;
                }
            }
        });
        ticker.start();
        try {
            return body.call();
        } finally {
            // The finally block stops and joins the ticker even when the body throws, so no clock
            // movement carries over into the next test.
            done.set(true);
            ticker.join();
        }
    }

    /** the view under v showing text; lays the groups out first (a popup's or dialog's content is not laid out here) */
    private static View withText(View v, String text) {
        // Matches the full text exactly and returns the first hit in depth-first order.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // 720 by 1280 px is the configured 360dp by 640dp screen at xhdpi's factor of 2. The
            // width is exact and the height is at most the screen height.
            g.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            // Laying out at the measured height gives the children real bounds, so a later click
            // lands on them.
            g.layout(0, 0, 720, g.getMeasuredHeight());
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** taps the entry of the bottom menu that shows last */
    private static void choose(String entry) {
        // Assumes the entries sit in the most recent PopupWindow. Passing entry as the assertion
        // message names the missing entry when the test fails.
        View content = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        View item = withText(content, entry);
        assertNotNull(entry, item);
        AppDriver.click(item);
    }

    /** the backend's last row of the table whose field holds value, or null */
    private static JSONObject find(String table, String field, String value) {
        try {
            JSONArray rows = AppDriver.table(table);
            // Walks backwards so the most recently added matching row wins. If several tests reuse
            // a value, the newest row is the one returned.
            for (int i = rows.length() - 1; i >= 0; i--) {
                if (value.equals(rows.getJSONObject(i).optString(field))) {
                    return rows.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            // Any read or parse error counts as "no row", so polling callers simply try again.
            return null;
        }
        return null;
    }

    private static boolean has(String table, String field, String value) {
        return find(table, field, value) != null;
    }

    @Test
    public void nearbyFeedShowsTextPhotoVoiceAndVideoPostsPagesAndRefreshes() throws Exception {
        // The nanoTime tag makes every post's text unique, so rows left behind by earlier runs
        // can't satisfy these checks.
        String tag = "t" + System.nanoTime();
        // a page holds 20 posts; the oldest of these comes with the next page (the cursor is a time to the second)
        String oldest = publish(HOST, "0", "最早 " + tag);
        // 1 + 16 + 4 = 21 posts, one more than a page of 20, so the oldest falls past the first
        // page. The wait of more than a second gives it a timestamp second of its own, apart from
        // the posts published after it.
        AppDriver.idle(1100);
        for (int i = 0; i < 16; i++) {
            publish(HOST, "0", "填充 " + tag + " " + i);
        }
        String text = publish(HOST, "0", "文字 " + tag);
        String voice = publish(HOST, "1", "/voice/" + tag + ".spx");
        String photo = publish(HOST, "3", "照片 " + tag, "https://b.example/head/100200.png");
        String video = publish(HOST, "5", "视频 " + tag, "https://b.example/head/100200_0_640_360_hailiao600.png", "https://video.example/v/" + tag + ".mp4");
        Activity main = AppDriver.login(USER, ActivityMain.TAB_BROADCAST);
        // Waits for the video row because it was published last and so arrives last, at the top of
        // the feed.
        assertTrue(AppDriver.waitFor(15000, () -> row(main, video) != null));
        assertTrue(shown(row(main, video)).contains("视频 " + tag));
        assertNotNull(row(main, video).findViewById(R.id.videoPhoto));
        assertTrue(shown(row(main, photo)).contains("照片 " + tag));
        assertNotNull(row(main, photo).findViewById(R.id.ivPhoto1));
        assertEquals(View.VISIBLE, row(main, voice).findViewById(R.id.soundSeekBar).getVisibility());
        assertTrue(shown(row(main, text)).contains("文字 " + tag));
        // The oldest post is not on the first page.
        assertTrue(row(main, oldest) == null);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Each poll scrolls 3000 px further, which drives the load of further pages until the
        // oldest post's row can be bound.
        assertTrue(AppDriver.waitFor(15000, () -> {
            list.scrollBy(0, 3000);
            return row(main, oldest) != null;
        }));
        // a pull to refresh brings a post published meanwhile
        String later = publish(HOST, "0", "新的 " + tag);
        // Scrolls back to the top and lets the list settle before the pull begins.
        list.scrollToPosition(0);
        AppDriver.idle(300);
        View refresh = main.findViewById(R.id.refreshLayout);
        long t = android.os.SystemClock.uptimeMillis();
        // The finger drags from y 20 to y 600, 580 px in all. The last two points are equal, so
        // the UP event comes where the finger stopped.
        float[] ys = {20, 80, 200, 400, 600, 600};
        for (int i = 0; i < ys.length; i++) {
            // Index 0 gives DOWN, index 5 gives UP, and indices 1 to 4 give MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time t, and events are 20 ms apart, as one continuous
            // gesture would be.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
        assertTrue(AppDriver.waitFor(15000, () -> row(main, later) != null));
        // After the refresh the newest post heads the adapter's list.
        assertEquals(later, adapter(main).getBroadcastInfos().get(0).getAid());
    }

    @Test
    public void praiseTreadAndTipAPost() throws Exception {
        String tag = "p" + System.nanoTime();
        String a = publish(HOST, "0", "赞我 " + tag);
        String b = publish(HOST, "0", "踩我 " + tag);
        Activity main = AppDriver.login(USER, ActivityMain.TAB_BROADCAST);
        assertTrue(AppDriver.waitFor(15000, () -> row(main, a) != null));
        AppDriver.click(row(main, a).findViewById(R.id.layoutPraise));
        // The pressed icon is checked right after the tap, before any backend reply, so the row
        // must update locally.
        assertEquals(R.drawable.ic_praise_pressed, shadowOf(((ImageView) row(main, a).findViewById(R.id.ivPraise)).getDrawable()).getCreatedFromResId());
        AppDriver.idle(600);
        AppDriver.click(row(main, b).findViewById(R.id.layoutTread));
        assertEquals(R.drawable.ic_tread_pressed, shadowOf(((ImageView) row(main, b).findViewById(R.id.ivTread)).getDrawable()).getCreatedFromResId());
        // Both votes must reach the backend before their types are compared.
        assertTrue(AppDriver.waitFor(10000, () -> find("praises", "aid", a) != null && find("praises", "aid", b) != null));
        // As these assertions show, the backend records a praise as type "1" and a tread as type
        // "0".
        assertEquals("1", find("praises", "aid", a).optString("type"));
        assertEquals("0", find("praises", "aid", b).optString("type"));
        // tipping: the gift dialog opens; with no shells the gift is refused before anything is sent
        AppDriver.idle(600);
        AppDriver.click(row(main, a).findViewById(R.id.layoutTip));
        // The gift dialog fills its grid asynchronously, so the wait lasts until the grid's
        // adapter has at least one gift.
        assertTrue(AppDriver.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.giftGrid) != null
                && ((android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(R.id.giftGrid)).getAdapter().getCount() > 0));
        android.widget.GridView grid = (android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(R.id.giftGrid);
        // A dialog's content is not laid out in this environment, and a GridView creates its child
        // views only during layout, so measure and layout come before getChildAt.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 720, grid.getMeasuredHeight());
        AppDriver.click(grid.getChildAt(0));
        assertTrue(AppDriver.waitFor(5000, () -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足") != null));
        // No tips row exists for the post.
        assertTrue(!has("tips", "aid", a));
        // a post takes one vote: treading a praised post opens its detail instead
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.idle(600);
        AppDriver.click(row(main, a).findViewById(R.id.layoutTread));
        assertNotNull(AppDriver.nextOf(BroadcastDetailActivity.class, 10000));
        // The refused tread leaves the earlier praise in place.
        assertEquals("1", find("praises", "aid", a).optString("type"));
    }

    @Test
    public void detailShowsCommentsAndTakesTextAndVoiceComments() throws Exception {
        String tag = "c" + System.nanoTime();
        String aid = publish(HOST, "3", "详情 " + tag, "https://b.example/head/100200.png");
        Activity detail = detail(aid);
        assertTrue(AppDriver.waitFor(10000, () -> shown(detail.getWindow().getDecorView()).contains("详情 " + tag)));
        AppDriver.type(detail, R.id.remind_edit, "评论 " + tag);
        AppDriver.idle(600);
        // Sends the typed comment.
        AppDriver.click(detail, R.id.faceok);
        // the new comment heads the list (bound here as the list binds its first row)
        RecyclerView.Adapter<RecyclerView.ViewHolder> comments = ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter();
        assertTrue(AppDriver.waitFor(10000, () -> comments.getItemCount() > 0));
        // Uses position 0's view type so that the fresh holder gets the same layout as the first
        // row.
        RecyclerView.ViewHolder first = comments.createViewHolder((ViewGroup) detail.findViewById(R.id.recyclerView), comments.getItemViewType(0));
        comments.bindViewHolder(first, 0);
        assertTrue(shown(first.itemView).contains("评论 " + tag));
        assertTrue(has("comments", "content", "评论 " + tag));
        // a voice comment: held for three seconds, recorded through Speex, uploaded, then posted
        holdRecord(detail, 3500, MotionEvent.ACTION_UP);
        assertTrue(AppDriver.waitFor(15000, () -> {
            JSONObject c = find("comments", "aid", aid);
            // Contenttype "1" is a voice comment. A duration of at least 2 allows for rounding in
            // the recorded length, and a non-empty content means the upload produced a reference.
            return c != null && "1".equals(c.optString("contenttype")) && Integer.parseInt(c.optString("duration")) >= 2
                    && !c.optString("content").isEmpty();
        }));
        // a photo comment is for members only: the user is offered the membership instead
        AppDriver.idle(600);
        AppDriver.click(detail, R.id.remind_image);
        AppDriver.idle(600);
        AppDriver.click(detail, R.id.image_camera);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "会员特权"));
    }

    /** opens the detail's voice panel and holds its record button for heldMs, ending the gesture with endAction */
    private static void holdRecord(Activity detail, long heldMs, int endAction) {
        // Opens the voice panel first, because the record button belongs to that panel.
        AppDriver.idle(600);
        AppDriver.click(detail, R.id.remind_sound);
        View record = detail.findViewById(R.id.btnSoundRecord);
        long t = android.os.SystemClock.uptimeMillis();
        // The gesture starts and ends at (10, 10) inside the button.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppDriver.idle(heldMs);
        // The end event shares the down time t, and its event time is the current uptime, so the
        // gesture lasts as long as the idle moved the clock.
        record.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), endAction, 10, 10, 0));
    }

    @Test
    public void voiceCommentTakenAwayByTheParentIsDroppedAndTheBoxTypesAgain() throws Exception {
        String tag = "v" + System.nanoTime();
        String aid = publish(HOST, "3", "取消 " + tag, "https://b.example/head/100200.png");
        Activity detail = detail(aid);
        // a parent takes the gesture: the view gets a cancel, not an up
        holdRecord(detail, 2500, MotionEvent.ACTION_CANCEL);
        // Gives any delayed recording or upload work 3 s to run before the test checks that
        // nothing was posted.
        AppDriver.idle(3000);
        // The text box is usable again after the cancelled recording.
        assertTrue(detail.findViewById(R.id.remind_edit).isEnabled());
        assertTrue(!has("comments", "aid", aid));
        // A text comment still goes through after the cancelled voice one.
        AppDriver.type(detail, R.id.remind_edit, "评论 " + tag);
        AppDriver.idle(600);
        AppDriver.click(detail, R.id.faceok);
        assertTrue(AppDriver.waitFor(10000, () -> has("comments", "content", "评论 " + tag)));
    }

    @Test
    public void ownPostIsDeletedAndAnotherIsReported() throws Exception {
        String tag = "d" + System.nanoTime();
        // Here USER publishes the other post and HOST publishes its own, and the test logs in as
        // HOST, so the menu treats the two posts differently.
        String other = publish(USER, "0", "别人的 " + tag);
        String mine = publish(HOST, "0", "我的 " + tag);
        Activity main = AppDriver.login(HOST, ActivityMain.TAB_BROADCAST);
        assertTrue(AppDriver.waitFor(15000, () -> row(main, mine) != null));
        AppDriver.click(row(main, mine).findViewById(R.id.layoutMore));
        choose("删除");
        // Confirms the delete in the dialog that follows the menu choice.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue(AppDriver.waitFor(10000, () -> row(main, mine) == null));
        // The post's row is gone from the backend's appeals table as well as from the feed.
        assertTrue(!has("appeals", "aid", mine));
        AppDriver.idle(600);
        AppDriver.click(row(main, other).findViewById(R.id.layoutMore));
        // The report entry opens a second menu of reasons, which the next choose picks from.
        choose("举报");
        choose("色情暴力");
        // A post report stores the post's aid in the reports table's id field.
        assertTrue(AppDriver.waitFor(10000, () -> has("reports", "id", other)));
    }

    @Test
    public void aCommentIsRepliedToAndReported() throws Exception {
        String tag = "y" + System.nanoTime();
        String aid = publish(HOST, "0", "被评论 " + tag);
        // Adds a comment by HOST on HOST's own post straight through the API; the reply's cid is
        // needed to match the report and the reply below.
        String cid = AppDriver.api("/cihimobile/appeal1_5_7/addcomment/", HOST, new JSONObject().put("dest", HOST).put("tid", aid)
                .put("type", "0").put("contenttype", "0").put("content", "楼主 " + tag).put("duration", "").put("url", ""))
                .getString("cid");
        Activity detail = detail(aid);
        RecyclerView.Adapter<RecyclerView.ViewHolder> comments = ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter();
        assertTrue(AppDriver.waitFor(10000, () -> comments.getItemCount() > 0));
        // the comment's row as the list binds it, in a parent that takes the long press's context menu
        RecyclerView.ViewHolder holder = comments.createViewHolder((ViewGroup) detail.findViewById(R.id.recyclerView), comments.getItemViewType(0));
        comments.bindViewHolder(holder, 0);
        View first = holder.itemView;
        new android.widget.FrameLayout(detail).addView(first);
        // a long press offers 举报, whose reason reaches the backend as a comment report
        first.performLongClick();
        choose("举报");
        choose("欺诈广告");
        assertTrue(AppDriver.waitFor(10000, () -> has("reports", "id", cid)));
        // Type "1" marks a report of a comment, and the reason chosen above is stored as "2".
        assertEquals("1", find("reports", "id", cid).optString("type"));
        assertEquals("2", find("reports", "id", cid).optString("reason"));
        // a tap on the comment makes the next one a reply to its author
        AppDriver.idle(600);
        AppDriver.click(first.findViewById(R.id.tvContent));
        // Tapping the comment sets the box's hint to "回复:" followed by the author's username,
        // which is taken from the backend.
        assertEquals("回复:" + AppDriver.user(HOST).optString("username"), ((TextView) detail.findViewById(R.id.remind_edit)).getHint().toString());
        AppDriver.type(detail, R.id.remind_edit, "回复 " + tag);
        AppDriver.idle(600);
        AppDriver.click(detail, R.id.faceok);
        assertTrue(AppDriver.waitFor(10000, () -> has("comments", "content", "回复 " + tag)));
        JSONObject reply = find("comments", "content", "回复 " + tag);
        // The reply is stored with type "1", with its author's hino as targethino and the replied
        // comment's cid as tid.
        assertEquals("1", reply.optString("type"));
        assertEquals(HOST, reply.optString("targethino"));
        assertEquals(cid, reply.optString("tid"));
    }

    /** A picture comment opens full screen; a sticker comment shown next in the same recycled row opens nothing. */
    @Test
    public void aPictureCommentOpensFullScreenAndAStickerDoesNot() throws Exception {
        String aid = publish(HOST, "0", "图评 " + System.nanoTime());
        // Adds one comment of contenttype "3" and one of "2" with the same picture URL, so only
        // the type can decide whether a tap opens anything.
        for (String contenttype : new String[] {"3", "2"}) {
            AppDriver.api("/cihimobile/appeal1_5_7/addcomment/", HOST, new JSONObject().put("dest", HOST).put("tid", aid).put("type", "0")
                    .put("contenttype", contenttype).put("content", "").put("duration", "").put("url", "https://b.example/head/100200.png"));
        }
        Activity detail = detail(aid);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> comments = list.getAdapter();
        assertTrue(AppDriver.waitFor(10000, () -> comments.getItemCount() > 1));
        // A single holder serves both cases, so the second bind reuses whatever the first bind
        // left in the row, as a recycled row would.
        RecyclerView.ViewHolder holder = comments.createViewHolder(list, comments.getItemViewType(0));
        for (String contenttype : new String[] {"2", "3"}) {
            // Binds positions in turn until the bound CommentInfo has the wanted type. The comment
            // rows carry their data under the tag_data key.
            for (int i = 0; i < comments.getItemCount(); i++) {
                comments.bindViewHolder(holder, i);
                if (contenttype.equals(((CommentInfo) holder.itemView.getTag(R.id.tag_data)).getContenttype())) {
                    break;
                }
            }
            AppDriver.idle(600);
            AppDriver.click(holder.itemView.findViewById(R.id.broadcastimg));
            if ("2".equals(contenttype)) {
                // The picture comment, contenttype "2", opens the image pager.
                assertNotNull(AppDriver.nextOf(ImagePagerActivity.class, 5000));
            } else {
                // For the sticker comment, no activity may start within 2 s.
                assertNull(AppDriver.next(2000));
            }
        }
    }

    @Test
    public void photosAndVideosOpenFullScreen() throws Exception {
        String tag = "f" + System.nanoTime();
        String photo = publish(HOST, "3", "大图 " + tag, "https://b.example/head/100200.png");
        String video = publish(HOST, "5", "视频 " + tag, "https://b.example/head/100200_0_640_360_hailiao600.png", "https://video.example/v/" + tag + ".mp4");
        Activity main = AppDriver.login(USER, ActivityMain.TAB_BROADCAST);
        assertTrue(AppDriver.waitFor(15000, () -> row(main, photo) != null));
        AppDriver.click(row(main, photo).findViewById(R.id.ivPhoto1));
        // A photo opens in a dialog on the feed screen rather than in a new activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.idle(600);
        AppDriver.click(row(main, video).findViewById(R.id.videoPhoto));
        Activity full = AppDriver.nextOf(BroadcastVideoDetailsActivity.class, 10000);
        assertNotNull(full);
        // The video screen receives the post's video URL in its video_url extra.
        assertTrue(full.getIntent().getStringExtra("video_url").endsWith(tag + ".mp4"));
    }

    @Test
    public void usersPostsAndTheirTippers() throws Exception {
        String tag = "h" + System.nanoTime();
        String aid = publish(HOST, "0", "历史 " + tag);
        AppDriver.login(USER, ActivityMain.TAB_BROADCAST);
        // The history screen gets the user's hino in its data extra. It runs under the ticking
        // clock because its pull-to-refresh header must finish scrolling before the list shows.
        launchTicking(new Intent(AppDriver.app(), HistoryBroadcastActivity.class).putExtra("data", HOST), 15000,
                a -> shown(a.getWindow().getDecorView()).contains("历史 " + tag));
        Activity tips = AppDriver.launch(new Intent(AppDriver.app(), TipListActivity.class).putExtra("aid", aid));
        AppDriver.idle(2000);
        // No one has tipped the new post, so the list of tippers is empty.
        assertEquals(0, ((RecyclerView) tips.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void peopleNearbyFilterBySexAndAreCached() throws Exception {
        // a user who looked last from latitude 22.55, longitude 114.07 (location-x, location-y as the app sends them)
        String placed = AppDriver.newUser("附近的人");
        // This call records the new user's location as the app would when it browses nearby
        // people.
        AppDriver.api("/mobile/nearby1_5_9/view/", placed, new JSONObject().put("location-x", "22.55").put("location-y", "114.07")
                .put("type", "0").put("page", "1"));
        Activity main = AppDriver.login(USER, ActivityMain.TAB_BROADCAST);
        AppDriver.click(main, R.id.nearLayout);
        Activity near = AppDriver.nextOf(NearPersonActivity.class, 10000);
        RecyclerView list = (RecyclerView) near.findViewById(R.id.recyclerView);
        // More than one item, because the list's header is counted as an item too, as the +1 below
        // shows.
        assertTrue(AppDriver.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1));
        // the first page, kept in the DB, gives that user's distance from here (22.54, 114.06): about 1.5 km
        String metres = null;
        // When the placed user appears more than once among the cached rows, the last match wins.
        // If it is missing, metres stays null and parseLong fails.
        for (java.util.Map<String, Object> p : new DatabaseUtil().getNearPerson()) {
            metres = placed.equals(p.get("hino")) ? (String) p.get("distance") : metres;
        }
        // 0.01 degrees of latitude is about 1112 m, and 0.01 degrees of longitude at this latitude
        // is about 1027 m, which gives roughly 1510 m. The assertion pins the app's exact result.
        assertEquals(1509, Long.parseLong(metres));
        android.widget.RadioGroup sexes = (android.widget.RadioGroup) near.findViewById(R.id.radioGroup);
        // the three filters (men, everyone, women; which button is which follows the group's generated ids) show the
        // backend's other users of that sex, a page of 20, below the list's header
        int[] count = new int[3];
        JSONArray users = AppDriver.table("users");
        for (int i = 0; i < users.length(); i++) {
            String sex = users.getJSONObject(i).optString("sex");
            if (!USER.equals(users.getJSONObject(i).optString("hino"))) {
                count[1]++;
                count[0] += "男".equals(sex) ? 1 : 0;
                count[2] += "女".equals(sex) ? 1 : 0;
            }
        }
        java.util.Set<Integer> expected = new java.util.TreeSet<Integer>();
        java.util.Set<Integer> seen = new java.util.TreeSet<Integer>();
        for (int i = 0; i < 3; i++) {
            // Each filter shows at most one page of 20 plus the header. For example, 35 other
            // women give 21 items and 7 men give 8. Comparing sets makes the button order
            // irrelevant.
            expected.add(Math.min(count[i], 20) + 1);
            AppDriver.click(sexes.getChildAt(i));
            AppDriver.idle(1500);
            seen.add(list.getAdapter().getItemCount());
        }
        assertEquals(expected, seen);
        // the first page stays in the DB and shows at once next time
        DatabaseUtil db = new DatabaseUtil();
        // The cache is opened for the emptiness check and closed again afterwards.
        db.open();
        assertTrue(!db.isNearPersonEmpty());
        db.close();
    }

    @Test
    public void followedUsersPostsOpenFromTheFeedHeader() throws Exception {
        String tag = "a" + System.nanoTime();
        boolean[] followed = {false};
        // Type "0" on the roster call is the follow that makes HOST a followed user of USER.
        CihiVolleyUtil.doPost("https://api.example/cihimobile/roster1_5_7/modify/" + USER,
                new JSONObject().put("dest", HOST).put("type", "0"), new JSONRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        followed[0] = true;
                    }
                });
        assertTrue(AppDriver.waitFor(10000, () -> followed[0]));
        publish(HOST, "0", "关注的人 " + tag);
        Activity main = AppDriver.login(USER, ActivityMain.TAB_BROADCAST);
        View header = main.findViewById(R.id.headerLayout);
        // Waits for the feed's header, which this test expects to appear once a followed user has
        // a post.
        assertTrue(AppDriver.waitFor(15000, () -> header.getVisibility() == View.VISIBLE));
        AppDriver.click(header);
        Intent[] started = new Intent[1];
        // Captures the started intent inside the polling lambda, because getNextStartedActivity
        // removes the intent it returns.
        assertTrue(AppDriver.waitFor(5000, () -> (started[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null));
        assertEquals(FriendsBroadcastActivity.class.getName(), started[0].getComponent().getClassName());
        // Robolectric records the started intent without running the screen, so the test launches
        // that same intent itself.
        launchTicking(started[0], 15000, a -> shown(a.getWindow().getDecorView()).contains("关注的人 " + tag));
    }

    @Test
    public void followedUsersPostsStayWhenNoOlderPageComes() throws Exception {
        String tag = "p" + System.nanoTime();
        String poster = AppDriver.newUser("关注页");
        String me = AppDriver.newUser("关注者");
        // Fresh users for both sides, so the followed feed holds exactly the 20 posts published
        // below.
        AppDriver.api("/cihimobile/roster1_5_7/modify/", me, new JSONObject().put("dest", poster).put("type", "0"));
        // exactly one full page (20): scrolling past it asks for an older page, which is empty
        for (int i = 0; i < 20; i++) {
            publish(poster, "0", "整页 " + tag + " " + i);
        }
        AppDriver.login(me, ActivityMain.TAB_BROADCAST);
        Activity friends = launchTicking(new Intent(AppDriver.app(), FriendsBroadcastActivity.class), 15000,
                a -> a.findViewById(R.id.recyclerView) != null && adapter(a) != null && adapter(a).getBroadcastInfos().size() == 20);
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.recyclerView);
        com.cynorio.ui.widget.RecyclerViewLoadMoreLayout more = (com.cynorio.ui.widget.RecyclerViewLoadMoreLayout) friends.findViewById(R.id.recyclerViewLoadMoreLayout);
        // Keeps scrolling under the ticking clock until the load-more layout reports no more
        // pages. An emptied list also ends the wait, and the size check after it then fails.
        assertTrue(ticking(() -> AppDriver.waitFor(15000, () -> {
            list.scrollBy(0, 3000);
            return !more.isHasMore() || adapter(friends).getBroadcastInfos().isEmpty();
        })));
        assertEquals(20, adapter(friends).getBroadcastInfos().size());
    }

    /** the preview screen as the recorder opens it once photos are chosen in the gallery */
    private static Activity preview(Activity recorder, String photo) throws Exception {
        // Clears the shared selection first, so photos chosen in an earlier step or test are not
        // sent along.
        ImageSelectUrl.getInstance().clear();
        ImageSelectUrl.getInstance().addSelectUrl(photo);
        // Posting the event on the default bus is what makes the preview screen open, as the
        // nextOf check confirms.
        EventBus.getDefault().post(new SelectImageEvent());
        Activity pre = AppDriver.nextOf(ReleasePreviewActivity.class, 10000);
        assertNotNull(pre);
        return pre;
    }

    /** a video in the app's cache, holding "视频内容 <tag>", and the first frame the decoder gives for it */
    private static File video(String tag) throws Exception {
        File video = new File(AppDriver.app().getCacheDir(), tag + ".mp4");
        // The file holds only these text bytes, and the video test compares the uploaded copy
        // against them.
        java.nio.file.Files.write(video.toPath(), ("视频内容 " + tag).getBytes("UTF-8"));
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(64, 36, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xffcc6633);
        // Registers this bitmap as the frame that Robolectric's retriever returns for this path at
        // time 0.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);
        return video;
    }

    /** a small picture in the app's cache, as the gallery hands it */
    private static File png(String name) throws Exception {
        File photo = new File(AppDriver.app().getCacheDir(), name + ".png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        // Try-with-resources closes the stream before the path is returned. PNG ignores the
        // quality value of 100.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** the feed's post holding the text, sent or not; null while the feed does not hold it */
    private static BroadcastInfo post(Activity main, String content) {
        // Matches on the post's text, so it also finds local posts that never reached the backend
        // and have no server row.
        for (BroadcastInfo info : adapter(main).getBroadcastInfos()) {
            if (content.equals(info.getAppealcontent())) {
                return info;
            }
        }
        return null;
    }

    /** sends a post of the text with the media file through the preview screen the recorder opens */
    private static void send(Activity recorder, String media, String content) throws Exception {
        Activity pre = preview(recorder, media);
        AppDriver.type(pre, R.id.edit, content);
        AppDriver.idle(1100);
        // Taps the top bar's right button, which sends the post.
        AppDriver.click(pre, R.id.topBarRight);
    }

    @Test
    public void photoPostIsUploadedAndSentWithTwoMinuteRuleAndDraft() throws Exception {
        String tag = "r" + System.nanoTime();
        File photo = png(tag);
        // a fresh account: the two-minute rule keeps the last post's time in the preferences
        Activity main = AppDriver.login(AppDriver.newUser("发布者"), ActivityMain.TAB_BROADCAST);
        AppDriver.click(main, R.id.addBroadcast);
        Activity recorder = AppDriver.nextOf(VideoRecordActivity.class, 10000);
        assertNotNull(recorder);
        Activity pre = preview(recorder, photo.getPath());
        AppDriver.type(pre, R.id.edit, "发布的照片 " + tag);
        AppDriver.idle(1100);
        AppDriver.click(pre, R.id.topBarRight);
        // the photo goes up through the upload stand-in, then the post to the backend
        assertTrue(AppDriver.waitFor(20000, () -> {
            try {
                JSONArray rows = AppDriver.table("appeals");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject a = rows.getJSONObject(i);
                    if (("发布的照片 " + tag).equals(a.optString("appealcontent"))) {
                        // The photo post is stored as type "3" with exactly one uploaded URL.
                        return "3".equals(a.optString("type")) && a.getJSONArray("urls").length() == 1;
                    }
                }
                // Returning false on a missing row or a read error keeps the poll going until the
                // 20 s limit.
                return false;
            } catch (Exception e) {
                return false;
            }
        }));
        // The sent post shows in the sender's own feed.
        assertTrue(AppDriver.waitFor(10000, () -> shown(main.findViewById(R.id.recyclerView)).contains("发布的照片 " + tag)));
        // a second post within two minutes is refused
        AppDriver.idle(1100);
        Activity again = preview(recorder, photo.getPath());
        AppDriver.type(again, R.id.edit, "第二条照片 " + tag);
        AppDriver.click(again, R.id.topBarRight);
        // The refusal is a toast, checked by its opening text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("你发布过于频繁"));
        // leaving saves a draft, which the next preview shows again
        again.onBackPressed();
        choose("保存");
        Activity third = preview(recorder, photo.getPath());
        // The next preview refills the text box from the saved draft.
        assertEquals("第二条照片 " + tag, ((TextView) third.findViewById(R.id.edit)).getText().toString());
    }

    @Test
    public void unsentPostIsDeletedLocallyOrSentAgain() throws Exception {
        String tag = "u" + System.nanoTime();
        String photo = png(tag).getPath();
        String me = AppDriver.newUser("重发者");
        Activity main = AppDriver.login(me, ActivityMain.TAB_BROADCAST);
        AppDriver.click(main, R.id.addBroadcast);
        Activity recorder = AppDriver.nextOf(VideoRecordActivity.class, 10000);
        String dropped = "删掉的 " + tag;
        String resent = "重发的 " + tag;
        // the upload service is down: nothing listens where the uploads go
        System.setProperty("stub.server", AppDriver.BACKEND + ":1");
        try {
            send(recorder, photo, dropped);
            // A send state of "2" marks a post whose upload failed, and such a row shows the
            // resend control.
            assertTrue(AppDriver.waitFor(20000, () -> post(main, dropped) != null && "2".equals(post(main, dropped).getSendState())));
            assertEquals(View.VISIBLE, row(main, post(main, dropped).getAid()).findViewById(R.id.tvResend).getVisibility());
            // an unsent post is deleted here only: no request goes to the backend
            AppDriver.click(row(main, post(main, dropped).getAid()).findViewById(R.id.layoutMore));
            choose("删除");
            AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
            assertTrue(AppDriver.waitFor(5000, () -> post(main, dropped) == null));
            // The server log sits next to the hosts file named by the jdk.net.hosts.file property,
            // and it must hold no delete request for this user.
            File log = new File(new File(System.getProperty("jdk.net.hosts.file")).getParentFile(), "server.log");
            assertTrue(!new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8").contains("/delete/" + me));
            // it was never published, so the two-minute rule lets the next post go at once; it fails too
            send(recorder, photo, resent);
            assertTrue(AppDriver.waitFor(20000, () -> post(main, resent) != null && "2".equals(post(main, resent).getSendState())));
        } finally {
            // Clearing the property in finally restores uploads even if an assertion above fails,
            // which the resend below relies on.
            System.clearProperty("stub.server");
        }
        // with the upload back, sending again publishes it
        AppDriver.idle(600);
        // Tapping resend on the failed row sends the same post again.
        AppDriver.click(row(main, post(main, resent).getAid()).findViewById(R.id.tvResend));
        assertTrue(AppDriver.waitFor(20000, () -> has("appeals", "appealcontent", resent)));
        JSONObject sent = find("appeals", "appealcontent", resent);
        assertEquals("3", sent.optString("type"));
        assertEquals(1, sent.getJSONArray("urls").length());
        assertTrue(!has("appeals", "appealcontent", dropped));
        // The local post takes the backend's aid, and its send state becomes "0".
        assertTrue(AppDriver.waitFor(5000, () -> sent.optString("aid").equals(post(main, resent).getAid()) && "0".equals(post(main, resent).getSendState())));
    }

    @Test
    public void videoPostUploadsItsVideoAndCover() throws Exception {
        String tag = "v" + System.nanoTime();
        File video = video(tag);
        // the decoder's view of the file: its length too
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        Activity main = AppDriver.login(AppDriver.newUser("拍视频"), ActivityMain.TAB_BROADCAST);
        AppDriver.click(main, R.id.addBroadcast);
        Activity recorder = AppDriver.nextOf(VideoRecordActivity.class, 10000);
        String content = "发布的视频 " + tag;
        send(recorder, video.getPath(), content);
        assertTrue(AppDriver.waitFor(20000, () -> has("appeals", "appealcontent", content)));
        JSONObject sent = find("appeals", "appealcontent", content);
        assertEquals("5", sent.optString("type"));
        // the cover and the video, as the upload service stored them
        JSONArray urls = sent.getJSONArray("urls");
        // Two URLs: the cover image first, stored as a .jpg, then the video itself.
        assertEquals(2, urls.length());
        assertTrue(urls.getString(0).endsWith(".jpg") && !AppDriver.backend(new java.net.URL(urls.getString(0)).getPath()).isEmpty());
        // The stored video holds exactly the bytes written by video(tag).
        assertEquals("视频内容 " + tag, AppDriver.backend(new java.net.URL(urls.getString(1)).getPath()));
        assertTrue(AppDriver.waitFor(5000, () -> post(main, content) != null && sent.optString("aid").equals(post(main, content).getAid())));
    }

    @Test
    public void videoDraftWhoseVideoWasDeletedIsDroppedOnOpening() throws Exception {
        String tag = "d" + System.nanoTime();
        File video = video(tag);
        Activity main = AppDriver.login(AppDriver.newUser("视频草稿"), ActivityMain.TAB_BROADCAST);
        AppDriver.click(main, R.id.addBroadcast);
        Activity pre = preview(AppDriver.nextOf(VideoRecordActivity.class, 10000), video.getPath());
        AppDriver.type(pre, R.id.edit, "视频草稿 " + tag);
        pre.onBackPressed();
        choose("保存");
        // the closed preview empties the selection; then the video is deleted from the phone, and the decoder can't open it
        ImageSelectUrl.getInstance().clear();
        assertTrue(video.delete());
        // From now on the retriever throws IllegalArgumentException when it is given this path, as
        // it would for a deleted file.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addException(
                org.robolectric.shadows.util.DataSource.toDataSource(video.getPath()), new IllegalArgumentException());
        // the recorder opens the draft straight away, which tells the user and drops it
        AppDriver.idle(600);
        AppDriver.click(main, R.id.addBroadcast);
        assertNotNull(AppDriver.nextOf(VideoRecordActivity.class, 10000));
        // Opening the recorder also reopens the saved draft's preview on its own.
        Activity draft = AppDriver.nextOf(ReleasePreviewActivity.class, 10000);
        assertNotNull(draft);
        // The draft screen finishes by itself once it finds the video unreadable.
        assertTrue(AppDriver.waitFor(5000, draft::isFinishing));
        assertEquals("广播已失效，请重新发布", ShadowToast.getTextOfLatestToast());
    }
}
