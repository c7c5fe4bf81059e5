/*
 * A compound view that plays one voice clip, with a play/pause icon, a seek bar and a countdown of
 * the seconds left. A tap on the icon calls playSound(). playSound() uses play() to find the audio
 * in memory, the database, a URL download or a request by id, and passes the decoded bytes to the
 * shared SpeexPlayer. Meanwhile a ticker thread counts milliseconds and the handler moves the bar.
 * Playback ends through the stop listener, through the handler reaching the full length, or
 * through setVoiceIdType(), and each of these calls playOver(). The bar's maximum and the
 * countdown both come from the seconds given to setTime().
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.LockScreenEvent;
import com.cynorio.listener.PlayStateChangedListener;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.speex.SpeexStopListener;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.HtmlService;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundSeekBar extends RelativeLayout implements Runnable {
    private SeekBar seekBar;
    private TextView time;
    private ImageView playPause;
    private Handler handler;

    private Thread thread;
    /**
     * Milliseconds counted by the ticker thread. It is volatile because the UI thread resets it to
     * 0 while that thread adds to it.
     */
    private volatile int passMill;
    /**
     * The ticker loop reads this as its run condition, and the UI thread writes it. Once it is
     * false, the loop exits after its current 20 ms sleep, which ends that Thread.
     */
    private volatile boolean isPlaying;


    private String voiceId;
    private PlayStateChangedListener playStateChangedListener;
    /**
     * The duration as two digits, e.g. "07", shown after "00:" whenever the bar is reset.
     */
    private String formatTime;
    private int intTime;
    private String voiceUrl;
    /**
     * Cached base64 audio for voiceId. It is cleared when the id changes, so play() looks the clip
     * up again.
     */
    private String voice64;
    private SoundButton.IdType voiceType;

    /**
     * Registered on the player in play(). When it fires, it resets the bar, passes the clip id on,
     * and releases the lock-screen state posted by playSound().
     */
    private SpeexStopListener speexStopListener = new SpeexStopListener() {
        @Override
        public void onStop(String id) {
            playOver();
            if (playStateChangedListener != null) {
                playStateChangedListener.onPlayStop(id);
            }
            EventBus.getDefault().post(new LockScreenEvent(false));
        }
    };

    public SoundSeekBar(Context context) {
        this(context, null);
    }

    public SoundSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SoundSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.sound_seekbar, this);
        playPause = (ImageView) findViewById(R.id.playPause);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        time = (TextView) findViewById(R.id.time);
        initializeAttributes(context, attrs);

        // A Thread can be started only once, so the click handler replaces this one after it has
        // terminated.
        thread = new Thread(this);

        // Created on the constructing thread, normally the UI thread, so tick messages and posted
        // runnables change views there. msg.what carries the elapsed milliseconds.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int process = msg.what;
                seekBar.setProgress(process);
                // Counts down whole seconds. With intTime 15 and process 3040, 15 - 3 = 12 is
                // shown as "00:12".
                time.setText("00:" + String.format("%02d", intTime - (process / 1000)));

                // passMill steps by 20 from 0, and intTime * 1000 is a multiple of 20, so the tick
                // equal to the full length is hit exactly. For example, a 15 s clip ends at the
                // 750th tick (15000 ms).
                if (process == intTime * 1000) {
                    playOver();
                }
            }
        };
    }

    /**
     * The ticker adds 20 to passMill every 20 ms and sends the count to the handler. The count is
     * raised before the sleep, so the first message reports 20.
     */
    public void run() {
        while (isPlaying) {
            try {
                passMill += 20;
                Thread.sleep(20);
                handler.sendEmptyMessage(passMill);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initializeAttributes(Context context, AttributeSet attrs) {
        playPause.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isPlaying) {
                    // Pausing stops the shared player and shows the play icon. The ticker exits on
                    // its next check of isPlaying.
                    isPlaying = false;
                    SpeexPlayer.getInstance().stop();
                    playPause.setImageResource(R.drawable.sound_play);
                } else {
                    // While the previous ticker is still in its last sleep, the tap is ignored, so
                    // two tickers never add to passMill at the same time.
                    if (!thread.isAlive()) {
                        // playSound() runs while isPlaying is still false, so it takes the start
                        // branch. Setting isPlaying first would make it stop the player instead.
                        playSound();
                        passMill = 0;
                        isPlaying = true;
                        playPause.setImageResource(R.drawable.sound_pause);
                        if (thread.getState() == Thread.State.TERMINATED) {
                            thread = new Thread(SoundSeekBar.this);
                            thread.start();
                        } else {
                            thread.start();
                        }
                    }
                }
            }
        });

    }


    /**
     * Binds the bar to a clip. The source fields change only for a new id, so binding the same id
     * again keeps its cached audio. In either case any current playback is stopped and the bar is
     * reset.
     */
    public void setVoiceIdType(String vid, String url, SoundButton.IdType type) {
        if (!TextUtils.equals(voiceId, vid)) {
            voiceId = vid;
            voiceType = type;
            voiceUrl = url;
            voice64 = null;
        }

        if (isPlaying) {
            SpeexPlayer.getInstance().stop();
        }

        playOver();
    }

    public void playSound() {
        // When already playing, this stops instead of starting. If a listener is attached, the
        // player's auto-play is turned off before stopping.
        if (isPlaying) {
            if (playStateChangedListener != null) {
                SpeexPlayer.getInstance().setAutoPlay(false);
            }
            SpeexPlayer.getInstance().stop();
            return;
        }

        if (playStateChangedListener != null) {
            playStateChangedListener.onPlayStart(voiceId);
        }
        play();

        // Sets the lock-screen state for this playback. The stop listener or loadFailed() posts
        // the matching release.
        EventBus.getDefault().post(new LockScreenEvent(true));
    }

    /**
     * Sources are tried in order: cached base64, the database, the URL, then a request by id. The
     * value "IA==" is refetched like an empty one. A clip with none of these resets and unlocks.
     */
    private void play() {
        if (StringUtil.isEmpty(voice64) || voice64.equals("IA==")) {
            voice64 = DatabaseUtil.getVoice(voiceId);
        }

        try {
            if (!StringUtil.isEmpty(voice64)) {
                byte[] bytes = Base64.decode(voice64, Base64.DEFAULT);
                SpeexPlayer sp = SpeexPlayer.getInstance();
                sp.setId(voiceId);
                sp.setBuffer(bytes);
                sp.setSpeexStopListener(speexStopListener);
                sp.startPlay();
            } else if (!StringUtil.isEmpty(voiceUrl)) {
                getVoiceByUrl();
            } else if (!StringUtil.isEmpty(voiceId) && voiceType != null) {
                getVoiceById();
            } else {
                loadFailed();
            }
        } catch (Exception e) {
            // Catches a malformed base64 string, which Base64.decode rejects with
            // IllegalArgumentException, and any failure while starting the player.
            loadFailed();
        }
    }


    /**
     * Returns the view to its idle state with the full duration shown. It does not stop the player
     * itself.
     */
    public void playOver() {
        isPlaying = false;
        passMill = 0;
        playPause.setImageResource(R.drawable.sound_play);
        seekBar.setProgress(0);
        seekBar.setThumbOffset(0);
        time.setText("00:" + formatTime);
    }


    /**
     * Requests the clip by type and id for the current user. The response's content is either a
     * link, which is then downloaded, or base64 audio.
     */
    private void getVoiceById() {
        try {
            JSONObject params = new JSONObject();
            params.put("type", voiceType.toString());
            params.put("vid", voiceId);

            CihiVolleyUtil.doPost("https://app.example/mobile/appeal1_5_7/voice/" + Api.getInstance().getUserName(), params, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        String temp = result.getString("content");

                        if(TextUtils.isEmpty(temp)){
                            loadFailed();
                        }else {
                            if (temp.startsWith("http://") || temp.startsWith("https://")) {
                                voiceUrl = temp;
                                getVoiceByUrl();
                            } else {
                                // Stored first because play() finds voice64 empty and reads this
                                // entry back from the database.
                                DatabaseUtil.insertVoice(voiceId, temp);
                                play();
                            }
                        }
                    } catch (JSONException e) {
                        loadFailed();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Error and failure both end in loadFailed(). They differ only in the toast
                    // that is shown.
                    ToastUtil.show(errorMessage);
                    loadFailed();
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    ToastUtil.showHttpError();
                    loadFailed();
                }
            });
        } catch (Exception e) {
            loadFailed();
            e.printStackTrace();
        }
    }

    private void getVoiceByUrl() {
        // The download runs off the main thread. The bytes are re-encoded as base64 so the
        // database holds the same form as responses by id. The clip is cached under the id it was
        // fetched for, and played only if the bar still shows that clip.
        final String id = voiceId;
        final String url = voiceUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = HtmlService.getHtml(url);

                    if (bytes != null) {
                        final String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                        DatabaseUtil.insertVoice(id, encoded);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.equals(id, voiceId)) {
                                    voice64 = encoded;
                                    play();
                                } else {
                                    loadFailed();
                                }
                            }
                        });
                    } else {
                        postPlayOver();
                    }
                } catch (Exception e) {
                    postPlayOver();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Views may be changed only on the UI thread, so a download failure is handed to the handler.
     */
    private void postPlayOver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadFailed();
            }
        });
    }

    /**
     * No audio could be had: resets the bar and releases the lock-screen state that playSound()
     * set, as the stop listener does after playback.
     */
    private void loadFailed() {
        playOver();
        EventBus.getDefault().post(new LockScreenEvent(false));
    }

    /**
     * Takes the duration as decimal seconds, and a non-numeric string throws
     * NumberFormatException. For "15" this gives intTime 15, the text "00:15" and a max of 15001.
     */
    public void setTime(String intTime) {
        this.intTime = Integer.parseInt(intTime);
        formatTime = String.format("%02d", Integer.parseInt(intTime));
        time.setText("00:" + formatTime);

        // Progress is measured in milliseconds. The extra 1 keeps the final tick (15000 for 15 s)
        // just below the maximum.
        seekBar.setMax(this.intTime * 1000 + 1);
        seekBar.setProgress(0);
        seekBar.setThumbOffset(0);
    }
}
