/*
 * Implements a chat input bar as a RelativeLayout: a text field with a send button, a row of
 * feature buttons, and three slide-up panels for voice recording, recent photos and emoji or
 * sticker faces. Clicks and gestures go through changeUI, which moves between InputState values,
 * shows or hides the keyboard, swaps icons and runs the slide animations. The host receives events
 * through the OnChatInputClickListener set by setChatInputClickEvent. A burn flag changes partway
 * through a flip animation; it restyles the icons, hint and send button and limits faces to the
 * default group. Voice input is a press, hold and release on the record button: a SpeexRecorder
 * starts after 800 ms, a popup counts down 60 s, and the audio is reported as Base64, so
 * setRootParent must be called before any recording starts.
 */
package com.cynorio.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.cynorio.protocol.Api;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.speex.SpeexRecorder;
import com.cynorio.ui.activity.chat.OnChatInputClickListener;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.AudioUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.Log;
import com.cynorio.util.SPUtil;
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

public class ChatInputBox extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Panel height of 170 dp in pixels, computed once when the class loads. It sets the face pager
     * height and, divided by a group's row count, the height of each face cell.
     */
    private static final int FACE_CONTAINER_HEIGHT = DisplayUtil.dip2px(170);
    @ViewInject(R.id.editText)
    EditText editText;
    @ViewInject(R.id.btnSoundRecord)
    ImageView btnSoundRecord;
    @ViewInject(R.id.btn_send)
    Button btn_send;
    @ViewInject(R.id.sendselectlayout)
    LinearLayout sendselectlayout;
    /**
     * Receives the bar's events through setChatInputClickEvent. It may stay null, in which case
     * most buttons do nothing.
     */
    OnChatInputClickListener listener;
    @ViewInject(R.id.chat_sound_btn)
    ImageButton chat_sound_btn;
    @ViewInject(R.id.lySound)
    LinearLayout lySound;
    @ViewInject(R.id.chat_image_btn)
    ImageButton chat_image_btn;
    @ViewInject(R.id.soundRecordState)
    ImageView soundRecordState;
    @ViewInject(R.id.lyImage)
    LinearLayout lyImage;
    @ViewInject(R.id.chat_location_btn)
    ImageButton chat_location_btn;
    @ViewInject(R.id.chat_express_btn)
    ImageButton chat_express_btn;
    @ViewInject(R.id.chat_video_btn)
    ImageButton chat_video_btn;
    @ViewInject(R.id.chat_sibo_btn)
    ImageButton chat_sibo_btn;
    @ViewInject(R.id.chat_gift_btn)
    ImageButton chat_gift_btn;
    @ViewInject(R.id.chat_burn_btn)
    ImageButton chat_burn_btn;
    @ViewInject(R.id.face_hscrollview)
    HorizontalScrollView horizontalScrollView;
    @ViewInject(R.id.lytFace)
    LinearLayout lytFace;
    @ViewInject(R.id.faceok)
    Button faceok;
    @ViewInject(R.id.image_album)
    Button image_album;
    @ViewInject(R.id.image_camera)
    Button image_camera;
    @ViewInject(R.id.image_send)
    Button image_send;
    @ViewInject(R.id.chat_image_recycleview)
    RecyclerView chat_image_recycleview;
    @ViewInject(R.id.tipLayout)
    LinearLayout tipLayout;
    /**
     * Adapter for the horizontal recent-photo strip. It is built in init over localUrls and holds
     * the current photo selection, which onClick reads for the album and send buttons.
     */
    ChatImgSelectAdapter chatImgSelectAdapter;
    /**
     * Burn flag. changeUI sets it for STATE_BURN and STATE_CLOSE_BURN, and the flip animation
     * toggles it. While it is true, changeUI keeps the burn icons instead of swapping in normal or
     * selected ones, sending uses maxBurnInputWords, and initFaces builds only the default group.
     */
    public boolean isBurn = false;
    /**
     * Set once the face tabs are built. Together with currentBurnState it lets the face button
     * skip initFaces unless burn mode has changed since the last build.
     */
    public boolean isFaceInited = false;
    /**
     * 上一次打开或关闭 是不是 阅后即焚
     */
    public boolean currentBurnState = false;
    /**
     * Bar types, read from the chatType attribute or from setCurrentType. initUI maps each type to
     * a set of visible feature buttons.
     */
    public final static int GROUPCHAT = 1;
    public final static int CHAT = 0;
    public final static int COMMENT = 2;
    public final static int SIBO = 3;
    /**
     * Cap on how many recent gallery photos getNearPhotos loads into the photo strip.
     */
    public final static int MAXSELECTIMGNUM = 10;
    public int currentType;
    /**
     * Send limits are compared with String.length of the typed text, so they count UTF-16 units,
     * not visible characters. Integer.MAX_VALUE can never be exceeded, so it leaves the text
     * unlimited.
     */
    public int maxInputWords = Integer.MAX_VALUE;
    public int maxBurnInputWords = Integer.MAX_VALUE;
    public boolean mSupportBurn;

    /**
     * Sets the type and reapplies button visibility. The photo adapter keeps the type it was given
     * when init created it.
     */
    public void setCurrentType(int currentType) {
        this.currentType = currentType;
        initUI(currentType);
    }

    public int getCurrentType() {
        return currentType;
    }

    /**
     * Runs before init in both XML constructors, so the first initUI call and the photo adapter
     * see the declared type.
     */
    private void initAttr(Context context, AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.ChatInputBox);
        if (array == null) {
            return;
        }
        // Defaults are type CHAT, both word limits Integer.MAX_VALUE and burn support off. With no
        // attributes the fields keep their initial values, so currentType is 0, which is CHAT.
        this.currentType = array.getInt(R.styleable.ChatInputBox_chatType, CHAT);
        this.maxInputWords = array.getInteger(R.styleable.ChatInputBox_maxInputWords, Integer.MAX_VALUE);
        this.maxBurnInputWords = array.getInteger(R.styleable.ChatInputBox_maxBurnInputWords, Integer.MAX_VALUE);
        this.mSupportBurn = array.getBoolean(R.styleable.ChatInputBox_supportBurn, false);
        array.recycle();
    }

    /**
     * CHAT shows location, gift, burn and video; GROUPCHAT shows location and video; SIBO shows
     * location, gift, burn and chat_sibo_btn; COMMENT shows none of them. An unknown type leaves
     * these five as they were. Sound, image and express buttons are shown for every type.
     */
    private void initUI(int type) {
        switch (type) {
            case GROUPCHAT:
                chat_location_btn.setVisibility(VISIBLE);
                chat_gift_btn.setVisibility(GONE);
                chat_burn_btn.setVisibility(GONE);
                chat_video_btn.setVisibility(VISIBLE);
                chat_sibo_btn.setVisibility(GONE);
                break;
            case COMMENT:
                chat_location_btn.setVisibility(GONE);
                chat_gift_btn.setVisibility(GONE);
                chat_burn_btn.setVisibility(GONE);
                chat_video_btn.setVisibility(GONE);
                chat_sibo_btn.setVisibility(GONE);
                break;
            case SIBO:
                chat_location_btn.setVisibility(VISIBLE);
                chat_gift_btn.setVisibility(VISIBLE);
                chat_burn_btn.setVisibility(VISIBLE);
                chat_video_btn.setVisibility(GONE);
                chat_sibo_btn.setVisibility(VISIBLE);
                break;
            case CHAT:
                chat_location_btn.setVisibility(VISIBLE);
                chat_gift_btn.setVisibility(VISIBLE);
                chat_burn_btn.setVisibility(VISIBLE);
                chat_video_btn.setVisibility(VISIBLE);
                chat_sibo_btn.setVisibility(GONE);
                break;
            default:
                break;
        }
        chat_sound_btn.setVisibility(VISIBLE);
        chat_image_btn.setVisibility(VISIBLE);
        chat_express_btn.setVisibility(VISIBLE);
    }

    /**
     * Last state applied by changeUI. It is null until the first call, so the first call always
     * runs.
     */
    private InputState currentInputState;

    /**
     * A call with the state already in effect returns at once, so the animations and the tip are
     * not replayed. Face, image and sound states hide the keyboard, select one icon and slide the
     * bar up. STATE_ALL_HIDE slides it down, and the burn states restyle the whole row.
     */
    public void changeUI(InputState state) {
        if (currentInputState != null && currentInputState == state) {
            return;
        }
        switch (state) {
            case STATE_ALL_HIDE:
                // Hides the keyboard. Icons are reset only outside burn mode, because burn mode
                // keeps its own icon set until STATE_CLOSE_BURN.
                showSoftInputState(false);
                if (!isBurn) {
                    chat_sound_btn.setImageResource(R.drawable.chat_sound_normal);
                    chat_image_btn.setImageResource(R.drawable.chat_image_normal);
                    chat_express_btn.setImageResource(R.drawable.chat_express_normal);
                }
                //私播引导使用  ---------------------------------------------------------------STARTS
                if (currentType == SIBO && chat_sibo_btn.getVisibility() == VISIBLE) {
                    // One-time tip per user name. The preference keyed by the user name plus
                    // "_sibo" defaults to "0". On the first hide in a SIBO bar it is set to "1"
                    // and tipLayout shows for 3000 ms, so later hides skip the tip.
                    String key = (Api.getInstance().getUserName()) + "_sibo";
                    boolean needVisible = TextUtils.equals(SPUtil.getInstance().getStringPreferences(key, "0"), "0");
                    if (needVisible) {
                        SPUtil.getInstance().setStringPreferences(key, "1");
                        tipLayout.setVisibility(VISIBLE);
                        tipLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tipLayout.setVisibility(GONE);
                            }
                        }, 3000L);
                    }
                }
                //私播引导使用  ------------------------------------------------------------------------------ENDS
                startLayoutGoneAnim();
                break;
            // Opening the keyboard hides all panels at once, with no slide-down animation. It does
            // not call startLayoutGoneAnim, so a pending gift jump is not fired here.
            case STATE_SOFTINPUT:
                showSoftInputState(true);
                if (!isBurn) {
                    chat_sound_btn.setImageResource(R.drawable.chat_sound_normal);
                    chat_image_btn.setImageResource(R.drawable.chat_image_normal);
                    chat_express_btn.setImageResource(R.drawable.chat_express_normal);
                }
                lySound.setVisibility(View.GONE);
                lyImage.setVisibility(View.GONE);
                lytFace.setVisibility(View.GONE);
                break;
            case STATE_FACE:
                showSoftInputState(false);
                if (!isBurn) {
                    chat_sound_btn.setImageResource(R.drawable.chat_sound_normal);
                    chat_image_btn.setImageResource(R.drawable.chat_image_normal);
                    chat_express_btn.setImageResource(R.drawable.chat_express_selected);
                }
                // startLayoutVisibleAnim runs before the panel is made visible. It slides only
                // while all three panels are still gone, so switching from one panel to another
                // swaps the content without replaying the slide.
                startLayoutVisibleAnim();
                lySound.setVisibility(View.GONE);
                lyImage.setVisibility(View.GONE);
                lytFace.setVisibility(View.VISIBLE);
                break;
            case STATE_IMAGE:
                showSoftInputState(false);
                if (!isBurn) {
                    chat_sound_btn.setImageResource(R.drawable.chat_sound_normal);
                    chat_image_btn.setImageResource(R.drawable.chat_image_selected);
                    chat_express_btn.setImageResource(R.drawable.chat_express_normal);
                }
                startLayoutVisibleAnim();
                lySound.setVisibility(View.GONE);
                lyImage.setVisibility(View.VISIBLE);
                lytFace.setVisibility(View.GONE);
                break;
            case STATE_SOUND:
                showSoftInputState(false);
                if (!isBurn) {
                    chat_sound_btn.setImageResource(R.drawable.chat_sound_selected);
                    chat_image_btn.setImageResource(R.drawable.chat_image_normal);
                    chat_express_btn.setImageResource(R.drawable.chat_express_normal);
                }
                startLayoutVisibleAnim();
                lySound.setVisibility(View.VISIBLE);
                lyImage.setVisibility(View.GONE);
                lytFace.setVisibility(View.GONE);
                break;
            // Changes buttons only. Unlike the other states it leaves the keyboard and panels
            // alone, and it resets the sound, image and express icons even in burn mode.
            case STATE_CUSTOMER_CHAT:
                chat_location_btn.setVisibility(VISIBLE);
                chat_gift_btn.setVisibility(VISIBLE);
                chat_burn_btn.setVisibility(GONE);
                chat_sound_btn.setImageResource(R.drawable.chat_sound_normal);
                chat_image_btn.setImageResource(R.drawable.chat_image_normal);
                chat_express_btn.setImageResource(R.drawable.chat_express_normal);
                break;
            // isBurn is set before restyling, so the text watcher and the send limit switch to
            // burn values at once. The send background changes here only when there is text; an
            // empty field keeps the no-text background that the text watcher set.
            case STATE_BURN:
                isBurn = true;
                showSoftInputState(false);
                chat_sibo_btn.setVisibility(GONE);
                chat_location_btn.setVisibility(GONE);
                chat_gift_btn.setVisibility(VISIBLE);
                chat_burn_btn.setVisibility(VISIBLE);
                editText.setHint(mContext.getResources().getString(R.string.groupchathint));
                if (!StringUtil.isEmpty(editText.getText().toString())) {
                    btn_send.setBackgroundResource(R.drawable.btn_chat_burn);
                }
                chat_burn_btn.setImageResource(R.drawable.chat_burn_open);
                chat_sound_btn.setImageResource(R.drawable.chat_sound_burn);
                chat_video_btn.setImageResource(R.drawable.chat_video_burn);
                chat_image_btn.setImageResource(R.drawable.chat_image_burn);
                chat_express_btn.setImageResource(R.drawable.chat_express_burn);
                chat_gift_btn.setImageResource(R.drawable.chat_gift_burn);
                startLayoutGoneAnim();
                break;
            // Restores the normal row. chat_sibo_btn comes back only for a SIBO bar, while
            // location, gift and burn are shown here for every type.
            case STATE_CLOSE_BURN:
                isBurn = false;
                showSoftInputState(false);
                if (currentType == SIBO) {
                    chat_sibo_btn.setVisibility(VISIBLE);
                } else {
                    chat_sibo_btn.setVisibility(GONE);
                }
                chat_location_btn.setVisibility(VISIBLE);
                chat_gift_btn.setVisibility(VISIBLE);
                chat_burn_btn.setVisibility(VISIBLE);
                editText.setHint(mContext.getResources().getString(R.string.chathint));
                if (!StringUtil.isEmpty(editText.getText().toString())) {
                    btn_send.setBackgroundResource(R.drawable.btn_chat_text);
                }
                chat_burn_btn.setImageResource(R.drawable.chat_burn_close);
                chat_sound_btn.setImageResource(R.drawable.chat_sound_normal);
                chat_video_btn.setImageResource(R.drawable.chat_video_normal);
                chat_image_btn.setImageResource(R.drawable.chat_image_normal);
                chat_express_btn.setImageResource(R.drawable.chat_express_normal);
                chat_gift_btn.setImageResource(R.drawable.chat_gift_normal);
                startLayoutGoneAnim();
                break;

        }
        // Also recorded for STATE_BURN and STATE_CLOSE_BURN, so the next request is compared with
        // the burn switch rather than with the earlier panel state.
        currentInputState = state;
    }

    private Context mContext;

    /**
     * Constructor for code-built instances. No attributes are read, so the type stays CHAT and
     * both word limits stay Integer.MAX_VALUE until the public fields or setCurrentType change
     * them.
     */
    public ChatInputBox(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    /**
     * XML constructor. Attributes are read before init, so the inflated buttons are set up for the
     * declared type.
     */
    public ChatInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initAttr(context, attrs);
        init(context);
    }

    public ChatInputBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initAttr(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout into this view, fills the injected fields, configures the text field and
     * photo strip, then applies type visibility and listeners. inject must run right after
     * inflate, because every later step uses those fields.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.chat_input_box, this, true);
        ViewUtils.inject(this);
        editText.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
        editText.setMaxLines(4);
        editText.requestFocus();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chat_image_recycleview.setLayoutManager(linearLayoutManager);
        chat_image_recycleview.setHasFixedSize(true);
        // The adapter receives localUrls, the list that getNearPhotos later clears and refills,
        // and the current type, which setCurrentType does not pass on later.
        chatImgSelectAdapter = new ChatImgSelectAdapter(mContext, localUrls, currentType);
        chat_image_recycleview.setAdapter(chatImgSelectAdapter);
        // Replaces the scroll view's layout params with plain wrap-content RelativeLayout params,
        // which carry no layout rules.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        horizontalScrollView.setLayoutParams(layoutParams);
        initUI(currentType);
        initClickListener();
    }

    public void setChatInputClickEvent(OnChatInputClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the keyboard through IMEUtil, with sendselectlayout as the view passed to it.
     */
    private void showSoftInputState(boolean open) {
        if (open) {
            IMEUtil.showSoftKeyboard(sendselectlayout);
        } else {
            IMEUtil.hideSoftKeyboard(sendselectlayout);
        }
    }

    /**
     * Routes every button to onClick. It also sets the touch, key and text listeners on the field
     * and the press-and-hold gesture on the record button.
     */
    private void initClickListener() {
        btn_send.setOnClickListener(this);
        chat_sound_btn.setOnClickListener(this);
        chat_video_btn.setOnClickListener(this);
        chat_sibo_btn.setOnClickListener(this);
        chat_image_btn.setOnClickListener(this);
        chat_location_btn.setOnClickListener(this);
        chat_express_btn.setOnClickListener(this);
        chat_gift_btn.setOnClickListener(this);
        chat_burn_btn.setOnClickListener(this);
        image_album.setOnClickListener(this);
        image_camera.setOnClickListener(this);
        image_send.setOnClickListener(this);
        faceok.setOnClickListener(this);
        // Returns false, so the EditText still handles the touch itself. On release it switches to
        // the keyboard state, and 250 ms later the host gets onLayoutChange.
        editText.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    changeUI(InputState.STATE_SOFTINPUT);
                    postDelayed(() -> {
                        if (listener != null) {
                            listener.onLayoutChange();
                        }
                    }, 250);
                    break;
                default:
                    break;
            }
            return false;
        });
        // Handles delete when the cursor is past position 0. The text before the cursor goes
        // through FaceUtil.delLastFace, is joined back to the rest, and the cursor is placed at
        // the end of the shortened front part. For example, "ab|cd" splits into front "ab" and
        // tail "cd". Returning true stops the default one-character delete.
        editText.setOnKeyListener((v, keyCode, event) -> {
            int index = editText.getSelectionEnd();
            if (index > 0 && event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_DEL) {//判断是否为软键盘的删除键
                String text = editText.getText().toString();
                String tail = editText.getText().toString().substring(index, text.length());
                String front = editText.getText().toString().substring(0, index);
                front = FaceUtil.delLastFace(front);
                FaceConvertUtil.setTextKeepEmoji(editText, front + tail);
                editText.setSelection(front.length());
                return true;
            }
            return false;
        });
        // Sets the send button background on every edit: the no-text background when the field is
        // empty, otherwise the burn or the normal text background depending on isBurn.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                if (editText.getText() != null && !StringUtil.isEmpty(editText.getText().toString())) {
                    if (isBurn) {
                        btn_send.setBackgroundResource(R.drawable.btn_chat_burn);
                    } else {
                        btn_send.setBackgroundResource(R.drawable.btn_chat_text);
                    }
                } else {
                    btn_send.setBackgroundResource(R.drawable.btn_chat_no_text);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnSoundRecord.performClick();
        // The record button consumes every touch by returning true. Each touch first stops Speex
        // playback and turns off auto play. In tourist login mode only the press is handled: it
        // hides the panels and opens login, and nothing is recorded.
        btnSoundRecord.setOnTouchListener((view, event) -> {
            SpeexPlayer.getInstance().setAutoPlay(false);
            SpeexPlayer.getInstance().stop();
            if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    //游客模式点击录音时 跳转到登录界面
                    changeUI(InputState.STATE_ALL_HIDE);
                    UserLoginMode.getInstance().toLogin(getContext());
                }
            } else {
                int action = event.getAction();
                switch (action) {
                    // The press sets isRecording at once, which blocks onClick and disables the
                    // text field. It saves the raw Y for the cancel swipe, plays the record sound
                    // and schedules startRecording 800 ms later. A release within those 800 ms
                    // removes that callback in reInitRecord, so nothing is recorded.
                    case MotionEvent.ACTION_DOWN:
                        isCancel = false;
                        isRecording = true;
                        editText.setEnabled(false);
                        y_start = event.getRawY();
                        AudioUtil.playRecordSound();
                        postDelayed(mSoundRecordRunnable, 800);
                        soundRecordState.setImageResource(R.drawable.chat_sound_recording);
                        break;
                    // Release ends the take only if one is active. If a cancel swipe has already
                    // set isCancel, finishRecord reports the take as cancelled.
                    case MotionEvent.ACTION_UP:
                        if (isRecording) {
                            reInitRecord();
                        }
                        break;
                    // A cancelled gesture drops the take through cancelRecord, which reports it as
                    // cancelled.
                    case MotionEvent.ACTION_CANCEL:
                        cancelRecord();
                        break;
                    // Raw Y grows downward, so y_start - y_end is the upward distance. A press at
                    // 1500 moved to 1380 gives 120 > 100, which shows the cancel hint; moving back
                    // to 1420 gives 80 and restores the recording hint. Before the first popup is
                    // built the text view is null, so only the flag changes.
                    case MotionEvent.ACTION_MOVE:
                        y_end = event.getRawY();
                        if (!isCancel && y_start - y_end > 100) {
                            if (mRecordText != null) {
                                recordImg.setVisibility(View.VISIBLE);
                                aviImg.setVisibility(View.GONE);
                                mRecordText.setText(R.string.sound_cancel);
                            }
                            isCancel = true;
                        }
                        if (isCancel && y_start - y_end <= 100) {
                            if (mRecordText != null) {
                                recordImg.setVisibility(View.GONE);
                                aviImg.setVisibility(View.VISIBLE);
                                mRecordText.setText(R.string.sound_record_explain);
                            }
                            isCancel = false;
                        }
                        break;
                    default:
                        break;
                }
            }
            return true;
        });
    }

    /**
     * 相册文件刷新后需要通知此方法，删除被破坏的选择数据
     */
    public void notifyImages() {
        // Walks the loaded photo paths. Any path whose file is gone is removed from the selection
        // list, and if at least one was missing the strip is reloaded with the newest photos. An
        // empty list returns early.
        List<String> selects = chatImgSelectAdapter.getSelectUrls();
        List<String> lists = chatImgSelectAdapter.getLists();
        if (ArrayUtils.isEmpty(lists)) {
            return;
        }
        boolean anyMissing = false;
        for (String path : lists) {
            if (!new File(path).exists()) {
                anyMissing = true;
                if (selects.contains(path)) {
                    selects.remove(path);
                }
            }
        }
        if (anyMissing) chatImgSelectAdapter.setLists(getNearPhotos(MAXSELECTIMGNUM));
    }

    /**
     * Shows the sound panel and notifies onLayoutChange 250 ms later. The sound button itself only
     * calls onAudioClick, so the host decides when to call this.
     */
    public void doAudio() {
        changeUI(InputState.STATE_SOUND);
        postDelayed(() -> {
            if (listener != null) {
                listener.onLayoutChange();
            }
        }, 250);
    }

    /**
     * Clears the selection and reloads up to MAXSELECTIMGNUM recent photos before showing the
     * image panel, so each opening starts with nothing selected.
     */
    public void doImage() {
        chatImgSelectAdapter.clearSelectUrls();
        chatImgSelectAdapter.setLists(getNearPhotos(MAXSELECTIMGNUM));
        changeUI(InputState.STATE_IMAGE);
        postDelayed(() -> {
            if (listener != null) {
                listener.onLayoutChange();
            }
        }, 250);
    }

    @Override
    public void onClick(View view) {
        // While a recording is active every button is ignored. Clicks that
        // CommonUtils.isFastDoubleClick(500) reports as repeats are ignored too.
        if (isRecording) {
            return;
        }
        if (CommonUtils.isFastDoubleClick(500)) {
            return;
        }
        switch (view.getId()) {

            // Whitespace-only text is cleared without sending. The limit depends on burn mode:
            // with maxBurnInputWords at 100, a 120-character message shows a toast with 100 and
            // keeps the text. Otherwise the text goes to onSendButtonClick and the field is
            // cleared afterwards.
            case R.id.btn_send:
                if (listener != null && !isRecording) {
                    String msg = editText.getText().toString();
                    if (msg.trim().equals("") || msg == null) {
                        editText.setText("");
                        return;
                    }
                    int limitWords = isBurn ? maxBurnInputWords : maxInputWords;
                    if (msg.length() > limitWords) {
                        ToastUtil.showToast(mContext, "不能超过" + limitWords + "字", Toast.LENGTH_SHORT);
                        return;
                    }
                    listener.onSendButtonClick(msg);
                    editText.setText("");
                }
                break;
            // Pressing again while the panel is open closes everything. Otherwise the host is
            // asked through onAudioClick and opens the panel itself, for example with doAudio.
            case R.id.chat_sound_btn:
                if (lySound.getVisibility() == View.VISIBLE) {
                    changeUI(InputState.STATE_ALL_HIDE);
                } else {
                    if (listener != null) {
                        listener.onAudioClick();
                    }
                }
                break;
            case R.id.chat_image_btn:
                if (lyImage.getVisibility() == View.VISIBLE) {
                    changeUI(InputState.STATE_ALL_HIDE);
                } else {
                    if (listener != null) {
                        listener.onImageClick();
                    }
                }
                break;
            case R.id.chat_location_btn:
                if (listener != null) {
                    listener.onLocationClick();
                }
                break;
            // Faces are built on first open and rebuilt whenever burn mode differs from the last
            // build, because burn mode limits the tabs to the default group.
            case R.id.chat_express_btn:
                if (lytFace.getVisibility() == View.VISIBLE) {
                    changeUI(InputState.STATE_ALL_HIDE);
                } else {
                    if (!isFaceInited || currentBurnState != isBurn) {
                        currentBurnState = isBurn;
                        isFaceInited = true;
                        initFaces();
                    }
                    changeUI(InputState.STATE_FACE);
                    postDelayed(() -> {
                        if (listener != null) {
                            listener.onLayoutChange();
                        }
                    }, 250);
                }
                break;
            case R.id.chat_video_btn:
                if (listener != null) {
                    changeUI(InputState.STATE_ALL_HIDE);
                    listener.onVideoClick();
                }
                break;
            case R.id.chat_sibo_btn:
                if (listener != null) {
                    listener.onSiboClick();
                }
                break;
            // Same checks as the send button, but the field is cleared before onSendButtonClick is
            // called.
            case R.id.faceok:
                if (listener != null) {
                    String msg = editText.getText().toString();
                    if (msg.trim().equals("") || msg == null) {
                        editText.setText("");
                        return;
                    }
                    int limitWords = isBurn ? maxBurnInputWords : maxInputWords;
                    if (msg.length() > limitWords) {
                        ToastUtil.showToast(mContext, "不能超过" + limitWords + "字", Toast.LENGTH_SHORT);
                        return;
                    }
                    editText.setText("");
                    listener.onSendButtonClick(msg);
                }
                break;
            // Jumps straight to the gift view only in STATE_ALL_HIDE. Otherwise goGift is set and
            // the panels close first, and startLayoutGoneAnim fires onGiftClick either at once or
            // when the slide-down ends. From STATE_SOFTINPUT no panel is visible, so the jump
            // happens immediately.
            case R.id.chat_gift_btn:
                if (currentInputState == InputState.STATE_ALL_HIDE) {
                    goGift = false;
                    listener.onGiftClick();
                } else {
                    //点击跳转状态
                    goGift = true;
                    changeUI(InputState.STATE_ALL_HIDE);
                }
                break;
            // Starts the flip only. The burn flag and the UI change partway through the animation,
            // not here.
            case R.id.chat_burn_btn:
                startchangeStateAnim(sendselectlayout, isBurn);
                break;
            case R.id.image_album:
                // 先获得数据
                if (listener != null) {
                    // Hands the current photo selection to the host for the album.
                    List<String> urls = chatImgSelectAdapter.getSelectUrls();
                    listener.onAlbumClick(urls);
                }
                break;
            case R.id.image_camera:
                if (listener != null) {
                    changeUI(InputState.STATE_ALL_HIDE);
                    listener.onCameraClick();
                }
                break;
            // The selection is copied before clearSelectUrls, so the host keeps its list and the
            // loop can still find the cells to redraw. Only the sent paths that are still in the
            // strip are refreshed. An empty selection shows a toast instead.
            case R.id.image_send:
                // 先获得数据
                List<String> urls = new ArrayList<>();
                urls.addAll(chatImgSelectAdapter.getSelectUrls());
                if (CommonUtils.isFastDoubleClick(1000)) {
                    return;
                }
                if (listener != null && !ArrayUtils.isEmpty(urls)) {
                    listener.onImageSelected(urls);
                    chatImgSelectAdapter.clearSelectUrls();
                    for (String path : urls) {
                        int index = chatImgSelectAdapter.getLists().indexOf(path);
                        if (index != -1) {
                            chatImgSelectAdapter.notifyItemChanged(index);
                        }
                    }
                } else {
                    ToastUtil.show("请至少选择一张照片");
                }
                break;
        }
    }

    /**
     * Holds recent photo paths. It is shared with the adapter created in init, and getNearPhotos
     * clears and refills it.
     */
    List<String> localUrls = new ArrayList<>();
    /**
     * Pending gift jump. It is set when the gift button must first close the panels, and
     * startLayoutGoneAnim clears it when it fires onGiftClick.
     */
    private boolean goGift = false;

    /**
     * Queries MediaStore for images of at least 30720 bytes (1024 * 30), newest _ID first. It
     * keeps paths whose files still exist until num are collected. It returns the shared localUrls
     * rather than a new list, so the result is cleared on the next call.
     */
    public List<String> getNearPhotos(int num) {
        localUrls.clear();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.SIZE + ">=" + (1024 * 30), null, MediaStore.Images.Media._ID + " DESC");
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));// 路径
            if (new File(path).exists()) {
                localUrls.add(path);
            }
            if (localUrls.size() >= num) {
                break;
            }
        }
        cursor.close();
        return localUrls;
    }

    /**
     * Both at -1 means the flip is not set up yet. startchangeStateAnim picks 0 to 180, or 0 to
     * -180 in burn mode, on first use, and changeRotation swaps the two after each toggle.
     */
    private float rotationFrom = -1;
    private float rotationTo = -1;

    /**
     * Swaps the flip direction and tilts each feature button by minus the new start angle. After
     * the first 0 to 180 flip, the start becomes 180 and the buttons get -180, the opposite of the
     * row's final 180. The next flip runs 180 to 0 and the buttons return to 0.
     */
    private void changeRotation() {
        float change = rotationFrom;
        rotationFrom = rotationTo;
        rotationTo = change;
        chat_sound_btn.setRotationX(-rotationFrom);
        chat_video_btn.setRotationX(-rotationFrom);
        chat_sibo_btn.setRotationX(-rotationFrom);
        chat_image_btn.setRotationX(-rotationFrom);
        chat_location_btn.setRotationX(-rotationFrom);
        chat_express_btn.setRotationX(-rotationFrom);
        chat_gift_btn.setRotationX(-rotationFrom);
        chat_burn_btn.setRotationX(-rotationFrom);
    }

    /**
     * Slides the whole bar up from 220 dp below over 300 ms. It does nothing when any panel is
     * already visible, and fill-after keeps the end position.
     */
    public void startLayoutVisibleAnim() {
        if (lySound.getVisibility() == View.VISIBLE || lyImage.getVisibility() == View.VISIBLE || lytFace.getVisibility() == View.VISIBLE) {
            return;
        }
        TranslateAnimation showAction = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, DisplayUtil.dip2px(220), Animation.ABSOLUTE, 0.0f);
        showAction.setDuration(300);
        showAction.setFillEnabled(true);
        showAction.setFillAfter(true);
        startAnimation(showAction);
    }

    /**
     * With no panel visible there is nothing to slide, so it only fires a pending gift jump.
     * Otherwise the bar slides 220 dp down over 200 ms and the panels are set to GONE only when
     * the animation ends, so they still count as visible during those 200 ms.
     */
    public void startLayoutGoneAnim() {
        if (lySound.getVisibility() == View.GONE && lyImage.getVisibility() == View.GONE && lytFace.getVisibility() == View.GONE) {
            Log.d("yyt", "点击跳转 == " + goGift);
            if (listener != null && goGift) {
                Log.d("yyt", "点击跳转 == ok");
                goGift = false;
                listener.onGiftClick();
            }
            return;
        }
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                DisplayUtil.dip2px(220));
        mHiddenAction.setDuration(200);
        mHiddenAction.setFillEnabled(true);
        mHiddenAction.setFillBefore(true);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Hides the three panels, then fires the pending gift jump once and clears it.
            @Override
            public void onAnimationEnd(Animation animation) {
                lySound.setVisibility(View.GONE);
                lyImage.setVisibility(View.GONE);
                lytFace.setVisibility(View.GONE);
                Log.d("yyt", "结束动画 == " + goGift);
                if (listener != null && goGift) {
                    Log.d("yyt", "结束动画 == ok");
                    goGift = false;
                    listener.onGiftClick();
                }
            }
        });
        startAnimation(mHiddenAction);

    }

    /**
     * Flips the given view around X over 500 ms. isNowBurn is the flag at the moment of the click.
     * The first frame whose angle falls between 70 and 90 degrees toggles isBurn; after that the
     * flag no longer equals currentBurn, so later frames of the same animation do nothing.
     */
    public void startchangeStateAnim(LinearLayout view, boolean isNowBurn) {
        if (rotationFrom == -1 && rotationTo == -1) {
            if (isBurn) {
                rotationFrom = 0;
                rotationTo = -180;
            } else {
                rotationFrom = 0;
                rotationTo = 180;
            }
        }
        final boolean currentBurn = isNowBurn;
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotationX", rotationFrom, rotationTo);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                // The int cast truncates, so -75.6 gives 75, which falls inside the window for
                // either flip direction.
                int value = (int) Math.abs(animatedValue);
                if (value >= 70 && value <= 90) {
                    if (currentBurn == isBurn) {   //任何前面有相反的请求进来都被忽略
                        isBurn = !isBurn;
                        changeRotation();
                        if (listener != null) {
                            listener.onStateChange(isBurn);
                        }
                        if (isBurn) {
                            changeUI(InputState.STATE_BURN);
                        } else {
                            changeUI(InputState.STATE_CLOSE_BURN);
                        }
                    }
                }
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(anim);
        set.start();
    }

    public boolean isRecording() {
        return this.isRecording;
    }

    public EditText getEditText() {
        return editText;
    }

    private ViewGroup mRootLayout;

    /**
     * Must be set before the first recording, because startRecording inflates the popup with this
     * view's context and shows it centred on it.
     */
    public void setRootParent(ViewGroup parentLayout) {
        this.mRootLayout = parentLayout;
    }

    /**
     * Marks the take as cancelled and ends it if one is active. isCancel stays true until the next
     * press resets it.
     */
    public void cancelRecord() {
        isCancel = true;
        if (isRecording) {
            reInitRecord();
        }
    }

    /**
     * Clears the recording flag first so onClick works again, re-enables the field, removes a
     * pending delayed start, then reports through finishRecord.
     */
    public void reInitRecord() {
        isRecording = false;
        editText.setEnabled(true);
        removeCallbacks(mSoundRecordRunnable);
        finishRecord();
        soundRecordState.setImageResource(R.drawable.chat_sound_record_stop);
    }

    private long mRecordBeginTime = 0;
    /**
     * The delayed start that a press posts 800 ms ahead. reInitRecord removes it if the press is
     * released sooner.
     */
    private Runnable mSoundRecordRunnable = new Runnable() {
        @Override
        public void run() {
            startRecording();
        }
    };

    private SpeexRecorder recorderInstance = null;
    private final int RECORD_CANCEL = 50;
    private boolean isCancel = false;
    /**
     * True from the press on the record button, before the delayed start, until reInitRecord.
     * onClick ignores every button while it is set.
     */
    private boolean isRecording;
    private float y_start = 0;
    private float y_end = 0;
    private TextView mRecordText;
    private ImageView recordImg;
    private PopupWindow mPopupWindow = null;

    /**
     * Stops playback and records the start time that finishRecord uses for the duration. The popup
     * is built once and reused afterwards; each take resets recordTime and the hint views before
     * showing it.
     */
    private void startRecording() {
        if (SpeexPlayer.getInstance().isPlaying()) {
            SpeexPlayer.getInstance().stop();
        }
        mRecordBeginTime = System.currentTimeMillis();
        if (mPopupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) mRootLayout.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.popwin_recordsound, null);
            mTime = (TextView) contentView.findViewById(R.id.tvTime);
            aviImg = (AVLoadingIndicatorView) contentView.findViewById(R.id.avi);
            recordImg = (ImageView) contentView.findViewById(R.id.img);
            mRecordText = (TextView) contentView.findViewById(R.id.explain);
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setAnimationStyle(R.style.chat_expand_anim);
        }
        recordImg.setVisibility(View.GONE);
        aviImg.setVisibility(View.VISIBLE);
        mRecordText.setText(R.string.sound_record_explain);
        mPopupWindow.showAtLocation(mRootLayout, Gravity.CENTER, 0, 0);
        if (mTime != null) {
            mTime.setText(R.string.sound_record_begin);
        }
        // finishRecord sets the timer and task to null, so each take gets new ones; a cancelled
        // java.util.Timer cannot schedule again.
        recordTime = 0;
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            // Runs on the Timer thread: it increments recordTime and posts the label update to the
            // UI thread. The first tick comes after 1000 ms and then every second, so after 15
            // ticks the label reads 45/60. At tick 60 it posts reInitRecord, which ends the take
            // if it is still running.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mTime != null) {
                        recordTime++;
                        mTime.post(new Runnable() {
                            @Override
                            public void run() {
                                mTime.setText((MAX_SEC - recordTime) + "/" + MAX_SEC);
                            }
                        });
                        if (recordTime == MAX_SEC) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isRecording) {
                                        reInitRecord();
                                    }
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
        // A leftover recorder is told to stop before a new SpeexRecorder starts on its own thread.
        // setRecording(true) is called after that thread starts.
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
            recorderInstance = null;
        }
        recorderInstance = new SpeexRecorder();
        new Thread(recorderInstance).start();
        recorderInstance.setRecording(true);
    }

    /**
     * Stops the recorder and reports to the host. With a start time and no cancel, the duration is
     * whole seconds by integer division (2999 ms gives 2), and the encoded bytes go out as Base64,
     * or null if there are none. A release within 800 ms leaves mRecordBeginTime at 0 and is
     * reported as cancelled with null and 0. The timer, task and popup are then torn down and the
     * start time reset.
     */
    private void finishRecord() {
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
        }
        Log.d("yyt", "00000, isCancel == " + isCancel);
        if (mRecordBeginTime > 0 && !isCancel) {
            Log.d("yyt", "11111");
            long time = System.currentTimeMillis() - mRecordBeginTime;
            byte[] bytes = recorderInstance.getEncodebytes();
            if (listener != null) {
                Log.d("yyt", "22222");
                if (time > 0 && bytes != null && bytes.length != 0) {
                    Log.d("yyt", "33333");
                    String str = Base64.encodeToString(bytes, Base64.DEFAULT);
                    listener.onFinishedRecord(isCancel, str, (int) (time / 1000));
                } else {
                    Log.d("yyt", "44444");
                    listener.onFinishedRecord(isCancel, null, (int) (time / 1000));
                }
            }
        } else {
            Log.d("yyt", "66666");
            if (listener != null) {
                Log.d("yyt", "77777");
                listener.onFinishedRecord(true, null, 0);
            }
        }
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
        mRecordBeginTime = 0;
    }

    private Timer mTimer;
    private TimerTask mTimerTask;
    private TextView mTime;
    /**
     * Recording limit in seconds. Both the countdown label and the automatic stop use it.
     */
    private final int MAX_SEC = 60;
    private int recordTime = 0;
    private AVLoadingIndicatorView aviImg;

    /**
     * Handles taps on face cells from every page; the cells carry keyed tags set by FaceAdapter.
     * In the default group, the delete cell removes the face before the cursor the same way the
     * key listener does, and other cells insert mFaceSymbols[index] at the cursor. Other groups
     * send the GIF as Base64 through onExtraFaceClick and leave the text unchanged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String faceGroup = (String) view.getTag(R.id.faceGroup);
        if (TextUtils.isEmpty(faceGroup)) return;

        if (faceGroup.equals("default")) {
            if (mFaceSymbols == null) return;
            String faceId = (String) view.getTag(R.id.faceId);
            if (StringUtil.isEmpty(faceId)) {
                return;
            }
            if (TextUtils.equals(faceId, "del")) {
                int index = editText.getSelectionEnd();
                if (index > 0) {
                    String text = editText.getText().toString();
                    String tail = editText.getText().toString().substring(index, text.length());
                    String front = editText.getText().toString().substring(0, index);
                    front = FaceUtil.delLastFace(front);
                    FaceConvertUtil.setTextKeepEmoji(editText, front + tail);
                    editText.setSelection(front.length());
                }
            } else {
                int start = editText.getSelectionEnd();
                int end = editText.getText().toString().length();//当前选中位置 + 之后部分
                // index is the file's position in the asset folder listing made in
                // createTabContent, so mFaceSymbols must follow the same order. With the cursor at
                // 3 in "hello" and a 4-character symbol, the result is "hel" + symbol + "lo" with
                // the cursor at 7.
                Integer index = (Integer) view.getTag(R.id.faceIndex);
                if (index < 0) {
                    return;
                }
                String text = editText.getText().toString().substring(0, start);
                text = text + mFaceSymbols[index] + editText.getText().toString().substring(start, end);
                FaceConvertUtil.setTextKeepEmoji(editText, text);
                editText.setSelection(start + mFaceSymbols[index].length());
            }
        } else {
            String desc = null;
            String faceUrl = (String) view.getTag(R.id.faceUrl);
            try {
                desc = (String) view.getTag(R.id.faceDesc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String faceId = (String) view.getTag(R.id.faceId);
            try {
                // Loads faces/<group>/<id>.gif from assets and Base64 encodes it. A missing file
                // or read error is printed and nothing is sent.
                InputStream in = getResources().getAssets().open("faces/" + faceGroup + "/" + faceId + ".gif");
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();
                String base64 = Base64.encodeToString(buffer, Base64.DEFAULT);
                if (listener != null) {
                    listener.onExtraFaceClick(faceGroup, faceId, desc, faceUrl, base64);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pager over prebuilt grid pages. POSITION_NONE makes the pager drop and re-add every page on
     * a data change. instantiateItem adds a page only when it has no parent, so a page that is
     * still attached is not added twice.
     */
    private class FacePagerAdapter extends PagerAdapter {

        private final List<View> mData;

        public FacePagerAdapter(List<View> data) {
            mData = data;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mData.get(position);
            if (view.getParent() == null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Grid adapter for one page of one group. A null entry is the delete cell that each default
     * page ends with.
     */
    private class FaceAdapter extends BaseAdapter {
        private Context mContext;
        private List<? extends Map<String, ?>> mData;
        private int mRows;
        private String mGroup;
        private boolean isDefault;

        public FaceAdapter(Context context, boolean isDefault, String group, int rows, List<? extends Map<String, ?>> data) {
            mContext = context;
            mGroup = group;
            mRows = rows;
            mData = data;
            this.isDefault = isDefault;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, ?> data = mData.get(position);
            // The plain tag holds the face ImageView and R.id.tvDesc the description view, both set
            // when a cell view is created. The face data goes into the keyed tags that onItemClick
            // reads on every bind, as a recycled cell may show another face.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (mGroup.equals("default")) {
                    convertView = inflater.inflate(R.layout.chat_view_face_default, null);
                } else {
                    convertView = inflater.inflate(R.layout.chat_view_face_item, null);
                }

                convertView.setTag(R.id.faceGroup, mGroup);
                // Cell height is the container height split by rows with integer division; for
                // example, 510 px over 3 rows gives 170 px per cell.
                int itemHeight = FACE_CONTAINER_HEIGHT / mRows;
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                convertView.setLayoutParams(lp);
                convertView.setTag(convertView.findViewById(R.id.ivFace));
                convertView.setTag(R.id.tvDesc, convertView.findViewById(R.id.ivDesc));
            }
            // For a null entry on a default page only faceId is set, to "del", which onItemClick
            // checks.
            if (data != null) {
                convertView.setTag(R.id.faceId, data.get("id"));
                convertView.setTag(R.id.faceDesc, data.get("desc"));
                convertView.setTag(R.id.faceUrl, data.get("url"));
                convertView.setTag(R.id.faceIndex, data.get("index"));
            } else {
                if (isDefault) convertView.setTag(R.id.faceId, "del");
            }

            if (data != null) {
                ((ImageView) convertView.getTag()).setImageDrawable((Drawable) data.get("drawable"));
                // Only non-default cells show a description label, filled from the "desc" value
                // taken from faceData.xml.
                if (!mGroup.equals("default")) {
                    ((TextView) convertView.getTag(R.id.tvDesc)).setText(data.get("desc").toString());
                }
            } else {
                if (isDefault) ((ImageView) convertView.getTag()).setImageResource(R.drawable.chat_face_del);
            }
            return convertView;
        }

        /**
         * Gets the column width from the public getter on API 16 and up, and from the private
         * mColumnWidth field by reflection below that. A missing field or blocked access is
         * rethrown as RuntimeException.
         */
        @SuppressLint("NewApi")
        public int getGridViewColumnWidth(GridView gridView) {
            int realWidth = 0;
            if (Build.VERSION.SDK_INT >= 16) {
                realWidth = gridView.getColumnWidth();
            } else {
                Field columnWidthF;
                try {
                    columnWidthF = GridView.class
                            .getDeclaredField("mColumnWidth");
                    columnWidthF.setAccessible(true);
                    realWidth = (Integer) columnWidthF.get(gridView);
                    columnWidthF.setAccessible(false);
                } catch (NoSuchFieldException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }

            }

            return realWidth;
        }
    }

    /**
     * Holds the dot row only through a WeakReference, so once the row is collected page changes do
     * nothing. On each page change the checked dot goes back to its default icon and the dot at
     * the new position is checked, using the tags that getDotView sets.
     */
    private static class FacePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        WeakReference<ViewGroup> mDotContainer;

        public FacePageChangeListener(ViewGroup dotContainer) {
            mDotContainer = new WeakReference<ViewGroup>(dotContainer);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            ViewGroup dotContainer = mDotContainer.get();
            if (dotContainer == null) return;
            ImageView pageIndicator;
            for (int i = 0; i < dotContainer.getChildCount(); i++) {
                pageIndicator = (ImageView) dotContainer.getChildAt(i);
                if ((Boolean) pageIndicator.getTag() == true) {//恢复为默认图标
                    pageIndicator.setImageResource((Integer) pageIndicator.getTag(R.id.pageIconDefault));
                    pageIndicator.setTag(false);
                }
                if (i == position) {
                    pageIndicator.setImageResource((Integer) pageIndicator.getTag(R.id.pageIconChecked));
                    pageIndicator.setTag(true);
                }
            }
        }
    }

    /**
     * Row and column counts per group name. initFaces fills them before adding tabs, and
     * createTabContent reads them.
     */
    private Map<String, Bundle> mFaceGroupInfos = new HashMap<String, Bundle>();
    /**
     * Static, so any instance's initFaces sets it and all instances share it. onItemClick ignores
     * default-group taps until it is set.
     */
    private static String[] mFaceSymbols;

    /**
     * Builds a tab's content when the TabHost asks for it: a ViewPager of GridView pages with a
     * row of page dots below it.
     */
    private class FaceTabContentFactory implements TabHost.TabContentFactory {
        private Context mContext;

        public FaceTabContentFactory(Context context) {
            mContext = context;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public View createTabContent(String tag) {
            // 根据分组标签初始化表情界面
            Bundle data = mFaceGroupInfos.get(tag);
            // A page holds rows times columns cells; 3 rows by 7 columns gives 21.
            int rows = data.getInt("row");
            int columns = data.getInt("column");
            int pageItemCount = rows * columns;
            Resources resources = getResources();

            AssetManager asset = resources.getAssets();
            String skinPath = "faces/" + tag;

            Context context = mContext;
            LinearLayout tabContent = new LinearLayout(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tabContent.setLayoutParams(lp);
            tabContent.setBackgroundColor(Color.WHITE);
            tabContent.setOrientation(LinearLayout.VERTICAL);

            try {


                LinearLayout indicatorContainer = new LinearLayout(context);
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                indicatorContainer.setLayoutParams(lp);
                indicatorContainer.setPadding(0, DisplayUtil.dip2px(5), 0, DisplayUtil.dip2px(5));
                indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
                indicatorContainer.setGravity(Gravity.CENTER_HORIZONTAL);

                // The default group needs no XML. Other groups read their description list from
                // faces/faceData.xml; parse errors are printed and leave faceDesc null.
                List<Map<String, String>> faceDesc = null;
                try {
                    if (tag.equals("default")) {
                    } else {
                        InputStream xml = asset.open("faces/faceData.xml");
                        try {
                            faceDesc = loadGifFace(xml, tag);
                        } finally {
                            xml.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<View> pages = new ArrayList<View>();
                List<Map<String, Object>> pageData = new ArrayList<Map<String, Object>>();
                // Lists the group's asset files and decodes each into a Drawable. The face id is
                // the file name up to its last dot, and desc and url come from faceDesc at the
                // same position i, not from the XML Index attribute.
                String[] items = resources.getAssets().list(skinPath);
                Map<String, Object> item;
                Drawable drawable;
                boolean isFirstDot = true;
                String id;
                for (int i = 0, count = items.length; i < count; i++) {
                    id = items[i];
                    InputStream is = asset.open(skinPath + "/" + id);
                    drawable = Drawable.createFromStream(is, null);
                    is.close();
                    item = new HashMap<String, Object>();
                    item.put("id", id.substring(0, id.lastIndexOf(".")));
                    item.put("index", i);
                    item.put("drawable", drawable);
                    if (!tag.equals("default")) {
                        item.put("desc", faceDesc.get(i).get("desc"));
                        item.put("url", faceDesc.get(i).get("url"));
                    }
                    pageData.add(item);

                    /**
                     * 默认分组，每页行列数-1，+1是为删除按钮
                     */
                    // 当满一页或遍历到最后一个素材则初始化GridView
                    if (tag.equals("default") && ((i + 2 + i / pageItemCount) % pageItemCount == 0 || i == count - 1)
                            || !tag.equals("default") && ((i + 1) % pageItemCount == 0 || i == count - 1)) {
                        // A page closes when it is full or at the last file. Default pages keep
                        // one cell for delete: with 21 cells, i = 19 gives 19 + 2 + 0 = 21,
                        // closing after 20 faces, and i = 39 gives 39 + 2 + 1 = 42, closing the
                        // next 20. The null added here becomes that delete cell.
                        if (tag.equals("default")) {
                            pageData.add(null);
                        }
                        GridView gridView = new GridView(context);
                        gridView.setScrollContainer(false);
                        gridView.setSelector(android.R.color.transparent);
                        gridView.setVerticalFadingEdgeEnabled(false);
                        gridView.setVerticalScrollBarEnabled(false);
                        if (Build.VERSION.SDK_INT >= 9) {
                            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        }
                        gridView.setNumColumns(columns);
                        // Each page gets its own adapter over the current pageData. The list is
                        // then replaced rather than cleared, so earlier pages keep their items.
                        gridView.setAdapter(new FaceAdapter(mContext, tag.equals("default"), tag, rows, pageData));
                        gridView.setOnItemClickListener(ChatInputBox.this);
                        pages.add(gridView);

                        // 每添加一页则添加一个小圆点
                        indicatorContainer.addView(getDotView(R.drawable.bg_pagination_dot_default,
                                R.drawable.bg_pagination_dot_checked, isFirstDot));
                        // Only the first dot starts checked, matching page 0, which the pager
                        // shows first.
                        if (isFirstDot) {
                            isFirstDot = false;
                        }

                        if (i < count - 1) {
                            pageData = new ArrayList<Map<String, Object>>();
                        }
                    }
                }

                ViewPager facePager = new ViewPager(context);
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FACE_CONTAINER_HEIGHT);
                facePager.setLayoutParams(lp);
                facePager.setPadding(0, DisplayUtil.dip2px(5), 0, DisplayUtil.dip2px(5));
                facePager.setAdapter(new FacePagerAdapter(pages));
                facePager.setOnPageChangeListener(new FacePageChangeListener(indicatorContainer));

                tabContent.addView(facePager);
                tabContent.addView(indicatorContainer);


            } catch (IOException e) {
                // An IOException from listing or opening assets stops the build before the pager
                // and dots are added, so the tab gets an empty container.
                e.printStackTrace();
            }
            return tabContent;
        }

        /**
         * The plain tag holds the checked flag that FacePageChangeListener reads and flips, and
         * the keyed tags keep both icon ids.
         */
        private ImageView getDotView(int defaultResId, int checkedResId, Boolean checked) {
            ImageView dot = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = DisplayUtil.dip2px(5);
            lp.rightMargin = DisplayUtil.dip2px(5);
            dot.setLayoutParams(lp);
            dot.setImageResource(checked ? checkedResId : defaultResId);
            dot.setTag(checked);
            dot.setTag(R.id.pageIconDefault, defaultResId);
            dot.setTag(R.id.pageIconChecked, checkedResId);
            return dot;
        }
    }

    /**
     * Sets up the TabHost and rebuilds the face tabs. The group names, icons, rows and columns
     * arrays are read by the same index i, so they must match in length and order. In burn mode
     * only the "default" group gets a tab, and each tab's content comes from the factory using
     * mFaceGroupInfos.
     */
    public void initFaces() {
        TabHost tabHost = (TabHost) this.findViewById(R.id.tabHost);
        tabHost.setup();
        TabHost.TabContentFactory contentFactory = new FaceTabContentFactory(this.getContext());
        Resources resources = this.getResources();
        mFaceSymbols = FaceUtil.getFaceSymbols();
        String[] faceGroups = resources.getStringArray(R.array.face_groups);
        TypedArray faceGroupIcons = resources.obtainTypedArray(R.array.face_group_icons);
        int[] faceGroupRows = resources.getIntArray(R.array.face_group_rows);
        int[] faceGroupColumns = resources.getIntArray(R.array.face_group_columns);
        // Clears existing tabs so a rebuild does not add a second set.
        if (tabHost.getChildCount() != 0) {
            tabHost.clearAllTabs();
        }

        for (int i = 0; i < faceGroups.length; i++) {
            String faceGroup = faceGroups[i];
            if (isBurn) {//如果是阅后即焚 只显示小黄脸
                if (!TextUtils.equals("default", faceGroup)) {
                    continue;
                }
            }
            Bundle extraData = new Bundle();
            extraData.putInt("row", faceGroupRows[i]);
            extraData.putInt("column", faceGroupColumns[i]);
            mFaceGroupInfos.put(faceGroup, extraData);
            View indicator = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.view_face_group_indicator, null);
            ((ImageView) indicator.findViewById(R.id.ivIndicator)).setImageDrawable(faceGroupIcons.getDrawable(i));
            tabHost.addTab(tabHost.newTabSpec(faceGroup)
                    .setIndicator(indicator)
                    .setContent(contentFactory));
        }
        // Recycled only after every icon drawable has been read from it.
        faceGroupIcons.recycle();
    }

    /**
     * Pull-parses the XML. A start tag named like the group starts a new list, and each Face
     * element after it becomes a map of its Name, Index and Url attributes, added when the Face
     * tag closes. Returns null when no tag matches the group.
     */
    private List<Map<String, String>> loadGifFace(InputStream in, String faceGroupName) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");//为 Pull 解释器设置要解析的 XML 数据
        int event = parser.getEventType();//获得PullParser当前事件的类型
        Map<String, String> item = null;
        boolean isStarted = false;
        List<Map<String, String>> data = null;
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:// 判断当前事件是否为文档开始事件
                    break;
                case XmlPullParser.START_TAG:// 判断当前事件是否为标签元素开始事件
                    String name = parser.getName();// 得到当前的标签名称
                    if (TextUtils.equals(name, faceGroupName)) {
                        data = new ArrayList<Map<String, String>>();
                        isStarted = true;
                    } else if (TextUtils.equals("Face", name) && isStarted) {
                        item = new HashMap<String, String>();
                        item.put("desc", parser.getAttributeValue(null, "Name"));
                        item.put("index", parser.getAttributeValue(null, "Index"));
                        item.put("url", parser.getAttributeValue(null, "Url"));
                    }
                    break;
                case XmlPullParser.END_TAG:// 判断当前事件是否为标签元素结束事件
                    if (TextUtils.equals(parser.getName(), "Face") && isStarted) {
                        data.add(item);
                        item = null;
                    }
                    break;
            }
            event = parser.next(); //进入下一个元素并触发相应事件
        }
        return data;
    }

    /**
     * States for changeUI: the three panel states, the keyboard, all hidden, a customer chat
     * button set, and the two burn switches.
     */
    public enum InputState {
        STATE_CUSTOMER_CHAT,
        STATE_ALL_HIDE,
        STATE_SOFTINPUT,
        STATE_FACE,
        STATE_IMAGE,
        STATE_SOUND,
        STATE_BURN,
        STATE_CLOSE_BURN,
    }

}
