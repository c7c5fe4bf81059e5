/*
 * Plays a voice clip when tapped and runs a frame animation while it plays; a long press toggles
 * earpiece and speaker mode. Clip data is resolved in order: the Base64 held in voice64, the local
 * database by voice id, a download from voiceurl, then a server request by id and type, and
 * fetched data is stored in the database before play runs again. SpeexPlayer is shared, so buttons
 * learn of stops through AudioAnimEvent on EventBus, matched by voice id. LockScreenEvent is
 * posted true when a play begins and false when it ends or fails.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.event.AudioAnimEvent;
import com.cynorio.event.LockScreenEvent;
import com.cynorio.listener.PlayStateChangedListener;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.speex.SpeexStopListener;
import com.cynorio.util.AppSetting;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.HtmlService;
import com.cynorio.util.Log;
import com.cynorio.util.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundButton extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    //语音的id类型，请求语音时作为type参数
    public enum IdType {
        appeal, comment;

        /**
         * Null or unknown names fall back to appeal, because the exception from valueOf is caught.
         */
        public static IdType fromString(String idType) {
            try {
                return valueOf(idType);
            } catch (Exception ex) {
                return appeal;
            }
        }

        /**
         * appeal becomes "0" and comment "1"; getVoiceById sends this as the type field.
         */
        @Override
        public String toString() {
            if (equals(appeal)) {
                return "0";
            } else {
                return "1";
            }
        }
    }

    private AnimationDrawable animationDrawable;
    private Context mContext;
    private ChatInputBox chatInputBox;

    /**
     * These four flags come from XML attributes and pick the layout, frame animation and
     * background in init.
     */
    private boolean hasBackground = true;
    private boolean isBurn = false;
    private boolean isMsg = false;
    private boolean leftAnim = true; // 是否为左方的动画声音按钮
    private boolean autoMode = true; //是否自动处理播放模式
    private String voiceid; //语音ID
    /**
     * Base64 of the clip; cleared when the id changes so the next play resolves it again.
     */
    private String voice64;
    private String voiceurl; //完整链接
    private IdType voicetype;
    /**
     * True while the frame animation runs; only startAnim and stopAnim write it, and a tap uses it
     * to choose between start and stop.
     */
    private boolean isplaying = false;
    /**
     * Bound to the constructing thread's looper; play, download results and event handling all run
     * through it.
     */
    private Handler handler = new Handler();
    private PlayStateChangedListener mPlayStateChangedListener = null;

    private ImageView m_image = null;
    private TextView m_text = null;
    /**
     * Raw integer from soundHeight, applied as top and bottom padding in pixels when above 0.
     */
    private int mHeight = 0;

    public SoundButton(Context context) {
        this(context, null);
    }

    public SoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered here and again on attach if needed; onDetachedFromWindow unregisters.
        EventBus.getDefault().register(this);
        this.mContext = context;
        initAttr(context, attrs);
        init();
    }

    public void setChatInputBox(ChatInputBox chatInputBox) {
        this.chatInputBox = chatInputBox;
    }

    private void initAttr(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SoundButton);
            if (a != null) {
                hasBackground = a.getBoolean(R.styleable.SoundButton_hasBackground, true);
                leftAnim = a.getBoolean(R.styleable.SoundButton_leftAnim, true);
                mHeight = a.getInteger(R.styleable.SoundButton_soundHeight, 0);
                isBurn = a.getBoolean(R.styleable.SoundButton_isBurn, false);
                isMsg = a.getBoolean(R.styleable.SoundButton_isMsg, false);
                a.recycle();
            }
        }
    }

    private void init() {
        // 非消息中的语音
        if (!isMsg) {
            // Not a message uses the normal layout; a message uses the burn layout when isBurn,
            // otherwise the left or right layout by leftAnim. The image background below follows
            // the same rules.
            LayoutInflater.from(mContext).inflate(R.layout.sound_normal_button_left, this, true);
        } else {
            // 焚毁语音消息
            if (isBurn) {
                LayoutInflater.from(mContext).inflate(R.layout.sound_burn_button_left, this, true);
            } else {
                if (leftAnim) {
                    LayoutInflater.from(mContext).inflate(R.layout.sound_button_left, this, true);
                } else {
                    LayoutInflater.from(mContext).inflate(R.layout.sound_button_right, this, true);
                }
            }
        }
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.soundbtn);
        // Horizontal padding is fixed at 15 dp; mHeight pads top and bottom as given.
        if (mHeight>0)  mLayout.setPadding(DisplayUtil.dip2px(15), mHeight, DisplayUtil.dip2px(15), mHeight);
        if (hasBackground) mLayout.setBackgroundResource(R.drawable.shape_bg_box_soundbtns15);
        m_image = (ImageView) findViewById(R.id.ib_image);
        m_text = (TextView) findViewById(R.id.ib_text);
        m_text.setSingleLine(true);

        if (!isMsg) {
            m_image.setBackgroundResource(R.drawable.anim_normal_sound_left);
        } else {
            // 焚毁语音消息
            if (isBurn) {
                m_image.setBackgroundResource(R.drawable.anim_burn_sound_left);
            } else {
                if (leftAnim)
                    m_image.setBackgroundResource(R.drawable.anim_sound_left);
                else
                    m_image.setBackgroundResource(R.drawable.anim_sound_right);
            }
        }

        // The chosen background must be an AnimationDrawable; frame 0 is the idle picture.
        animationDrawable = (AnimationDrawable) m_image.getBackground();
        animationDrawable.selectDrawable(0);

        setClickable(true);
        setFocusable(true);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void setVoiceIdandType(String id, String url, IdType type) {
        // Only a new id resets the fields; rebinding the same id keeps its cached voice64, url and
        // type.
        if (!TextUtils.equals(id, voiceid)) {
            voiceid = id;
            voicetype = type;
            voiceurl = url;
            voice64 = null;
        }
    }

    /**
     * Unlike setVoiceIdandType, this overwrites all three fields every time and leaves voicetype
     * unchanged.
     */
    public void setVoice64(String id, String voice64, String voiceurl) {
        this.voiceid = id;
        this.voice64 = voice64;
        this.voiceurl = voiceurl;
    }

    public void setPlayStateChangedListener(PlayStateChangedListener listener) {
        this.mPlayStateChangedListener = listener;
    }

    public boolean hasPlayStateChangedListener() {
        return this.mPlayStateChangedListener != null;
    }

    public void setAutoMode(boolean enableAutoMode) {
        this.autoMode = enableAutoMode;
    }

    public void setSoundSec(String sec) {
        if (m_text != null) {
            String str = "";
            try {
                // Adds a space for each even second below 14 and for each multiple of 3 from 14
                // on, stopping after 45: 5 gives 3 spaces, 20 gives 9, 45 or more gives 18. A
                // non-numeric value adds none and shows the raw string.
                int seconds = Integer.parseInt(sec);
                // 按语音时长补空格以拉宽按钮
                for (int i = 0; i < seconds; i++) {
                    if (i < 14) {
                        if (i % 2 == 0) str = str + " ";
                    } else {
                        if (i % 3 == 0) str = str + " ";
                    }
                    if (i == 45) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Padding goes before the duration on left buttons and after it on right buttons.
            if (leftAnim)
                m_text.setText(str + sec + "\"");
            else
                m_text.setText(sec + "\"" + str);
        }
    }

    public void playSound() {
        // A tap while animating stops the shared player; with a listener attached, auto play is
        // switched off before the stop.
        if (isplaying) {
            if (this.mPlayStateChangedListener != null) {
                SpeexPlayer.getInstance().setAutoPlay(false);
            }
            SpeexPlayer.getInstance().stop();
            stopAnim();
        } else {
            if (this.mPlayStateChangedListener != null) {
                this.mPlayStateChangedListener.onPlayStart(this.voiceid);
            }
            // play is posted to the handler, so LockScreenEvent(true) goes out before the clip is
            // resolved or started.
            play();
            EventBus.getDefault().post(new LockScreenEvent(true));
        }
    }

    private void play() {
        // The animation starts before resolution, so it also runs during a download; every path
        // that cannot play ends in stopAndUnlock.
        handler.post(() -> {
            startAnim();
            // An empty voice64, or one equal to the fixed string checked here, is looked up in the
            // database by id.
            if (TextUtils.isEmpty(voice64) || TextUtils.equals(voice64, "IA==")) {//无本地数据 从数据库找
                voice64 = DatabaseUtil.getVoice(voiceid);
            }
            try {
                if (!TextUtils.isEmpty(voice64)) {//本地播放
                    byte[] buffer = Base64.decode(voice64, Base64.DEFAULT);
                    SpeexPlayer splay = SpeexPlayer.getInstance();
                    // The id lets the player report which clip stopped and lets onAttachedToWindow
                    // match it.
                    splay.setId(voiceid);
                    splay.setBuffer(buffer);
                    splay.setSpeexStopListener(speexStopListener);
                    splay.startPlay();
                } else if (!TextUtils.isEmpty(voiceurl)) {//url播放
                    getVoiceByUrl();
                } else if (!TextUtils.isEmpty(voiceid) && voicetype != null) {
                    getVoiceById();
                } else {
                    stopAndUnlock();
                }
            } catch (Exception e) {
                stopAndUnlock();
            }
        });

    }

    public void stopAnim() {
        // Frame 0 is restored only if the animation was running; isplaying is cleared either way.
        if (animationDrawable.isRunning()) {
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
        }
        isplaying = false;
    }

    public void startAnim() {
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
        isplaying = true;
    }

    /**
     * Runs when the shared player stops: the event stops the animation of each registered button
     * holding this id, then the listener and the screen lock are released.
     */
    private SpeexStopListener speexStopListener = id -> {
        Log.d("yyt","SoundButton SpeexStopListener SpeexStopListener, id == " + id);
        EventBus.getDefault().post(new AudioAnimEvent().setStop(true).setVoiceId(id));
        if (mPlayStateChangedListener != null) {
            mPlayStateChangedListener.onPlayStop(id);
        }
        EventBus.getDefault().post(new LockScreenEvent(false));
    };

    @Override
    public void onClick(@NonNull View v) {
        // Taps are ignored while the chat box is recording.
        if (chatInputBox != null) {
            if (!chatInputBox.isRecording()) {
                playSound();
            }
        } else {
            playSound();
        }
    }

    @Override
    public boolean onLongClick(@NonNull View view) {
        // With auto mode off the long press stays unhandled, so it is not consumed.
        if (!autoMode) return false;
        // The mode is a global app setting; the check below reads the value just toggled.
        AppSetting.getInstance().setEarphoneMode(!AppSetting.getInstance().isEarphoneMode());
        ImageView imageView = new ImageView(mContext);
        String hint = "";
        if (AppSetting.getInstance().isEarphoneMode()) {
            imageView.setImageResource(R.drawable.earpiece);
            hint = "已切换至听筒播放模式";
        } else {
            imageView.setImageResource(R.drawable.speaker);
            hint = "已切换至扬声器播放模式";
        }
        // Playback is stopped so the next tap starts in the new mode; the listener hears of a stop
        // even if nothing was playing.
        if (isplaying) {
            stopAnim();
            SpeexPlayer.getInstance().stop();
        }
        if (mPlayStateChangedListener != null) {
            mPlayStateChangedListener.onPlayStop(voiceid);
        }
        Toast toast = Toast.makeText(mContext, hint, Toast.LENGTH_SHORT);
        LinearLayout toastView = (LinearLayout) toast.getView();
        toastView.setGravity(Gravity.CENTER_VERTICAL);
        toastView.setOrientation(LinearLayout.HORIZONTAL);
        // The icon goes at index 0 of the toast's own layout, left of the text, 20 dp square; the
        // toast shows 50 dp below the top.
        toastView.addView(imageView, 0, new LinearLayout.LayoutParams(DisplayUtil.dip2px(20), DisplayUtil.dip2px(20)));
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, DisplayUtil.dip2px(50));
        toast.show();
        return true;
    }

    private void getVoiceById() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The body holds type, 0 or 1 from IdType, and vid; the user name is appended to the
            // request path.
            jsonObject.put("type", voicetype.toString());
            jsonObject.put("vid", voiceid);
            CihiVolleyUtil.doPost("https://b.chatapp.example/mobile/appeal1_5_7/voice/" + Api.getInstance().getUserName(),
                    jsonObject, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        // A link is downloaded; anything else is treated as Base64 clip data and
                        // stored by id, and play then finds it in the database because voice64 is
                        // still empty.
                        String content = object.getString("content");
                        if (TextUtils.isEmpty(content)) {
                            stopAndUnlock();
                        } else if (content.startsWith("http://") || content.startsWith("https://")) {
                            voiceurl = content;
                            getVoiceByUrl();
                        } else {
                            DatabaseUtil.insertVoice(voiceid, content);
                            play();
                        }
                    } catch (JSONException e) {
                        stopAndUnlock();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // Both error paths show a toast and stop the animation and screen lock.
                    ToastUtil.show(message);
                    stopAndUnlock();
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtil.showHttpError();
                    stopAndUnlock();
                }
            });
        } catch (Exception e) {
            stopAndUnlock();
            e.printStackTrace();
        }
    }

    private void getVoiceByUrl() {
        // The download runs off the handler thread. Results are posted back to the handler. The
        // data is encoded with DEFAULT, matching the decode flag.
        final String id = voiceid;
        // id and url are copied before the thread starts, so the download keeps its own target
        // even if the button is rebound.
        final String url = voiceurl;
        new Thread(() -> {
            try {
                byte[] data = HtmlService.getHtml(url);
                if (data != null) {
                    String encoded = Base64.encodeToString(data, Base64.DEFAULT);
                    DatabaseUtil.insertVoice(id, encoded);
                    handler.post(() -> {
                        // If the button was rebound to another clip during the download, the data
                        // stays in the database and this button only stops.
                        if (TextUtils.equals(id, voiceid)) {
                            voice64 = encoded;
                            play();
                        } else {
                            stopAndUnlock();
                        }
                    });
                } else {
                    handler.post(this::stopAndUnlock);
                }
            } catch (Exception e) {
                handler.post(this::stopAndUnlock);
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Undoes a started play: stops the animation and posts LockScreenEvent(false).
     */
    private void stopAndUnlock() {
        stopAnim();
        EventBus.getDefault().post(new LockScreenEvent(false));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Events posted while detached (a recycled row is bound before it is attached) were
        // missed, so the animation is brought in step with the player here.
        if (SpeexPlayer.getInstance().isPlaying() && TextUtils.equals(SpeexPlayer.getInstance().getId(), voiceid)) {
            startAnim();
        } else {
            stopAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detached buttons receive no events; onAttachedToWindow registers again and resyncs.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeAudioAnim(AudioAnimEvent event) {
        // Only events for this button's voice id apply, and the work is posted again to the
        // handler. An event with both flags set ends stopped, since stop is checked last.
        if (TextUtils.equals(event.getVoiceId(), voiceid)) {
            handler.post(() -> {
                if (event.isStart()) {
                    startAnim();
                }
                if (event.isStop()) {
                    stopAnim();
                }
            });
        }
    }
}
