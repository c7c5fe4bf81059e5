/*
 * Shows a user's profile for the number passed in the "HiNum" extra. initRequestData posts for the
 * user info, and getUserInfoCallback registers the activity handler with UserInfo, hands the JSON
 * to UserinfoForHttp and then calls requestPhotos. The Event.USERINFO message handled in
 * handlerPacketMsg either closes the screen for a banned account or stores the bundle and fills
 * the views through showData. The photos response goes to setPhotos, which builds the vertical
 * pager, with an optional live-preview video page at index 0. A bottom info panel slides by an
 * ObjectAnimator that is created 500 ms after layout and driven by vertical swipes on the panel or
 * on the last page.
 */
package com.cynorio.ui.activity.profile;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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
import com.cynorio.util.CihiApp;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.GlideRoundTransform;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.barlibrary.ImmersionBar;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.waynell.videolist.widget.TextureVideoView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.kaelaela.verticalviewpager.VerticalViewPager;
import me.kaelaela.verticalviewpager.transforms.DefaultTransformer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserInfoActivity extends BaseActivity {

    private VerticalViewPager viewPager;
    private VerticalIndicatorViewPager verticalIndicatorViewPager;
    private ScrollView scrollView;
    private View bottom;
    private CircularProgressBar progressBar;
    /**
     * Y of the last ACTION_DOWN on the pager; ACTION_MOVE subtracts it to tell an upward swipe
     * (negative or zero) from a downward one.
     */
    private float touchY;

    private ImmersionBar immersionBar;

    private ImageView vipIcon, bozhuIcon,sexIV;
    private TextView nameTV, ageTV, constellationTV,hinoTV, signatureTV,careerTV, hobbyTV,areaTV;
    /**
     * Starts as the "HiNum" extra and is replaced in showData by the server's "hino" value.
     */
    private String hino = "";
    private boolean male;

    /**
     * True when viewing one's own profile; it selects the own-photos cache and makes setPhotos
     * also write into DatabaseUtil.getMyPhotos().
     */
    private boolean isSelf = false;
    /**
     * Whether the panel animator was last played forward; it makes start and reverse each fire
     * once per direction change instead of on every move event.
     */
    private boolean isTop;
    /**
     * Pixel distance the bottom panel is translated when raised, measured once in the delayed
     * runnable in setupLayout.
     */
    private int scrollOver;

    /**
     * Set once the delayed runnable has measured the layout and built the animator, so that the
     * work runs only once.
     */
    private boolean inited;
    /**
     * Null until the 500 ms delayed runnable runs; the pager listener checks for null, while the
     * bottom panel stays disabled until then.
     */
    private ObjectAnimator animator;
    /**
     * Profile data, reloaded from DatabaseUtil in onResume and replaced by the bundle delivered
     * with Event.USERINFO.
     */
    private Bundle userBundle = null;
    /**
     * Map of photo id to URL; setPhotos clears it and refills it from the server list.
     */
    private Bundle mBundlePhotos;

    /**
     * Assigned when page 0 is built as the live-preview video, and paused and resumed with the
     * activity.
     */
    private TextureVideoView videoView;
    private float bottomTouchY;
    /**
     * Preview image and video URLs read in showData; a non-empty livePhoto turns page 0 into the
     * video page.
     */
    private String livePhoto,liveUrl;
    /**
     * Page sources for the pager, with livePhoto inserted at index 0 when present; the adapter
     * sizes its arrays from it.
     */
    private List<String> photoUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .keyboardEnable(false);
        immersionBar.init();
        setContentView(R.layout.activity_newuserinfo);
        // The enter transition waits until the live-preview bitmap is about to draw; see
        // scheduleStartPostponedTransition.
        supportPostponeEnterTransition();
        hino = getIntent().getStringExtra("HiNum");
        // Compares the requested number with the logged-in user name to decide whether this is the
        // user's own profile.
        isSelf = TextUtils.equals(hino, Api.getInstance().getUserName());
        setupLayout();
        // Starts the request chain: user info first, then photos from inside its callback.
        initRequestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached data is reloaded on every resume, so mBundlePhotos is normally set before
        // setPhotos runs.
        userBundle = DatabaseUtil.getUserInfo(hino);
        mBundlePhotos = isSelf ? DatabaseUtil.getMyPhotos() : DatabaseUtil.getPhotos(hino);
        if (videoView != null){
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null){
            videoView.pause();
        }
    }

    private void setupLayout() {
        scrollView = findViewById(R.id.scrollView);
        viewPager = findViewById(R.id.verticalViewPager);
        bottom = findViewById(R.id.bottom);
        progressBar = findViewById(R.id.video_progress);
        //信息部分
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

        // A disabled view does not dispatch to its OnTouchListener, so the panel cannot run its
        // listener while animator is still null.
        bottom.setEnabled(false);

        // Delayed so the layout has been measured. The distance is screen height minus the content
        // bottom, the navigation bar and the status bar; for example 1920 - 1500 - 126 - 72 = 222
        // px of travel.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!inited){
                    scrollOver=DisplayUtil.getHeight() - scrollView.getChildAt(0).getBottom() - getNavigationHeight() - immersionBar.getStatusBarHeight(NewUserInfoActivity.this);
                    animator = ObjectAnimator.ofFloat(bottom,"translationY",0,scrollOver);
                    animator.setDuration(300);
                    bottom.setEnabled(true);
                    inited = true;
                }
            }
        },500);

        // Consuming every touch keeps the ScrollView from scrolling under the user's finger, so
        // only the panel animation moves the content.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Closes with a slide-down exit animation instead of the default one.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.anim_none, R.anim.hold_to_bottom);
            }
        });
        bottom.setClickable(false);
        // Dragging the panel upward (move <= 0) plays the animator forward once, and dragging
        // downward reverses it. While the finger is down, the ScrollView is barred from
        // intercepting, and ACTION_UP restores it. Returning true keeps the whole gesture on the
        // panel.
        bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        bottomTouchY = event.getY();
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        scrollView.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float move=event.getY()-bottomTouchY;
                        if (move<=0&&!isTop){
                            animator.start();
                            isTop=true;
                        }else if (move>0&&isTop){
                            animator.reverse();
                            isTop=false;
                        }
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        scrollView.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        scrollView.setEnabled(true);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Returns the system navigation_bar_height in pixels if the framework resource
     * config_showNavigationBar exists, checked by its non-zero identifier rather than by its
     * value, and otherwise returns 0.
     */
    private int getNavigationHeight() {
        if (getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0) {
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Posts the viewed number as "dest"; the response is handled by getUserInfoCallback.
     */
    private void initRequestData(){
        HashMap<String, String> params = new HashMap<>();
        params.put("dest", hino);
        ApiByHTTP.getInstance().setRequestListener(getUserInfoCallback,
                "/cihimobile/userinfo1_5_9/view/",
                params, "POST", false);
    }

    /**
     * Posts the number and turns each object of the "item" array into a bundle holding "photoid"
     * and "url". A missing or empty array still calls setPhotos with an empty list, so the pager
     * and any live page are built. A missing key throws JSONException, which skips setPhotos
     * entirely.
     */
    private void requestPhotos(){
        HashMap<String, String> params = new HashMap<>();
        params.put("hino", hino);
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                    @Override
                    public void resultSuccess(String result) {
                        super.resultSuccess(result);
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            JSONArray itemArr = jsonResult.optJSONArray("item");
                            List<Bundle> list = new ArrayList<Bundle>();
                            if (itemArr != null && itemArr.length() > 0) {
                                for(int i = 0; i < itemArr.length(); i++) {
                                    Bundle bundle = new Bundle();
                                    JSONObject itemObj = itemArr.getJSONObject(i);
                                    bundle.putString("photoid", itemObj.getString("photoid"));
                                    bundle.putString("url", itemObj.getString("url"));
                                    list.add(bundle);
                                }
                            }
                            setPhotos(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }},
                "/cihimobile/photo1_5_7/view/",
                params, "POST", false);
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        super.handlerPacketMsg(msg);
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case Event.USERINFO:
                // Clears the handler that getUserInfoCallback registered with UserInfo, so the
                // registration lasts for one message.
                UserInfo.setHandler(null);
                // A null bundle is ignored, which leaves the views unfilled.
                if (bundle != null) {
                    // A "closed" value of "1" marks a banned account: a toast is shown, then the
                    // screen finishes after 2000 ms with a slide-right animation.
                    if (bundle.getString("closed") != null && TextUtils.equals(bundle.getString("closed"), "1")) {
                        ToastUtil.showToast(NewUserInfoActivity.this, "该帐号已被封停！", Toast.LENGTH_SHORT);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finish();
                                overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
                            }
                        }, 2000);
                    } else {
                        userBundle = bundle;
                        showData();
                    }
                }
                break;
        }
    }

    private void showData() {
        if (userBundle == null) {
            return;
        }
        // The server's number replaces the intent value, so later photo lookups and the hinoTV
        // text use it.
        hino = userBundle.getString("hino");
        livePhoto = userBundle.getString("livepreviewphoto");
        liveUrl = userBundle.getString("livepreviewurl");

        boolean isVisible = false;
        // The VIP badge and theme-colored name appear only when viptime is non-empty and
        // DateUtil.compareTime returns false, which this code treats as not expired.
        if (!StringUtil.isEmpty(userBundle.getString("viptime"))) {
            boolean vipExpired = DateUtil.compareTime(userBundle.getString("viptime"));
            if (!vipExpired) {
                isVisible = true;
            }
        }
        vipIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        nameTV.setTextColor(getResources().getColor(isVisible ? R.color.cihitheme : R.color.text_color));

        isVisible = false;
        // The live badge appears only when livestatus is exactly "1".
        if (!TextUtils.isEmpty(userBundle.getString("livestatus"))
                && userBundle.getString("livestatus").equals("1")) {
            isVisible = true;
        }
        bozhuIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);


        String nickname = userBundle.getString("username");
        if (!StringUtil.isEmpty(nickname)) {
            // The name is passed through RemarksUtil keyed by the user's number before display,
            // keeping emoji rendering.
            FaceConvertUtil.setTextKeepEmoji(nameTV, RemarksUtil.getRemarkName(userBundle.getString("hino"), nickname), "1");
        }

        String sex = userBundle.getString("sex");
        // Only the exact value "男" counts as male; any other value, including null, shows the
        // female icon.
        male = TextUtils.equals("男", sex);
        sexIV.setImageResource(male ? R.drawable.userinfo_male:R.drawable.userinfo_female);

        // Age and constellation are written only when the "age" key exists, so both stay at their
        // layout defaults otherwise.
        if (userBundle.containsKey("age")) {
            if (!StringUtil.isEmpty(userBundle.getString("age"))) {
                ageTV.setText(userBundle.getString("age") + "岁");
            }
            if (!StringUtil.isEmpty(userBundle.getString("constellation"))) {
                constellationTV.setText(userBundle.getString("constellation"));
            }
        }


        hinoTV.setText(hino);

        if (!StringUtil.isEmpty(userBundle.getString("signature"))) {
            String signature = userBundle.getString("signature");
            // Newlines are flattened to spaces before display; the same is done for career and
            // hobby.
            signature = signature.replaceAll("\n", " ");
            FaceConvertUtil.setTextKeepEmoji(signatureTV, signature,"1");
        }
        String career = userBundle.getString("career");
        if (!StringUtil.isEmpty(career)) {
            career = career.replaceAll("\n", " ");
            FaceConvertUtil.setTextKeepEmoji(careerTV,career,"1");
        }
        // Joins province and city with a space. A city without a province yields a leading space,
        // for example " X", and when both are empty the text is cleared.
        StringBuffer addressBuf = new StringBuffer();
        String province = userBundle.getString("province");
        String city = userBundle.getString("city");
        if (!StringUtil.isEmpty(province)) {
            addressBuf.append(province);
        }
        if (!StringUtil.isEmpty(city)) {
            addressBuf.append(" " + city + "");
        }
        areaTV.setText(addressBuf);

        String hobby = userBundle.getString("hobby");
        if (!StringUtil.isEmpty(hobby)) {
            hobby = hobby.replaceAll("\n", " ");
            FaceConvertUtil.setTextKeepEmoji(hobbyTV, hobby,"1");
        }
    }

    /**
     * Builds one page view per entry of photoUrls up front, plus an indicator icon per tab. It
     * must be created after setPhotos has filled photoUrls.
     */
    private class  VerticalAdapter extends VerticalIndicatorViewPager.IndicatorViewPagerAdapter{

        private int[] images;
        private View[] views;

        public VerticalAdapter() {
            images = new int[photoUrls.size()];
            views = new View[photoUrls.size()];
            for (int i = 0; i < photoUrls.size(); i++) {
                final View view = getLayoutInflater().inflate(R.layout.item_simpledrawee, null, false);
                images[i] = R.drawable.image_select;
                views[i] = view;
            }
            // Matches setPhotos inserting livePhoto at index 0: that slot gets the video layout
            // and the video tab icon.
            if(!TextUtils.isEmpty(livePhoto)) {
                views[0] = getLayoutInflater().inflate(R.layout.item_videoview, null, false);
                images[0] = R.drawable.video_select;
            }
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_index, container, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            imageView.setImageResource(images[position]);
            return convertView;
        }

        @Override
        public int getPageCount() {
            return photoUrls.size();
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            if (position == 0 && !TextUtils.isEmpty(livePhoto)){
                CircularProgressBar videoProgressBar = views[position].findViewById(R.id.video_progress);
                final ImageView cover = (ImageView) views[position].findViewById(R.id.videoCover);
                final ImageView img_share = (ImageView) views[position].findViewById(R.id.img_share);
                videoView = views[position].findViewById(R.id.videoView);
                // Of these callbacks, only videoBeginning (unmute) and videoResourceReady (hide
                // the cover, then loop playback of the given path) do any work.
                VideoLoadTarget videoLoadTarget = new VideoLoadTarget(new VideoLoadMvpView() {
                    @Override
                    public void onCompletion() {

                    }

                    @Override
                    public TextureVideoView getVideoView() {
                        return videoView;
                    }

                    @Override
                    public void videoBeginning() {
                        videoView.unMute();
                    }

                    @Override
                    public void videoStopped() {

                    }

                    @Override
                    public void videoResourceReady(String uri) {
                        cover.setVisibility(View.GONE);
                        videoView.setVideoPath(uri);
                        videoView.setLoop(true);
                        videoView.start();
                    }

                    @Override
                    public void videoPrepared(MediaPlayer mp) {

                    }
                });

                // Loads the preview with the application context as a center-cropped bitmap
                // rounded by 12, then starts the postponed enter transition once it is drawn. This
                // is the only place that transition is started.
                Glide.with(CihiApp.getInstance())
                        .load(livePhoto)
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .transform(new CenterCrop(CihiApp.getInstance()), new GlideRoundTransform(CihiApp.getInstance(), 12))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                img_share.setImageBitmap(resource);
                                scheduleStartPostponedTransition(img_share);
                            }
                        });

                // The cover shows the preview over a grey placeholder until videoResourceReady
                // hides it.
                Glide.with(NewUserInfoActivity.this)
                        .load(livePhoto)
                        .placeholder(new ColorDrawable(0xffdcdcdc))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(cover);

                // Wraps videoLoadTarget so download progress is shown on this page's circular bar;
                // the model is set to liveUrl.
                ProgressTarget<String, File> target = new VideoProgressTarget<String, File>(videoLoadTarget, videoProgressBar);
                target.setModel(liveUrl);
                // Downloads the video through the OkHttp loader as a File, cached as SOURCE, and
                // delivers it to the progress target.
                Glide.with(NewUserInfoActivity.this)
                        .using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream.class)
                        .load(new GlideUrl(liveUrl))
                        .as(File.class)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(target);
            } else {
                // With a live preview, index 0 is the video, so photo indices are shifted by one,
                // consistent with photoUrls.
                SimpleDraweeView draweeView = views[position].findViewById(R.id.draweeView);
                draweeView.setImageURI(photoUrls.get(position));
            }
            return views[position];
        }

        @Override
        public int getTabCount() {
            return photoUrls.size();
        }
    }

    /**
     * Rebuilds photoUrls from the server list and creates the pager, indicator and swipe handling.
     * It reads livePhoto, which is set in showData.
     */
    private void setPhotos(List<Bundle> photos){
        // For other users, the cache is fetched here if onResume has not set it yet. For one's own
        // profile, it relies on onResume.
        if (!isSelf && mBundlePhotos == null){
            mBundlePhotos = DatabaseUtil.getPhotos(hino);
        }
        // Clearing first means the pager shows only what the server returned. An empty list for
        // another user leaves just the optional live page.
        mBundlePhotos.clear();
        photoUrls = new ArrayList<>();
        if (photos.size() > 0 || isSelf) {
            for (int i = 0; i < photos.size(); i++) {
                // For one's own profile, each photo is also copied into the own-photos store.
                if (isSelf){
                    DatabaseUtil.getMyPhotos().putString(photos.get(i).get("photoid").toString(), photos.get(i).get("url").toString());
                }
                // Entries are keyed by photo id, so duplicate ids collapse into one entry holding
                // the last URL.
                mBundlePhotos.putString(photos.get(i).get("photoid").toString(), photos.get(i).get("url").toString());
            }
            // The page order follows the bundle's key-set iteration, which need not match the
            // server's order.
            Iterator<String> iterator = mBundlePhotos.keySet().iterator();
            while (iterator.hasNext()){
                photoUrls.add(mBundlePhotos.get(iterator.next()).toString());
            }
        }
        // Puts the live preview first; the adapter assumes it sits at index 0.
        if (!TextUtils.isEmpty(livePhoto)) photoUrls.add(0, livePhoto);

        viewPager.setPageTransformer(false, new DefaultTransformer());
        FixedIndicatorView indicatorView= findViewById(R.id.indicator);
        indicatorView.setSplitMethod(1);
        verticalIndicatorViewPager=new VerticalIndicatorViewPager(indicatorView,viewPager);
        verticalIndicatorViewPager.setAdapter(new VerticalAdapter());

        // An upward move on the last page raises the panel once, provided the animator exists; a
        // downward move while the panel is raised lowers it. For example, with 3 pages the panel
        // rises only on item 2. Returning false lets the pager still page normally.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        touchY = motionEvent.getY();
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        scrollView.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float move=motionEvent.getY()-touchY;
                        if (viewPager.getCurrentItem()==photoUrls.size() - 1 && move<=0&&!isTop&&animator!=null){
                            animator.start();
                            isTop=true;
                        }
                        if (move>0&&isTop){
                            animator.reverse();
                            isTop=false;
                        }
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        scrollView.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        scrollView.setEnabled(true);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Adds a one-shot pre-draw listener that removes itself, then starts both the framework and
     * support postponed transitions on API 21 and later. Returning true lets the frame draw.
     */
    public void scheduleStartPostponedTransition(final View sharedElement) {
        sharedElement.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);

                //共享元素即将绘制时再开始被推迟的过渡
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startPostponedEnterTransition();
                    supportStartPostponedEnterTransition();
                }

                return true;
            }
        });
    }

    private HttpPostCallback getUserInfoCallback = new HttpPostCallback(){

        @Override
        public void resultSuccess(String result) {
            super.resultSuccess(result);
            // Registers the activity handler with UserInfo before UserinfoForHttp parses the JSON;
            // handlerPacketMsg clears it on Event.USERINFO.
            UserInfo.setHandler(getHandler());
            try {
                JSONObject jsonResult = new JSONObject(result);
                // A non-empty "status" field is treated as an error: its "msg" is toasted and the
                // photos are never requested.
                if (!StringUtil.isEmpty(jsonResult.optString("status"))) {
                    ToastUtil.showToast(NewUserInfoActivity.this, jsonResult.optString("msg"), Toast.LENGTH_SHORT);
                    return;
                }
                UserinfoForHttp.getInstance().getUserInfo(jsonResult.toString());
                // Photos are requested only after the user info has been parsed without error.
                requestPhotos();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void resultFailure() {
            super.resultFailure();

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes through the shared-element return transition.
        supportFinishAfterTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up in onCreate.
        if (immersionBar != null)
            immersionBar.destroy();
    }

}
