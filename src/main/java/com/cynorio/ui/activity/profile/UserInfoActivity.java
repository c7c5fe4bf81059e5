/*
 * Shows the signed-in user's profile or another user's profile, looked up by the "HiNum" intent
 * extra. onCreate lays out the screen and posts the profile request. On success the JSON goes to
 * UserinfoForHttp and the photo request follows, so photos are fetched only after a profile answer
 * without a "status". The parsed profile comes back as an Event.USERINFO message that showData
 * renders, and the photo answer feeds setPhotos, which builds the page list and the vertical
 * pager. Touch listeners on the pager and the bottom panel share isTop and one animator to slide
 * the panel up over the photos and back down.
 */
package com.cynorio.ui.activity.profile;

import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.cynorio.R;
import com.cynorio.event.Event;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.userinfo.UserInfo;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.activity.chat.video.ProgressTarget;
import com.cynorio.ui.activity.chat.video.VideoListGlideModule;
import com.cynorio.ui.activity.chat.video.VideoLoadMvpView;
import com.cynorio.ui.activity.chat.video.VideoLoadTarget;
import com.cynorio.ui.activity.chat.video.VideoProgressTarget;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.VerticalIndicatorViewPager;
import com.cynorio.ui.widget.viewpagerindicator.indicator.FixedIndicatorView;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.waynell.videolist.widget.TextureVideoView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.kaelaela.verticalviewpager.VerticalViewPager;
import me.kaelaela.verticalviewpager.transforms.DefaultTransformer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    private VerticalViewPager viewPager;
    private VerticalIndicatorViewPager verticalIndicatorViewPager;
    private ScrollView scrollView;
    private View bottom;
    /**
     * Distance in pixels the bottom panel moves when slid up. It is set once after the first
     * layout pass and used as the animator's end value.
     */
    private int scrollOver;
    /**
     * Y of the last ACTION_DOWN on the pager and on the bottom panel; each MOVE compares against
     * it to find the drag direction.
     */
    private float touchY, bottomTouchY;
    /**
     * Animates bottom's translationY from 0 to scrollOver, and stays null until the delayed
     * measurement runs.
     */
    private ObjectAnimator animator;
    /**
     * inited makes the measurement run once. isTop records whether the panel is slid up, so start
     * and reverse each fire once per change of direction and both touch listeners stay in step.
     */
    private boolean inited, isTop;

    private ImageView sexIV, vipIcon, bozhuIcon;
    private TextView nameTV, ageTV, constellationTV, signatureTV, areaTV, hobbyTV, hinoTV, careerTV;

    /**
     * User id from the intent; showData replaces it with the server's "hino" value.
     */
    private String hino = "";
    private boolean isSelf = false;
    /**
     * Profile data, first the cached copy read in onResume and then the bundle from the USERINFO
     * message.
     */
    private Bundle userBundle = null;
    /**
     * Photo map keyed by photoid with the URL as value; setPhotos empties it and refills it from
     * the server list.
     */
    private Bundle mBundlePhotos;

    /**
     * Page order of the pager; index 0 is the live preview cover when livePhoto is set.
     */
    private List<String> photoUrls;
    private boolean male;
    private String livePhoto, liveUrl;
    private CircularProgressBar progressBar;
    /**
     * Set only when the video page is built, so onResume can resume playback.
     */
    private TextureVideoView videoView ;

    private HttpPostCallback getUserInfoCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String result) {
            super.resultSuccess(result);
            // The handler is set just before the profile is handed over for parsing, so the result
            // message comes back to this activity. handlerPacketMsg clears it again on message 523.
            try {
                // A non-empty "status" means the server refused the lookup. Its "msg" is shown and
                // nothing else runs, so photos are never requested.
                JSONObject jsonObj = new JSONObject(result);
                if (!StringUtil.isEmpty(jsonObj.optString("status"))) {
                    ToastUtil.showToast(UserInfoActivity.this, jsonObj.optString("msg"),
                            Toast.LENGTH_SHORT);
                } else {
                    UserInfo.setHandler(UserInfoActivity.this.getHandler());
                    UserinfoForHttp.getInstance().getUserInfo(jsonObj.toString());
                    // Chained here so the photo request only follows a usable profile answer.
                    requestPhotos();

                }
            } catch (JSONException ez) {
                ez.printStackTrace();
            }
        }

        @Override
        public void resultFailure() {
            super.resultFailure();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newuserinfo);

        hino = getIntent().getStringExtra("HiNum");
        // TextUtils.equals treats two nulls as equal, so a missing extra counts as self only if
        // the stored user name is also null.
        isSelf = TextUtils.equals(hino, Api.getInstance().getUserName());

        // Layout comes first, since the request callbacks write into the views found there.
        setupLayout();
        initRequestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, so returning from another screen picks up cached changes; the
        // server answer later replaces userBundle.
        userBundle = DatabaseUtil.getUserInfo(hino);
        mBundlePhotos = isSelf ? DatabaseUtil.getMyPhotos() : DatabaseUtil.getPhotos(hino);
        // videoView stays null until the live preview page exists, so this only restarts a video
        // that was already set up.
        if (videoView != null){
            videoView.unMute();
            videoView.resume();
        }
    }

    private void setupLayout() {


        scrollView = findViewById(R.id.scrollView);
        viewPager = findViewById(R.id.verticalViewPager);

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Keeps a 43:65 width-to-height ratio, and multiplying before dividing keeps precision; a
        // width of 1080 gives 1080*65/43 = 1632.
        params.height = DisplayUtil.getWidth() * 65 / 43;
        viewPager.setLayoutParams(params);


        bottom = findViewById(R.id.bottom);
        progressBar = findViewById(R.id.video_progress);
        vipIcon = findViewById(R.id.vipIcon);
        bozhuIcon = findViewById(R.id.bozhuIcon);
        nameTV = findViewById(R.id.nameTV);
        sexIV = findViewById(R.id.sexIV);
        ageTV = findViewById(R.id.ageTV);
        hinoTV = findViewById(R.id.hinoTV);
        constellationTV = findViewById(R.id.constellationTV);
        signatureTV = findViewById(R.id.signature);
        areaTV = findViewById(R.id.areaTV);
        hobbyTV = findViewById(R.id.hobbyTV);
        careerTV = findViewById(R.id.careerTV);

        // Android calls an OnTouchListener only on an enabled view, so the panel ignores drags
        // until the animator below exists.
        bottom.setEnabled(false);
        // Measure the layout once it is drawn to know how far the bottom panel can slide
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!inited) {
                    // A negative result moves the panel up. With a 1920 px screen and content
                    // ending at 2400 px, scrollOver is -480 and the panel slides 480 px up;
                    // shorter content gives a positive value.
                    scrollOver = DisplayUtil.getHeight() - scrollView.getChildAt(0).getBottom();
                    animator = ObjectAnimator.ofFloat(bottom, "translationY", 0, scrollOver);
                    animator.setDuration(300);
                    bottom.setEnabled(true);
                    inited = true;
                }
            }
        }, 300);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch that lands on the ScrollView itself keeps it from
                // scrolling, so the panel moves only through the animator.
                return true;
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_none, R.anim.hold_to_bottom);
            }
        });

        bottom.setClickable(false);
        bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        bottomTouchY = event.getY();
                        // Stops the ScrollView from intercepting the rest of the gesture, so this
                        // listener keeps receiving MOVE events.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        scrollView.setEnabled(false);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // A negative offset is an upward drag: going down at y=500 and moving to
                        // 450 gives -50, which slides the panel up if it is still down. A zero
                        // offset also counts as upward.
                        float offsetY = event.getY() - bottomTouchY;
                        if (offsetY <= 0 && !isTop) {
                            animator.start();
                            isTop = true;
                        } else if (offsetY > 0 && isTop) {
                            animator.reverse();
                            isTop = false;
                        }
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        scrollView.setEnabled(false);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Hands touch control back to the ScrollView once the finger lifts.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        scrollView.setEnabled(true);
                        break;
                    }
                }
                // Returning true claims the whole gesture for the panel.
                return true;
            }
        });
    }

    private void initRequestData() {
        HashMap<String, String> m = new HashMap<>();
        m.put("dest", hino);

        // Posts the target id as "dest", and the answer goes to getUserInfoCallback.
        ApiByHTTP.getInstance().setRequestListener(getUserInfoCallback, "/cihimobile/userinfo1_5_9/view/", m, "POST", false);
    }

    private void requestPhotos() {
        HashMap<String, String> m = new HashMap<>();
        m.put("hino", hino);

        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                super.resultSuccess(result);
                try {
                    // A missing or empty "item" array yields an empty list, so setPhotos still
                    // runs and the pager holds only the live cover, if there is one. An item
                    // without "photoid" or "url" throws and drops the whole answer, which leaves
                    // the pager unbuilt.
                    JSONArray items = new JSONObject(result).optJSONArray("item");
                    ArrayList<Bundle> bundles = new ArrayList<>();
                    if (items != null && items.length() > 0) {
                        for (int k = 0; k < items.length(); k++) {
                            Bundle bundle = new Bundle();
                            JSONObject item = items.getJSONObject(k);
                            bundle.putString("photoid", item.getString("photoid"));
                            bundle.putString("url", item.getString("url"));
                            bundles.add(bundle);
                        }
                    }
                    setPhotos(bundles);
                } catch (JSONException ez) {
                    ez.printStackTrace();
                }
            }
        }, "/cihimobile/photo1_5_7/view/", m, "POST", false);
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        super.handlerPacketMsg(msg);
        Bundle data = msg.getData();
        if (msg.what == Event.USERINFO) {

            // Cleared so later profile parses are not delivered to this screen.
            UserInfo.setHandler(null);
            if (data != null) {

                // A "closed" value of "1" marks a closed account. A notice is shown and the screen
                // closes after 2000 ms instead of rendering the profile.
                if (data.getString("closed") != null && TextUtils.equals("1", data.getString("closed"))) {

                    ToastUtil.showToast(this, "该帐号已被封停！", Toast.LENGTH_SHORT);

                    new Handler().postDelayed(() -> {
                        finish();
                        overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
                    }, 2000);


                } else {

                    userBundle = data;
                    showData();

                }


            }
        }
    }

    private void showData() {

        if (userBundle == null){
            return;
        }

        // Replaces the id from the intent with the server's id, which hinoTV then shows.
        hino = userBundle.getString("hino");
        livePhoto = userBundle.getString("livepreviewphoto");
        liveUrl = userBundle.getString("livepreviewurl");

        // The user counts as VIP when "viptime" is set and DateUtil.compareTime returns false for
        // it; VIP also colors the name.
        boolean isVIP = (!StringUtil.isEmpty(userBundle.getString("viptime")))
                && !DateUtil.compareTime(userBundle.getString("viptime"));
        vipIcon.setVisibility(isVIP ? View.VISIBLE : View.GONE);
        nameTV.setTextColor(getResources().getColor(isVIP ? R.color.cihitheme : R.color.text_color));

        // Only a "livestatus" of exactly "1" shows the icon.
        boolean isBowen = !TextUtils.isEmpty(userBundle.getString("livestatus"))
                && userBundle.getString("livestatus").equals("1");
        bozhuIcon.setVisibility(isBowen ? View.VISIBLE : View.GONE);
        String name = userBundle.getString("username");
        if (!StringUtil.isEmpty(name)) {
            // Shows the remark name that RemarksUtil derives from the id and user name, keeping
            // emoji.
            FaceConvertUtil.setTextKeepEmoji(nameTV, RemarksUtil.getRemarkName(userBundle.getString("hino"), name));
        }
        // Any other value, including a missing one, selects the female icon.
        male = TextUtils.equals(userBundle.getString("sex"), "男");
        sexIV.setImageResource(male ? R.drawable.userinfo_male : R.drawable.userinfo_female);
        // Age and constellation are both skipped when the "age" key is absent, even if
        // "constellation" is present.
        if (userBundle.containsKey("age")) {
            if (!StringUtil.isEmpty(userBundle.getString("age"))) {
                ageTV.setText(userBundle.getString("age") + "岁");
            }
            if (!StringUtil.isEmpty(userBundle.getString("constellation"))) {
                constellationTV.setText(userBundle.getString("constellation"));
            }
        }
        hinoTV.setText(hino);
        // Here and below, an empty field leaves the view's current text as it is, and line breaks
        // become spaces.
        if (!StringUtil.isEmpty(userBundle.getString("signature"))) {

            FaceConvertUtil.setTextKeepEmoji(signatureTV, (userBundle.getString("signature").replaceAll("\n", " ")));

        }

        String career = userBundle.getString("career");
        if (!StringUtil.isEmpty(career)) {
            FaceConvertUtil.setTextKeepEmoji(careerTV, career.replaceAll("\n", " "));

        }

        // Builds "province city". With only a city the text starts with a space, as in " B", and
        // with neither the area text is cleared.
        StringBuffer area = new StringBuffer();
        String province = userBundle.getString("province");
        String city = userBundle.getString("city");
        if (!StringUtil.isEmpty(province)) {
            area.append(province);
        }
        if (!StringUtil.isEmpty(city)) {
            area.append(" ").append(city);
        }
        areaTV.setText(area);

        if (!StringUtil.isEmpty(userBundle.getString("hobby"))) {

            FaceConvertUtil.setTextKeepEmoji(hobbyTV, userBundle.getString("hobby"));

        }
    }

    private void setPhotos(List<Bundle> bundles){

        // Other users' photos may not have been loaded yet in onResume, so they are loaded from
        // the cache here.
        if (!isSelf && mBundlePhotos == null) {
            mBundlePhotos = (DatabaseUtil.getPhotos(hino));
        }
        // The server list replaces the cached map rather than merging into it.
        mBundlePhotos.clear();
        photoUrls = new ArrayList<>();
        if (bundles.size() > 0 || isSelf) {
            for (int k = 0; k < bundles.size(); k++) {
                if (isSelf) {
                    // For the signed-in user the list is also written into the own-photos store.
                    DatabaseUtil.getMyPhotos().putString(bundles.get(k).get("photoid").toString(),
                            bundles.get(k).get("url").toString());
                }

                mBundlePhotos.putString(bundles.get(k).get("photoid").toString(),
                        bundles.get(k).get("url").toString());

            }
            // Pages follow the order of the server list, one page per photoid.
            List<String> seenIds = new ArrayList<>();
            // A repeated photoid keeps its first position but the last URL, since putString
            // overwrote the earlier ones. Items (1,a),(2,b),(1,c) give pages c then b.
            for (Bundle photo : bundles) {
                String key = photo.get("photoid").toString();
                if (!seenIds.contains(key)) {
                    seenIds.add(key);
                    photoUrls.add(mBundlePhotos.get(key).toString());
                }
            }
        }
        if (!TextUtils.isEmpty(livePhoto)){
            // The live cover goes first, which shifts every photo page by one.
            photoUrls.add(0,livePhoto);
        }
        viewPager.setPageTransformer(false, new DefaultTransformer());

        FixedIndicatorView indicatorView = (FixedIndicatorView) findViewById(R.id.indicator);

        indicatorView.setSplitMethod(1);
        // A new adapter is built on each call, sized from photoUrls as filled above.
        verticalIndicatorViewPager = new VerticalIndicatorViewPager(indicatorView, viewPager);
        verticalIndicatorViewPager.setAdapter(new VerticalAdapter());
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchY = event.getY();
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        scrollView.setEnabled(false);

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float offsetY = event.getY() - touchY;
                        // The panel slides up from the pager only on the last page with an upward
                        // drag. With an empty list size()-1 is -1, so it never slides from here. A
                        // downward drag on any page slides it back.
                        if (viewPager.getCurrentItem() == photoUrls.size() - 1 && offsetY <= 0 && !isTop) {
                            animator.start();
                            isTop = true;
                        }
                        if (offsetY > 0 && isTop) {
                            animator.reverse();
                            isTop = false;
                        }
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        scrollView.setEnabled(false);


                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        scrollView.setEnabled(true);


                        break;
                    }
                }

                // Returning false lets the pager still handle its own swipes after this listener.
                return false;
            }
        });
    }



    @Override
    public void onBackPressed() {
        // Uses the same slide-down exit transition as the close button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.anim_none, R.anim.hold_to_bottom);
    }

    private class VerticalAdapter extends VerticalIndicatorViewPager.IndicatorViewPagerAdapter {
        /**
         * Initializers run at construction, so both arrays match the size photoUrls has at that
         * moment; the adapter must be built only after the list is complete.
         */
        private int[] images = new int[photoUrls.size()];
        private View[] views = new View[photoUrls.size()];

        /**
         * Pre-inflates one page view per URL; getViewForPage returns these same views instead of
         * convertView.
         */
        public VerticalAdapter() {

            for (int i = 0; i < photoUrls.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.item_simpledrawee, null, false);
                images[i] = R.drawable.image_select;
                views[i] = view;
            }

            // The first page shows the live preview video when there is one
            if (!TextUtils.isEmpty(livePhoto)){
                views[0] = getLayoutInflater().inflate(R.layout.item_videoview, null, false);
                images[0] = R.drawable.video_select;
            }
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_index, container, false);
            }
            ((ImageView) convertView.findViewById(R.id.imageView)).setImageResource(images[position]);
            return convertView;
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            // On the live cover page, the cover image shows with a gray placeholder while the
            // video downloads, then it is hidden and the video loops.
            if (position ==0 && !TextUtils.isEmpty(livePhoto)){
                CircularProgressBar progressBar = views[position].findViewById(R.id.video_progress);
                ImageView videoCover = views[position].findViewById(R.id.videoCover);
                Glide.with(UserInfoActivity.this).load(livePhoto)
                        .placeholder(new ColorDrawable(0xFFDCDCDC))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(videoCover);
                // Kept in the field so onResume can resume the video.
                videoView = views[position].findViewById(R.id.videoView);
                // Only videoResourceReady acts; the other callbacks are left empty.
                VideoLoadTarget videoLoadTarget = new VideoLoadTarget(new VideoLoadMvpView() {
                    @Override
                    public void onCompletion() {

                    }

                    @Override
                    public void videoPrepared(MediaPlayer mp) {

                    }

                    @Override
                    public void videoBeginning() {

                    }

                    @Override
                    public void videoStopped() {

                    }

                    @Override
                    public TextureVideoView getVideoView() {
                        return videoView;
                    }

                    @Override
                    public void videoResourceReady(String path) {
                        videoCover.setVisibility(View.GONE);
                        videoView.setVideoPath(path);
                        videoView.setLoop(true);
                        videoView.start();

                    }
                });
                // Ties the download progress of liveUrl to the page's own progress bar, which
                // shadows the field of the same name.
                ProgressTarget videoProgressTarget = new VideoProgressTarget(videoLoadTarget,progressBar);
                videoProgressTarget.setModel(liveUrl);
                // Downloads liveUrl as a File through the OkHttp-based loader and caches it in
                // source form; the file path reaches videoResourceReady.
                Glide.with(UserInfoActivity.this)
                        .using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream.class)
                        .load(new GlideUrl(liveUrl))
                        .as(File.class)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(videoProgressTarget);
            }else {
                SimpleDraweeView draweeView = views[position].findViewById(R.id.draweeView);
                // The position indexes photoUrls directly, since the live cover already holds
                // index 0.
                draweeView.setImageURI(photoUrls.get(position));

            }
            return views[position];
        }

        @Override
        public int getTabCount() {

            // Tab and page counts both read photoUrls, giving one indicator tab per page.
            return photoUrls.size();
        }

        @Override
        public int getPageCount() {
            return photoUrls.size();
        }
    }
}
