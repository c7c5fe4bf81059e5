/*
 * Builds the live-room chat bar, which has a bottom row of action buttons and a top row with a
 * text field and a send button; only one row shows at a time. Button taps go through a 500 ms
 * repeat-tap filter into onClick, which sends text, toggles mute or calls changeUI with a
 * LiveState. changeUI records the state, shows or hides the keyboard and forwards the action to
 * the registered OnLiveClickListener. A global layout listener on the window compares the visible
 * frame with the decor view height to detect when the keyboard shows or hides.
 */
package com.cynorio.ui.activity.broadcast.live;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * 直播聊天框
 **/

public class LiveInputBox extends RelativeLayout implements View.OnClickListener{
    /**
     * Values of the liveType attribute: the broadcaster type hides the gift button and the viewer
     * type shows it.
     */
    private static final int LIVEBROADCAST = 0;//直播项目
    private static final int VIEWERS = 1;//观众项目

    @ViewInject(R.id.toplayout)
    RelativeLayout toplayout;

    @ViewInject(R.id.bottomlayout)
    RelativeLayout bottomlayout;

    @ViewInject(R.id.live_audio)
    ImageButton live_audio;

    @ViewInject(R.id.live_msg)
    TextView live_msg;

    @ViewInject(R.id.live_zp)
    ImageButton live_zp;

    @ViewInject(R.id.live_daoju)
    ImageButton live_daoju;

    @ViewInject(R.id.live_gift)
    ImageButton live_gift;

    @ViewInject(R.id.live_dicing)
    SVGAImageView liveDicing;

    @ViewInject(R.id.live_edit)
    EditText live_edit;

    @ViewInject(R.id.btn_send)
    Button btn_send;

    private OnLiveClickListener listener;
    /**
     * Stays LIVEBROADCAST for the one-argument constructor, which reads no attributes.
     */
    private int currentType = LIVEBROADCAST;
    /**
     * Caps a sent message's length; it stays Integer.MAX_VALUE when the attribute is absent.
     */
    private int maxWords = Integer.MAX_VALUE;
    /**
     * Starts as STATE_ALL_HIDE, so an early changeUI(STATE_ALL_HIDE) returns without touching the
     * layout.
     */
    private LiveState currentInputState = LiveState.STATE_ALL_HIDE;

    /**
     * Used for the toast and the keyboard calls, and cast to Activity to reach the window, so this
     * view must be created with an Activity context.
     */
    private Context context;

    public LiveInputBox(Context context) {
        super(context);
        this.context = context;
        init(context);
        initClick();
    }

    public LiveInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read first so that init sees the configured type, and initClick runs last
        // because it needs the injected views.
        initAttr(context, attrs);
        init(context);
        initClick();
    }

    public LiveInputBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initAttr(context, attrs);
        init(context);
        initClick();
    }

    /**
     * Reads liveType and liveMaxWords from XML; a missing attribute keeps the broadcaster type and
     * an unlimited length.
     */
    private void initAttr(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.LiveInputBox);
            if (a != null) {
                currentType = a.getInt(R.styleable.LiveInputBox_liveType, LIVEBROADCAST);
                maxWords = a.getInteger(R.styleable.LiveInputBox_liveMaxWords, Integer.MAX_VALUE);
            }
            a.recycle();
        }
    }

    /**
     * Every callback checks for null, so without a listener taps still switch the layout, but
     * send, mute and the action callbacks do nothing.
     */
    public void setListener(OnLiveClickListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.live_input_box, this, true);
        // The annotated view fields are read right after this, so injection has to run before the
        // visibility switch and before initClick.
        ViewUtils.inject(contentView);

        if(currentType == LIVEBROADCAST){
            live_gift.setVisibility(GONE);
        }else if(currentType == VIEWERS){
            live_gift.setVisibility(VISIBLE);
        }
    }

    private void initClick() {
        live_audio.setOnClickListener(this);
        live_msg.setOnClickListener(this);
        live_zp.setOnClickListener(this);
        live_daoju.setOnClickListener(this);
        live_gift.setOnClickListener(this);
        liveDicing.setOnClickListener(this);
        btn_send.setOnClickListener(this);

        // Swaps the send button background between its empty and non-empty look on every edit,
        // including the clear after sending.
        live_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (live_edit.getText() == null || StringUtil.isEmpty(live_edit.getText().toString())) {
                    btn_send.setBackgroundResource(R.drawable.btn_chat_no_text);
                } else {
                    btn_send.setBackgroundResource(R.drawable.btn_chat_text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // The layout listener is attached to the whole window, so it runs on every layout pass
        // there and not only for this view.
        View decorView = ((Activity) context).getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                decorView.getWindowVisibleDisplayFrame(r);
                // Share of the window height still visible: with a decor height of 2000 and a
                // visible frame of 1200 the rate is 0.6, below 0.8, so the keyboard counts as
                // shown.
                double rate = (r.bottom - r.top) / (double)decorView.getHeight();
                boolean nowVisiable = rate < 0.8;
                // Fires once per change in either direction, show or hide, rather than on every
                // layout pass; sLastVisiable carries the previous result.
                if (nowVisiable != sLastVisiable && listener != null) {
                    listener.onSoftChange();
                }
                sLastVisiable = nowVisiable;
            }
        });
    }

    /**
     * Starts unmuted, so the first tap on the audio button mutes, and it only flips while a
     * listener is set.
     */
    boolean isMute = false;

    @Override
    public void onClick(View v) {

        // Taps that CommonUtils.isFastDoubleClick(500) reports as repeats are dropped for every
        // button here.
        if (CommonUtils.isFastDoubleClick(500)) {
            return;
        }

        switch (v.getId()) {

            case R.id.live_msg:
                changeUI(LiveState.STATE_SOFTINPUT);
                break;

            case R.id.live_zp:
                changeUI(LiveState.STATE_LOTTERY);
                break;

            case R.id.live_daoju:
                changeUI(LiveState.STATE_DAOJU);
                break;

            case R.id.live_gift:
                changeUI(LiveState.STATE_GIFT);
                break;

            case R.id.live_dicing:
                changeUI(LiveState.STATE_DICING);
                break;

            case R.id.btn_send:
                // Only the trimmed text is tested for emptiness; the untrimmed text is what gets
                // measured and sent.
                String msg = live_edit.getText().toString();
                if (listener != null && !TextUtils.isEmpty(msg.trim())) {
                    // With maxWords 10, an 11-character message shows the toast and returns early,
                    // leaving the text in the field for editing.
                    if (msg.length() > maxWords) {
                        ToastUtil.showToast(context, "不能超过" + maxWords + "字", 0);
                        return;
                    }
                    listener.onSendButtonClick(msg);
                    // Clearing the field triggers the watcher, which resets the send button to its
                    // empty look.
                    live_edit.setText("");
                }
                break;

            case R.id.live_audio:
                if (listener != null) {
                    isMute = !isMute;
                    if (isMute) {
                        live_audio.setBackgroundResource(R.drawable.ic_sibo_kh_audio_close);
                    } else {
                        live_audio.setBackgroundResource(R.drawable.ic_sibo_kh_audio_open);
                    }
                    listener.onAudioClick(isMute);
                }
                break;

        }

    }


    /**
     * Asking for the state already held returns at once, so a second tap on the same action is
     * ignored until something else changes the state, such as an outside changeUI(STATE_ALL_HIDE).
     * The gift, lottery, prop and dice states only hide the keyboard and notify the listener; they
     * leave both rows as they are.
     */
    public void changeUI(LiveState currentState) {
        if (currentInputState != null && currentInputState == currentState) {
            return;
        }
        switch (currentState) {
            case STATE_ALL_HIDE:
                toplayout.setVisibility(GONE);
                bottomlayout.setVisibility(VISIBLE);
                showSoftInputState(false);
                break;
            case STATE_SOFTINPUT:
                // The listener hears about the message tap before the keyboard and the input row
                // appear.
                if (listener != null) {
                    listener.onMsgClisk();
                }
                showSoftInputState(true);
                toplayout.setVisibility(VISIBLE);
                bottomlayout.setVisibility(GONE);
                // The field takes focus before the keyboard is shown so that typing goes into it.
                live_edit.setFocusable(true);
                live_edit.requestFocus();
                IMEUtil.showIME(context);
                break;

            case STATE_GIFT:
                showSoftInputState(false);
                if (listener != null) {
                    listener.onGiftClick();
                }
                break;

            case STATE_LOTTERY:
                showSoftInputState(false);
                if (listener != null) {
                    listener.onLotteryClick();
                }
                break;

            case STATE_DAOJU:
                showSoftInputState(false);
                if (listener != null) {
                    listener.onDaojuClick();
                }
                break;

            case STATE_DICING:
                showSoftInputState(false);
                if (listener != null) {
                    listener.onDicingClick();
                }
                break;

            default:
                break;
        }
        // Set after the switch, so the early-return check compares against the last applied state.
        currentInputState = currentState;
    }

    public LiveState getCurrentInputState() {
        return currentInputState;
    }


    /**
     * Both directions go through live_edit, so the keyboard stays tied to the chat field.
     */
    public void showSoftInputState(boolean show) {
        if (show){
            IMEUtil.showSoftKeyboard(live_edit);
        }else {
            IMEUtil.hideSoftKeyboard(live_edit);
        }
    }

    /**
     * Last keyboard visibility seen by the layout listener; it starts false, so the first pass
     * with the keyboard up counts as a change.
     */
    private boolean sLastVisiable = false;
}
