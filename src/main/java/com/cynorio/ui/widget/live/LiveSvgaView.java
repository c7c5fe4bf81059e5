/*
 * Plays one SVGA gift animation from a local file chosen by gift id, once per load. It announces
 * the end on the default EventBus as a LiveSvgaLoadState with over set to true and that gift id.
 * The same event is posted for a missing file, a parse error, an IOException, the normal finish,
 * and destoryAnim while playing. A subscriber can therefore treat it as the end for that gift,
 * whatever happened.
 */
package com.cynorio.ui.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.cynorio.event.LiveSvgaLoadState;
import com.cynorio.util.stickers.DaojuUtils;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class LiveSvgaView extends RelativeLayout {
    private Context context;
    /**
     * Shared by every callback. If loadAnimation is called again before an earlier callback fires,
     * that callback reports the newer id.
     */
    private String giftId = "";
    @ViewInject(R.id.svgaView)
    SVGAImageView svgaView;

    public LiveSvgaView(Context context) {
        super(context);
        init(context);
    }

    public LiveSvgaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public LiveSvgaView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        ViewUtils.inject(LayoutInflater.from(context).inflate(R.layout.live_svga_layout, this, true));
        // A single loop means onFinished fires after one pass.
        this.svgaView.setLoops(1);
        initListener();
    }

    private void initListener() {
        this.svgaView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onFinished() {
                EventBus.getDefault().post(new LiveSvgaLoadState().setOver(true).setGiftId(LiveSvgaView.this.giftId));
            }

            @Override
            public void onStep(int frame, double percentage) {
            }
        });
    }

    public void loadAnimation(String giftId) {
        this.giftId = giftId;
        try {
            // The file path is DAOJU_SVGA_PATH followed by the gift id and DAOJU_SVGA_SUFFIX.
            File file = new File(DaojuUtils.DAOJU_SVGA_PATH + giftId + DaojuUtils.DAOJU_SVGA_SUFFIX);
            if (!file.exists()) {
                EventBus.getDefault().post(new LiveSvgaLoadState().setOver(true).setGiftId(this.giftId));
                return;
            }
            // The parser gets a key made of a fixed prefix and the gift id. Opening the
            // FileInputStream can throw FileNotFoundException, an IOException, which the catch
            // below handles.
            new SVGAParser(this.context).parse(new FileInputStream(file), "gq" + giftId, new SVGAParser.ParseCompletion() {
                @Override
                public void onError() {
                    EventBus.getDefault().post(new LiveSvgaLoadState().setOver(true).setGiftId(LiveSvgaView.this.giftId));
                }

                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoEntity) {
                    // An empty SVGADynamicEntity means the animation plays with no runtime
                    // replacements.
                    LiveSvgaView.this.svgaView.setImageDrawable(new SVGADrawable(videoEntity, new SVGADynamicEntity()));
                    LiveSvgaView.this.svgaView.startAnimation();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new LiveSvgaLoadState().setOver(true).setGiftId(this.giftId));
        }
    }

    public void destoryAnim() {
        // The event is posted only when playback is actually stopped here. An idle or finished
        // view posts nothing.
        if (this.svgaView != null && this.svgaView.isAnimating()) {
            this.svgaView.stopAnimation();
            EventBus.getDefault().post(new LiveSvgaLoadState().setOver(true).setGiftId(this.giftId));
        }
    }
}
