/*
 * A comment input bar: a text box with a send action plus three slide-up panels (faces,
 * press-and-hold voice recording, recent photos), switched by the currentState machine in
 * changeUI. Text, recordings, picked photos and extra faces are all handed out through
 * OnRemindInputClickListener, so setListener must be called before anything is reported. The face
 * panel is built lazily on first use: one TabHost tab per face group, each tab a ViewPager of
 * GridViews with page dots. Recording shows a popup anchored on the layout given to setRootParent,
 * so that must be set before the first long press.
 */
package com.cynorio.ui.widget.remind;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.adapter.ChatImgSelectAdapter;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.speex.SpeexRecorder;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.AudioUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.face.FaceUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

/**
 * @ClassName: RemindInputBox
 * @Description: 发表评论的输入框和其所展开的按钮内容布局
 */
public class RemindInputBox extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Height of one face page; the pager uses it as its height and each grid cell gets this
     * divided by the group's row count.
     */
    private static final int FACE_CONTAINER_HEIGHT = DisplayUtil.dip2px(170F); //表情面板高度
    public boolean isFaceInited = false;   //是否表情初始化
    /**
     * Row and column counts per face group, keyed by group name, which is also the tab tag that
     * createTabContent looks up.
     */
    private Map<String, Bundle> mFaceGroupInfos = new HashMap<>();
    private TextView mTime;
    private long mRecordBeginTime = 0;
    /**
     * Posted with an 800 ms delay on press, so a tap released sooner never starts a recorder.
     */
    private Runnable mSoundRecordRunnable = new Runnable() {
        public void run() {
            startRecording();
        }
    };
    /**
     * The recorder currently running on its own thread; finishRecord reads its encoded bytes after
     * stopping it.
     */
    private SpeexRecorder recorderInstance = null;
    /**
     * Half of the upward drag distance, in raw pixels, that switches a press into cancel mode (the
     * check uses twice this, 100 px).
     */
    private final int RECORD_CANCEL = 50;
    private boolean isCancel = false;
    /**
     * Raw screen Y at press and at the latest move, compared to detect the upward cancel drag.
     */
    private float y_start = 0, y_end = 0;
    private PopupWindow mPopupWindow = null;
    @ViewInject(R.id.remind_edit)
    EditText remind_edit;
    @ViewInject(R.id.lytFace)
    LinearLayout lytFace;
    @ViewInject(R.id.remind_expression)
    ImageButton remind_expression;
    @ViewInject(R.id.remind_sound)
    ImageButton remind_sound;
    @ViewInject(R.id.remind_image)
    ImageButton remind_image;
    @ViewInject(R.id.btnSoundRecord)
    ImageView btnSoundRecord;
    @ViewInject(R.id.faceok)
    Button faceok;
    @ViewInject(R.id.lyImage)
    LinearLayout lyImage;
    @ViewInject(R.id.lySound)
    LinearLayout lySound;
    @ViewInject(R.id.face_hscrollview)
    HorizontalScrollView horizontalScrollView;
    @ViewInject(R.id.image_album)
    Button image_album;
    @ViewInject(R.id.image_camera)
    Button image_camera;
    @ViewInject(R.id.image_send)
    Button image_send;
    @ViewInject(R.id.toplayout)
    RelativeLayout toplayout;
    @ViewInject(R.id.chat_image_recycleview)
    RecyclerView chat_image_recycleview;
    /**
     * Stays unlimited unless the remindMaxWords XML attribute sets it; both send paths compare the
     * text length against it.
     */
    public int maxInputWords = Integer.MAX_VALUE;
    /**
     * The same list instance is given to the image adapter and refilled by getNearPhotos.
     */
    List<String> localUrls = new ArrayList<>();
    ChatImgSelectAdapter chatImgSelectAdapter;
    private Timer mTimer;
    /**
     * The countdown shows MAX_SEC minus elapsed seconds, and recording is finished when the tick
     * count reaches this value.
     */
    private static final int MAX_SEC = 60;//发声时间上限
    private TimerTask mTimerTask;
    private ViewGroup mRootLayout;
    private Context mContext;
    private OnRemindInputClickListener listener;
    //默认表情对应的符号
    private static String[] mFaceSymbols;
    @ViewInject(R.id.soundRecordState)
    ImageView soundRecordState;
    private boolean isRecording;
    private TextView mRecordText;
    private ImageView recordImg;
    private AVLoadingIndicatorView aviImg;

    //控件状态定义 评论框
    private RemindInputState currentState = RemindInputState.STATE_ALL_HIDE;

    /**
     * Each constructor stores the context before init, because init builds the image adapter and
     * layout manager from mContext.
     */
    public RemindInputBox(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    public RemindInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initAttr(context, attrs);
        init(context);
    }

    public RemindInputBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initAttr(context, attrs);
        init(context);
    }

    /**
     * Reads the optional word limit; without attrs the field keeps Integer.MAX_VALUE.
     */
    private void initAttr(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RemindInputBox);
            if (typedArray != null) {
                maxInputWords = typedArray.getInteger(R.styleable.RemindInputBox_remindMaxWords, Integer.MAX_VALUE);
            }
            typedArray.recycle();
        }

    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.remind_input_box, this, true);
        ViewUtils.inject(root);
        remind_edit.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
        remind_edit.setMaxLines(4);
        remind_edit.requestFocus();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chat_image_recycleview.setLayoutManager(layoutManager);
        chat_image_recycleview.setHasFixedSize(true);
        // The adapter holds localUrls, so refilling that list through getNearPhotos changes what
        // it shows.
        chatImgSelectAdapter = new ChatImgSelectAdapter(mContext, localUrls, 2);
        chat_image_recycleview.setAdapter(chatImgSelectAdapter);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        horizontalScrollView.setLayoutParams(params);
        // Listeners are attached last, once every injected view and the image adapter exist.
        initClickListener();
    }

    /**
     * 初始化点击事件
     */
    private void initClickListener() {
        remind_expression.setOnClickListener(this);
        remind_sound.setOnClickListener(this);
        remind_image.setOnClickListener(this);
        image_album.setOnClickListener(this);
        image_camera.setOnClickListener(this);
        image_send.setOnClickListener(this);
        faceok.setOnClickListener(this);

        // ACTION_DOWN tells the listener the layout is about to change, and ACTION_UP switches to
        // the keyboard state. Returning false lets the EditText still handle the touch for focus
        // and cursor placement.
        remind_edit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        changeUI(RemindInputState.STATE_SOFTINPUT);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (listener != null) {
                            listener.onLayoutChange();
                        }
                        break;
                }
                return false;
            }
        });
        //键盘确定监听
        remind_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (!isRecording && listener != null) {

                    String str = remind_edit.getText().toString();
                    if (TextUtils.isEmpty(str.trim())) {
                        remind_edit.setText("");
                    } else {
                        int limit = maxInputWords;
                        if (str.length() > limit) {
                            ToastUtil.showToast(mContext, "不能超过" + limit + "字", Toast.LENGTH_SHORT);
                        } else {
                            listener.onSendButtonClick(str);
                            remind_edit.setText("");
                            changeUI(RemindInputState.STATE_ALL_HIDE);
                        }
                    }
                }
                return true;
            }
            return false;
        });

        //键盘回退监听
        remind_edit.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    int index = remind_edit.getSelectionEnd();
                    if (index > 0) {
                        int length = remind_edit.getText().toString().length();
                        // tail holds the text after the cursor and front the text before it.
                        // The cursor is put back at the end of the shortened part.
                        String tail = remind_edit.getText().toString().substring(index, length);
                        // FaceUtil.delLastFace trims the end of the text before the cursor, and
                        // the text after the cursor is appended unchanged.
                        String front = FaceUtil.delLastFace(remind_edit.getText().toString().substring(0, index));
                        FaceConvertUtil.setTextKeepEmoji(remind_edit, front + tail);
                        remind_edit.setSelection(front.length());
                        return true;
                    }
                }
            }
            return false;
        });

        btnSoundRecord.performClick();
        // Press-and-hold recording button. Returning true keeps the view receiving the whole
        // gesture, move and up included. Any playing voice is stopped first. Tourists are sent to
        // login on press instead.
        btnSoundRecord.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SpeexPlayer.getInstance().setAutoPlay(false);
                SpeexPlayer.getInstance().stop();
                if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                    if (MotionEvent.ACTION_DOWN == event.getAction()) {
                        changeUI(RemindInputState.STATE_ALL_HIDE);
                        UserLoginMode.getInstance().toLogin(getContext());
                    }
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Each press starts out not cancelled and locks the text box. The
                            // recorder itself starts only after the 800 ms delay.
                            isCancel = false;
                            isRecording = true;
                            remind_edit.setEnabled(false);
                            y_start = event.getRawY();
                            AudioUtil.playRecordSound();
                            postDelayed(mSoundRecordRunnable, 800);
                            soundRecordState.setImageResource(R.drawable.chat_sound_recording);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            y_end = event.getRawY();
                            // Dragging more than 100 px upward from the press point switches to
                            // cancel mode and swaps the popup's animation for the cancel icon and
                            // text. Example: press at Y 900, move to Y 780 gives 120 > 100, so
                            // cancel.
                            if (!isCancel && y_start - y_end > RECORD_CANCEL * 2) {
                                if (mRecordText != null) {
                                    aviImg.setVisibility(View.GONE);
                                    recordImg.setVisibility(View.VISIBLE);
                                    mRecordText.setText(R.string.sound_cancel);
                                }
                                isCancel = true;
                            }
                            // Dragging back to within 100 px of the start leaves cancel mode and
                            // restores the recording indicator.
                            if (isCancel && y_start - y_end <= RECORD_CANCEL * 2) {
                                if (mRecordText != null) {
                                    aviImg.setVisibility(View.VISIBLE);
                                    recordImg.setVisibility(View.GONE);
                                    mRecordText.setText(R.string.sound_record_explain);
                                }
                                isCancel = false;
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // A gesture taken away by a parent is no release: as in
                            // ChatInputBox, the recording is dropped, not sent.
                            cancelRecord();
                            break;
                        case MotionEvent.ACTION_UP:
                            // On release the recording ends and is reported unless cancel mode is
                            // set. A release before 800 ms only removes the pending start, because
                            // finishRecord sees no begin time.
                            reInitRecord();
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * @Description: 改变控件展现样式
     */
    public void changeUI(RemindInputState state) {
        if (currentState == state) {
            return;
        }
        switch (state) {
            case STATE_ALL_HIDE://全都隐藏
                // Panels are not hidden here directly: the slide-down animation sets them GONE
                // when it ends, and it only runs if one is visible.
                showSoftInputState(false);
                remind_expression.setImageResource(R.drawable.ic_remind_expression_icon);
                remind_sound.setImageResource(R.drawable.ic_remind_sound_icon);
                remind_image.setImageResource(R.drawable.ic_remind_image_icon);
                startLayoutGoneAnim();
                break;
            case STATE_SOFTINPUT://显示软键盘,隐藏其他
                showSoftInputState(true);
                remind_expression.setImageResource(R.drawable.ic_remind_expression_icon);
                remind_sound.setImageResource(R.drawable.ic_remind_sound_icon);
                remind_image.setImageResource(R.drawable.ic_remind_image_icon);
                lySound.setVisibility(GONE);
                lyImage.setVisibility(GONE);
                lytFace.setVisibility(GONE);
                break;
            case STATE_FACE://显示表情面板
                showSoftInputState(false);
                remind_expression.setImageResource(R.drawable.ic_remind_keyboard_icon);
                remind_sound.setImageResource(R.drawable.ic_remind_sound_icon);
                remind_image.setImageResource(R.drawable.ic_remind_image_icon);
                // Must run before the panel is made visible, because the animation is skipped when
                // any panel is already showing. That way switching between panels does not slide
                // again.
                startLayoutVisibleAnim();
                lySound.setVisibility(GONE);
                lyImage.setVisibility(GONE);
                lytFace.setVisibility(VISIBLE);
                break;
            case STATE_IMAGE://显示图片面板
                showSoftInputState(false);
                remind_expression.setImageResource(R.drawable.ic_remind_expression_icon);
                remind_sound.setImageResource(R.drawable.ic_remind_sound_icon);
                remind_image.setImageResource(R.drawable.ic_remind_keyboard_icon);
                startLayoutVisibleAnim();
                lySound.setVisibility(GONE);
                lyImage.setVisibility(VISIBLE);
                lytFace.setVisibility(GONE);
                break;
            case STATE_SOUND://显示语音面板
                showSoftInputState(false);
                remind_expression.setImageResource(R.drawable.ic_remind_expression_icon);
                remind_sound.setImageResource(R.drawable.ic_remind_keyboard_icon);
                remind_image.setImageResource(R.drawable.ic_remind_image_icon);
                startLayoutVisibleAnim();
                lySound.setVisibility(VISIBLE);
                lyImage.setVisibility(GONE);
                lytFace.setVisibility(GONE);
                break;
        }
        currentState = state;
    }

    /**
     *
     * 开始布局显示动画
     */
    public void startLayoutVisibleAnim() {
        // The slide-up only plays when the bar opens from having no panel shown.
        if (lySound.getVisibility() == VISIBLE
                || lyImage.getVisibility() == View.VISIBLE
                || lytFace.getVisibility() == View.VISIBLE) {
            return;
        }
        // Slides the whole view up from 220 dp below its place over 300 ms and keeps the end
        // position.
        TranslateAnimation slideUpAnim = new TranslateAnimation(0, 0, DisplayUtil.dip2px(220f), 0);
        slideUpAnim.setDuration(300);
        slideUpAnim.setFillEnabled(true);
        slideUpAnim.setFillAfter(true);
        this.startAnimation(slideUpAnim);
    }

    /**
     * 开始布局隐藏动画
     */
    public void startLayoutGoneAnim() {
        // Nothing to hide when all three panels are already gone.
        if (lySound.getVisibility() == GONE
                && lyImage.getVisibility() == GONE
                && lytFace.getVisibility() == GONE) {
            return;
        }
        TranslateAnimation slideDownAnim = new TranslateAnimation(0, 0, 0, DisplayUtil.dip2px(220f));
        slideDownAnim.setDuration(200);
        slideDownAnim.setFillEnabled(true);
        slideDownAnim.setFillBefore(true);
        // Panels become GONE only at the end of the 200 ms slide-down, so they stay visible while
        // moving out.
        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lySound.setVisibility(GONE);
                lyImage.setVisibility(GONE);
                lytFace.setVisibility(GONE);
            }
        });
        this.startAnimation(slideDownAnim);
    }

    /**
     * 获取当前状态
     */
    public RemindInputState getCurrentState() {
        return currentState;
    }

    /**
     * Sets a reply hint made of a fixed prefix and the given name, keeping any face symbols in it
     * rendered.
     */
    public void setSayTo(String from) {
        StringBuffer content = new StringBuffer("回复:" + from);
        FaceConvertUtil.setHintTextKeepEmoji(remind_edit, content.toString());
    }

    /**
     * 恢复默认提示文字
     */
    public void restoreDisplay(Map<String, Object> params) {
        // Resets the hint to the default comment prompt; params is not read.
        StringBuffer content = new StringBuffer("发表一条评论");
        FaceConvertUtil.setHintTextKeepEmoji(remind_edit, content.toString());
    }


    /**
     * @Description: 显示或隐藏输入法
     */
    private void showSoftInputState(boolean isShow) {
        // toplayout is the view passed to IMEUtil for showing or hiding the keyboard.
        if (isShow) {
            IMEUtil.showSoftKeyboard(toplayout);
        } else {
            IMEUtil.hideSoftKeyboard(toplayout);
        }
    }

    /**
     * 是否正在录音
     */
    public boolean isRecording() {
        return isRecording;
    }

    public EditText getEditText() {
        return remind_edit;
    }

    public void setRootParent(ViewGroup parent) {
        this.mRootLayout = parent;
    }

    /**
     * Marks the recording as cancelled before stopping it, so finishRecord skips the listener
     * report. Does nothing if no press is active.
     */
    public void cancelRecord() {
        isCancel = true;
        if (isRecording) {
            reInitRecord();
        }
    }

    /**
     * Clears the recording flag, unlocks the text box, removes a start still pending from the
     * press, then stops and tears down any recording.
     */
    public void reInitRecord() {
        isRecording = false;
        remind_edit.setEnabled(true);
        removeCallbacks(mSoundRecordRunnable);
        finishRecord();
        soundRecordState.setImageResource(R.drawable.chat_sound_record_stop);
    }

    /**
     * Runs on the UI thread 800 ms after the press. It stops playback, records the start time,
     * shows the popup, starts the countdown timer and a fresh recorder thread.
     */
    private void startRecording() {
        if (SpeexPlayer.getInstance().isPlaying()) {
            SpeexPlayer.getInstance().stop();
        }
        mRecordBeginTime = System.currentTimeMillis();
        //popupView
        if (mPopupWindow == null) {
            // The popup is built once and reused. Its views are kept in fields so the touch
            // handler and timer can update them.
            LayoutInflater layoutInflater = (LayoutInflater) mRootLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = layoutInflater.inflate(R.layout.popwin_recordsound, null);
            mTime = (TextView) contentView.findViewById(R.id.tvTime);
            recordImg = (ImageView) contentView.findViewById(R.id.img);
            aviImg = (AVLoadingIndicatorView) contentView.findViewById(R.id.avi);
            mRecordText = (TextView) contentView.findViewById(R.id.explain);
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setAnimationStyle(R.style.chat_expand_anim);

        }

        aviImg.setVisibility(VISIBLE);
        recordImg.setVisibility(GONE);
        // Anchored at the centre of mRootLayout, which must have been set through setRootParent.
        mPopupWindow.showAtLocation(mRootLayout, Gravity.CENTER, 0, 0);
        if (mTime != null) {
            mTime.setText(R.string.sound_record_begin);
        }
        // Restarts the tick count. The timer and task are recreated here because finishRecord
        // cancels and clears them.
        recordTime = 0;
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread once a second after a one-second delay. UI changes
                    // are posted to the main thread. Example: after 15 ticks the text reads 45/60.
                    if (mTime != null) {
                        recordTime++;
                        mTime.post(new Runnable() {
                            @Override
                            public void run() {
                                mTime.setText((MAX_SEC - recordTime) + "/" + MAX_SEC);
                            }
                        });

                        // At 60 ticks the recording is finished on the UI thread, as if released.
                        // A later release then finds no begin time and reports nothing more.
                        if (recordTime == MAX_SEC) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    finishRecord();
                                }
                            });
                        }
                    }

                }
            };
        }
        mTimer.schedule(mTimerTask, 1000, 1000);
        if (listener != null) {
            listener.onBeginRecord();
        }
        // A recorder left from an earlier start is told to stop before the new one replaces it.
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
            recorderInstance = null;
        }
        recorderInstance = new SpeexRecorder();
        new Thread(recorderInstance).start();
        recorderInstance.setRecording(true);
    }

    //录音完成记录
    private void finishRecord() {
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
        }
        if (mRecordBeginTime > 0 && !isCancel) {
            long time = System.currentTimeMillis() - mRecordBeginTime;

            byte[] bytes = recorderInstance.getEncodebytes();
            if (listener != null) {
                if (time > 0 && bytes != null && bytes.length != 0) {
                    listener.onFinishedRecord(isCancel, Base64.encodeToString(bytes, Base64.DEFAULT), (int) (time / 1000));
                } else {
                    listener.onFinishedRecord(isCancel, null, (int) (time / 1000));
                }
            }
        }
        // A cancelled TimerTask and Timer cannot be scheduled again, so both are nulled for
        // startRecording to rebuild.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        // A zero begin time marks that no recording is active, which stops a second finishRecord
        // call from reporting twice.
        mRecordBeginTime = 0;
    }

    private int recordTime = 0;//记录录音的时间


    /**
     * 初始化表情
     */
    public void initFaces() {
        TabHost tabHost = (TabHost) this.findViewById(R.id.tabHost);
        // Needed before adding tabs because the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();
        TabHost.TabContentFactory tabContentFactory = new FaceTabContentFactory(getContext());
        Resources res = getResources();
        mFaceSymbols = FaceUtil.getFaceSymbols();
        String[] groups = res.getStringArray(R.array.face_groups);
        TypedArray faceGroupIcons = res.obtainTypedArray(R.array.face_group_icons);
        int[] rows = res.getIntArray(R.array.face_group_rows);
        int[] columns = res.getIntArray(R.array.face_group_columns);
        // Clears existing tabs so a repeated call does not add the groups twice.
        if (tabHost.getChildCount() != 0) {
            tabHost.clearAllTabs();
        }
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            Bundle bundle = new Bundle();
            bundle.putInt("row", rows[i]);
            bundle.putInt("column", columns[i]);
            mFaceGroupInfos.put(group, bundle);
            //添加图标
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_face_group_indicator, null);
            ImageView icon = (ImageView) view.findViewById(R.id.ivIndicator);
            icon.setImageDrawable(faceGroupIcons.getDrawable(i));
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(group).setIndicator(view).setContent(tabContentFactory);
            tabHost.addTab(tabSpec);
        }
        // The TypedArray of icons is recycled once every group's drawable has been read.
        faceGroupIcons.recycle();

    }

    /**
     * Pull-parses the face data XML for one group. Collection starts at the element whose name
     * equals desc. Each Face element yields a map of its Name, Index and Url attributes, added at
     * its end tag. Returns null if the group element never appears.
     */
    private List<Map<String, String>> loadGifFace(InputStream in, String desc) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int event = parser.getEventType();//触发第一个事件
        boolean targetNodeStart = false;
        List<Map<String, String>> resourceList = null;
        Map<String, String> stringMap = null;
        String nodeName;
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    nodeName = parser.getName();
                    if (TextUtils.equals(desc, nodeName)) {
                        targetNodeStart = true;
                        resourceList = new ArrayList<>();
                    } else if (TextUtils.equals("Face", nodeName) && targetNodeStart) {
                        stringMap = new HashMap<>();
                        stringMap.put("desc", parser.getAttributeValue(null, "Name"));
                        stringMap.put("index", parser.getAttributeValue(null, "Index"));
                        stringMap.put("url", parser.getAttributeValue(null, "Url"));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    nodeName = parser.getName();
                    if (TextUtils.equals(nodeName, "Face") && targetNodeStart) {
                        resourceList.add(stringMap);
                        stringMap = null;
                    }
                    break;
            }
            event = parser.next();//获取后一个事件
        }
        return resourceList;
    }

    public void setListener(OnRemindInputClickListener listener) {
        this.listener = listener;
    }

    /**
     * 获取最近n张图片
     */
    public List<String> getNearPhotos(int limit) {
        // Refills the list shared with the image adapter, so the returned list and the adapter's
        // data are the same object.
        localUrls.clear();
        // Queries images of at least 30720 bytes (30 KB), newest first by descending _ID.
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.SIZE + ">=30720", null,
                MediaStore.Images.Media._ID + " DESC");
        while (cursor.moveToNext()) {
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File imageFile = new File(url);
            // Rows whose file no longer exists are skipped and do not count toward the limit.
            if (imageFile.exists()) {
                localUrls.add(url);
            }
            if (localUrls.size() >= limit) {
                break;
            }
        }
        cursor.close();
        return localUrls;
    }

    /**
     * 弹出语音面板
     */
    public void doAudio() {
        if (listener != null) {
            listener.onLayoutChange();
        }
        changeUI(RemindInputState.STATE_SOUND);
    }

    /**
     * 弹出图片面板
     */
    public void doImage() {
        if (listener != null) {
            listener.onLayoutChange();
        }
        chatImgSelectAdapter.clearSelectUrls();
        chatImgSelectAdapter.setLists(getNearPhotos(10));
        changeUI(RemindInputState.STATE_IMAGE);
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View view) {
        // All buttons are ignored during a recording and on a repeat tap within 500 ms.
        if (isRecording) {
            return;
        }
        if (CommonUtils.isFastDoubleClick(500)) {
            return;
        }
        switch (view.getId()) {
            case R.id.faceok://点击发送
                // Sends the text through the same checks as the keyboard send key. Whitespace-only
                // input is cleared and returns early, leaving the panels open. An over-limit text
                // only shows a toast, and the panels are still closed.
                if (listener != null) {
                    String str = remind_edit.getText().toString();
                    if (TextUtils.isEmpty(str.trim())) {
                        remind_edit.setText("");
                        return;
                    } else {
                        int limit = maxInputWords;
                        if (str.length() > limit) {
                            ToastUtil.showToast(mContext, "不能超过" + limit + "字", Toast.LENGTH_SHORT);
                        } else {
                            remind_edit.setText("");
                            listener.onSendButtonClick(str);
                        }
                    }
                }
                changeUI(RemindInputState.STATE_ALL_HIDE);
                break;
            case R.id.remind_expression://点击表情图标
                // Toggles the face panel. The face tabs are built on first open only.
                if (lytFace.getVisibility() == VISIBLE) {
                    changeUI(RemindInputState.STATE_ALL_HIDE);
                } else {
                    if (listener != null) {
                        listener.onLayoutChange();
                    }
                    if (!isFaceInited) {
                        isFaceInited = true;
                        initFaces();
                    }
                    changeUI(RemindInputState.STATE_FACE);
                }
                break;
            case R.id.remind_sound://点击声音图标
                // When the voice panel is closed, opening it is left to the listener's
                // onAudioClick; doAudio is the method that shows it.
                if (lySound.getVisibility() == VISIBLE) {
                    changeUI(RemindInputState.STATE_ALL_HIDE);
                } else {
                    if (listener != null) {
                        listener.onAudioClick();
                    }
                }

                break;
            case R.id.remind_image://图片按钮
                // Same toggle as the voice button: closing is done here, opening is left to
                // onImageClick.
                if (lyImage.getVisibility() == VISIBLE) {
                    changeUI(RemindInputState.STATE_ALL_HIDE);
                } else {
                    if (listener != null) {
                        listener.onImageClick();
                    }
                }
                break;
            case R.id.image_album://从相册选择按钮
                if (listener != null) {
                    changeUI(RemindInputState.STATE_ALL_HIDE);
                    List<String> selectUrls = chatImgSelectAdapter.getSelectUrls();
                    listener.onAlbumClick(selectUrls);
                }
                break;
            case R.id.image_camera://拍照按钮
                if (listener != null) {
                    changeUI(RemindInputState.STATE_ALL_HIDE);
                    listener.onCameraClick();
                }
                break;
            case R.id.image_send://点击发送图片按钮
                // A second, stricter 1000 ms repeat-tap check applies to sending photos. Nothing
                // happens when no photo is selected.
                List<String> selectLists = chatImgSelectAdapter.getSelectUrls();
                if (CommonUtils.isFastDoubleClick(1000)) {
                    return;
                }
                if (listener != null && !ArrayUtils.isEmpty(selectLists)) {
                    changeUI(RemindInputState.STATE_ALL_HIDE);
                    listener.onImageSelected(selectLists);
                    // Selections are cleared after the listener has received the list.
                    chatImgSelectAdapter.clearSelectUrls();
                }
                break;
            default:
                break;
        }

    }


    /**
     * 表情点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String faceGroup = (String) view.getTag(R.id.faceGroup);
        if (TextUtils.isEmpty(faceGroup)) {
            return;
        }
        if (faceGroup.equals("default")) {
            if (mFaceSymbols == null) {
                return;
            }
            String faceId = (String) view.getTag(R.id.faceId);
            if (StringUtil.isEmpty(faceId)) {
                return;
            }
            // The trailing delete cell of each default page removes the face before the cursor,
            // the same way the delete key does.
            if (TextUtils.equals(faceId, "del")) {
                int index = remind_edit.getSelectionEnd();
                if (index > 0) {
                    int length = remind_edit.getText().toString().length();
                    String tail = remind_edit.getText().toString().substring(index, length);
                    String front = FaceUtil.delLastFace(remind_edit.getText().toString().substring(0, index));
                    FaceConvertUtil.setTextKeepEmoji(remind_edit, front + tail);
                    remind_edit.setSelection(front.length());
                }
            } else {
                //替换字符串
                int index = remind_edit.getSelectionEnd();
                int length = remind_edit.getText().toString().length();
                // The index is the face's position in the default asset list, so mFaceSymbols must
                // follow the same order as those files.
                Integer faceIndex = (Integer) view.getTag(R.id.faceIndex);
                if (faceIndex < 0) {
                    return;
                }
                // Inserts the symbol at the cursor and places the cursor after it. Example: text
                // "ab", cursor 1, a 4-character symbol gives cursor 5.
                String newText = remind_edit.getText().toString().substring(0, index) + mFaceSymbols[faceIndex]
                        + remind_edit.getText().toString().substring(index, length);
                FaceConvertUtil.setTextKeepEmoji(remind_edit, newText);
                remind_edit.setSelection(index + mFaceSymbols[faceIndex].length());
            }
        } else {
            String faceUrl = (String) view.getTag(R.id.faceUrl);
            String faceDesc = null;
            try {
                faceDesc = (String) view.getTag(R.id.faceDesc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String faceId = (String) view.getTag(R.id.faceId);
            AssetManager assetManager = getResources().getAssets();
            try {
                // Reads faces/<group>/<id>.gif from assets and passes it Base64-encoded along with
                // the group, id, description and URL. Read failures are only logged, and the
                // listener is not called.
                InputStream gif = assetManager.open("faces/" + faceGroup + "/" + faceId + ".gif");
                int size = gif.available();
                byte[] buffer = new byte[size];
                gif.read(buffer);
                gif.close();
                String gifBase64 = Base64.encodeToString(buffer, Base64.DEFAULT);
                if (listener != null) {
                    listener.onExtraFaceClick(faceGroup, faceId, faceDesc, faceUrl, gifBase64);
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Moves the checked look between page dots. Each dot's plain tag is a Boolean for whether it
     * is checked, and its keyed tags hold the two icon resources, as set in getDotView.
     */
    private static class FacePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        /**
         * Held weakly so the listener does not keep the dot views alive.
         */
        WeakReference<ViewGroup> mDotContainer;

        public FacePageChangeListener(ViewGroup dotContainer) {
            mDotContainer = new WeakReference<>(dotContainer);
        }

        @Override
        public void onPageSelected(int arg0) {
            super.onPageSelected(arg0);
            ViewGroup dotContainer = mDotContainer.get();
            if (dotContainer == null) {
                return;
            }
            for (int i = 0; i < dotContainer.getChildCount(); i++) {
                ImageView dot = (ImageView) dotContainer.getChildAt(i);
                // Any checked dot goes back to the default icon before the dot of the selected
                // page is checked.
                if ((Boolean) dot.getTag()) {
                    dot.setImageResource((Integer) dot.getTag(R.id.pageIconDefault));
                    dot.setTag(false);
                }
                if (i == arg0) {
                    dot.setImageResource((Integer) dot.getTag(R.id.pageIconChecked));
                    dot.setTag(true);
                }
            }
        }
    }

    /**
     * Pages over a fixed list of prebuilt grid views rather than creating them on demand.
     */
    private class FacePagerAdapter extends PagerAdapter {
        private List<View> mData;

        public FacePagerAdapter(List<View> data) {
            this.mData = data;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int getCount() {
            return mData.size();
        }

        /**
         * Create the page for the given position. The adapter is responsible for adding the view to the container given
         */
        public Object instantiateItem(ViewGroup container, int position) {
            // A view is only added if it has no parent yet, so re-instantiating a page already
            // attached does not add it twice.
            View view = mData.get(position);
            if (view.getParent() == null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed and rebuild them all on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        /**
         * Determines whether a page View is associated with a specific key object as returned by instantiateItem(ViewGroup, int).
         */
        public boolean isViewFromObject(View view, Object arg1) {
            return view == arg1;
        }

    }

    /**
     * Feeds one page of a face grid. Each entry is a map with id, index, drawable, and for extra
     * groups desc and url. A null entry marks the delete cell on default pages.
     */
    private class FaceAdapter extends BaseAdapter {
        private List<? extends Map<String, ?>> mData;
        private Context mContext;
        private boolean isDefault;
        private String mGroup;
        private int mRows;

        public FaceAdapter(Context context, boolean isDefault, String group, int rows, List<? extends Map<String, ?>> data) {
            this.mContext = context;
            this.mGroup = group;
            this.mRows = rows;
            this.mData = data;
            this.isDefault = isDefault;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are recycled: the layout, group tag, cell height and child lookups are set only on
         * creation. The per-face tags are refreshed on every call, so a tap sees the current face.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (mGroup.equals("default")) {
                    convertView = inflater.inflate(R.layout.chat_view_face_default, null);
                } else {
                    convertView = inflater.inflate(R.layout.chat_view_face_item, null);
                }
                convertView.setTag(R.id.faceGroup, mGroup);
                // Splits the panel height evenly across the group's rows, so the rows exactly fill
                // the page.
                int height = FACE_CONTAINER_HEIGHT / mRows;
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);
                convertView.setLayoutParams(layoutParams);
                // The face image view is cached in the plain tag and the description view under
                // tvDesc, which avoids repeated lookups.
                convertView.setTag(convertView.findViewById(R.id.ivFace));
                convertView.setTag(R.id.tvDesc, convertView.findViewById(R.id.ivDesc));
            }
            Map<String, ?> map = mData.get(position);
            if (map != null) {
                convertView.setTag(R.id.faceId, map.get("id"));
                convertView.setTag(R.id.faceDesc, map.get("desc"));
                convertView.setTag(R.id.faceUrl, map.get("url"));
                convertView.setTag(R.id.faceIndex, map.get("index"));
            } else {
                // A null entry on a default page becomes the delete cell, tagged "del" for
                // onItemClick.
                if (isDefault) {
                    convertView.setTag(R.id.faceId, "del");
                }
            }
            if (map != null) {
                ImageView view = (ImageView) convertView.getTag();
                view.setImageDrawable((Drawable) map.get("drawable"));
                // Only extra groups show a text description under the face.
                if (!mGroup.equals("default")) {
                    TextView textView = (TextView) convertView.getTag(R.id.tvDesc);
                    textView.setText(map.get("desc").toString());
                }
            } else {
                if (isDefault) {
                    ((ImageView) convertView.getTag()).setImageResource(R.drawable.chat_face_del);
                }
            }
            return convertView;
        }

        @SuppressLint("NewApi")
        public int getGridViewColumnWidth(GridView gridView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return gridView.getColumnWidth();
            } else {
                try {
                    Field mColumnWidth = GridView.class.getDeclaredField("mColumnWidth");
                    mColumnWidth.setAccessible(true);
                    Integer columnWidth = (Integer) mColumnWidth.get(gridView);
                    mColumnWidth.setAccessible(false);
                    return columnWidth;
                } catch (NoSuchFieldException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }

    }

    /**
     * Builds each tab's page on demand from the face assets in faces/<tag>. It splits the faces
     * into pages of row × column cells, wraps them in a ViewPager, and adds a row of page dots
     * below.
     */
    private class FaceTabContentFactory implements TabHost.TabContentFactory {
        private Context mContext;

        public FaceTabContentFactory(Context context) {
            this.mContext = context;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public View createTabContent(String tag) {//返回view 每当选择一个页面
            int i;
            // The tag is the group name stored by initFaces; its bundle gives the grid size, and
            // count is the number of cells per page.
            Bundle groupInfo = mFaceGroupInfos.get(tag);
            int row = groupInfo.getInt("row");
            int column = groupInfo.getInt("column");
            int count = row * column;
            View faceGroup = null;
            Resources res = getResources();
            AssetManager assetManager = res.getAssets();
            String path = "faces/" + tag;

            faceGroup = new LinearLayout(this.mContext);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            faceGroup.setLayoutParams(params);
            faceGroup.setBackgroundColor(Color.WHITE);
            ((LinearLayout) faceGroup).setOrientation(LinearLayout.VERTICAL);
            try {
                List<Map<String, String>> faceData = null;
                // Only extra groups have entries in faceData.xml. The i-th parsed entry is
                // expected to describe the i-th file listed in the group's asset folder.
                if (!tag.equals("default")) {
                    try {//初始化 数据
                        try (InputStream dataIn = assetManager.open("faces/faceData.xml")) {
                            faceData = loadGifFace(dataIn, tag);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                List<View> grids = new ArrayList<>();
                List<Map<String, ?>> faceList = new ArrayList<>();
                //页码指示点容器
                LinearLayout dotContainer = new LinearLayout(this.mContext);
                ViewGroup.LayoutParams dcLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dotContainer.setLayoutParams(dcLayoutParams);
                dotContainer.setPadding(0, DisplayUtil.dip2px(5f), 0, DisplayUtil.dip2px(5f));
                dotContainer.setOrientation(LinearLayout.HORIZONTAL);
                dotContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                boolean isDefault;
                //取出文件中的表情id
                String[] faceFiles = res.getAssets().list(path);
                int currentPage = 1;
                isDefault = tag.equals("default");
                // Each asset file becomes one face. Its id is the file name without the extension
                // (for example "smile.gif" gives "smile"), and its index is its position in the
                // listing.
                for (i = 0; i < faceFiles.length; i++) {
                    InputStream ims = assetManager.open(path + "/" + faceFiles[i]);
                    Drawable drawable = Drawable.createFromStream(ims, null);
                    ims.close();
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", faceFiles[i].substring(0, faceFiles[i].lastIndexOf(".")));
                    map.put("index", i);
                    map.put("drawable", drawable);
                    if (!tag.equals("default")) {
                        map.put("desc", faceData.get(i).get("desc"));
                        map.put("url", faceData.get(i).get("url"));
                    }
                    faceList.add(map);
                    // Decides where a page ends. Extra groups break after every count faces.
                    // Default groups break one face earlier so a delete cell fills the last slot;
                    // the i / count term shifts the test by one for each full page. Example with
                    // count 21: breaks at i = 19 (20 faces) and i = 39 (20 more). The last file
                    // always closes a page.
                    if ((isDefault && (i + 2 + i / count) % count == 0 || i == faceFiles.length - 1) || (!isDefault && (i + 1) % count == 0 || i == faceFiles.length - 1)) {
                        if (isDefault) {
                            // The null entry becomes the delete cell, so each default page holds
                            // count − 1 faces plus delete.
                            faceList.add(null);
                        }
                        GridView grid = new GridView(this.mContext);
                        grid.setScrollContainer(false);
                        grid.setSelector(android.R.color.transparent);
                        grid.setVerticalFadingEdgeEnabled(false);              //取消滚动时出现的边框(上方）
                        grid.setVerticalScrollBarEnabled(false);//不显示SrcollBar
                        if (Build.VERSION.SDK_INT >= 9) {
                            grid.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
                        }
                        // Every grid reports taps to the enclosing RemindInputBox's onItemClick.
                        // faceList is then replaced, so each adapter keeps only its own page's
                        // entries.
                        FaceAdapter adapter = new FaceAdapter(this.mContext, isDefault, tag, row, faceList);
                        grid.setNumColumns(column);
                        grid.setAdapter(adapter);
                        grid.setOnItemClickListener(RemindInputBox.this);
                        faceList = new ArrayList<>();
                        grids.add(grid);

                        // One dot per page; only the first page's dot starts checked.
                        dotContainer.addView(getDotView(R.drawable.bg_pagination_dot_default, R.drawable.bg_pagination_dot_checked, currentPage == 1));
                        currentPage++;
                    }
                }

                ViewPager pager = new ViewPager(this.mContext);
                ViewGroup.LayoutParams vpParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FACE_CONTAINER_HEIGHT);
                pager.setLayoutParams(vpParam);
                pager.setPadding(0, DisplayUtil.dip2px(5f), 0, DisplayUtil.dip2px(5f));

                PagerAdapter pagerAdapter = new FacePagerAdapter(grids);
                pager.setAdapter(pagerAdapter);
                // Keeps the dots in step with the page shown when the user swipes.
                pager.setOnPageChangeListener(new FacePageChangeListener(dotContainer));

                ((LinearLayout) faceGroup).addView(pager);

                //页码指示点
                ((LinearLayout) faceGroup).addView(dotContainer);

            } catch (IOException e) {

                e.printStackTrace();
            }
            // If reading the asset folder fails, the white container is returned empty or partly
            // filled.
            return faceGroup;

        }

        /**
         * Creates a page dot showing the checked or default icon. It stores the checked state and
         * both icon ids as tags for FacePageChangeListener.
         */
        private ImageView getDotView(int defaultRes, int checkRes, Boolean checked) {
            ImageView dot = new ImageView(this.mContext);
            LinearLayout.LayoutParams dotParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dotParam.leftMargin = DisplayUtil.dip2px(5f);
            dotParam.rightMargin = DisplayUtil.dip2px(5f);
            dot.setLayoutParams(dotParam);
            dot.setImageResource(checked ? checkRes : defaultRes);
            dot.setTag(checked);
            dot.setTag(R.id.pageIconDefault, defaultRes);
            dot.setTag(R.id.pageIconChecked, checkRes);
            return dot;
        }

    }
}
