/*
 * Shows the current user's stored avatar behind a heavy blur and lets them send an application to
 * the server from the join button. onCreate wires the views and builds the blur postprocessor with
 * setupProcessor before the avatar request uses it. It then loads the avatar only if a stored user
 * record exists. A successful application sets appealSuccess, so later taps only show a
 * pending-review toast; it also posts a DarenEvent on EventBus and closes the screen after a
 * delay. The blur runs inside Fresco's pipeline on the decoded bitmap as a two-pass stack blur
 * over its pixel array.
 */
package com.cynorio.ui.activity.near;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cynorio.R;
import com.cynorio.event.DarenEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PopulateActivity extends BaseActivity {

    private TopBarWhite topBarWhite;
    private SimpleDraweeView avatar;
    private Button join;
    /**
     * Set once the server accepts the application and never reset, so taps during the 1500 ms
     * before finish send no second request.
     */
    private boolean appealSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_populate);
        topBarWhite = (TopBarWhite) findViewById(R.id.topBar);
        avatar = (SimpleDraweeView) findViewById(R.id.populateAvatar);
        join = (Button) findViewById(R.id.populateJoin);

        // Must run before the request below is built, because the builder reads the postprocessor
        // field at that point.
        setupProcessor();
        // Reads the locally stored record for the logged-in user name; the avatar stays empty when
        // no record is found.
        Bundle data = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
        if (data != null) {
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(data.getString("inithead")))
                            .setPostprocessor(postprocessor)
                            .build())
                    .build();
            avatar.setController(draweeController);
        }

        topBarWhite.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appealSuccess) {
                    ToastUtil.show("你的申请正在审核中");
                    return;
                }
                try {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // The server identifies the applicant by the hino parameter, filled with the
                    // current user name.
                    hashMap.put("hino", Api.getInstance().getUserName());
                    ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                        @Override
                        public void resultSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Only the literal msg value success counts as accepted; any other
                                // msg is shown to the user as it stands, including the empty
                                // string optString gives for a missing key.
                                if (jsonObject.optString("msg").equals("success")) {
                                    appealSuccess = true;
                                    ToastUtil.show("申请成功，请等待审核");
                                    // The delay keeps the toast visible before the screen closes;
                                    // the event below is posted at once, not after the delay.
                                    getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 1500);
                                    EventBus.getDefault().post(new DarenEvent(0));
                                } else {
                                    ToastUtil.show(jsonObject.optString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void resultFailure() {

                        }
                    }, "/cihimobile/nearby1_5_7/applydaren/", hashMap, "POST", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Built by setupProcessor and read once in onCreate when the avatar request is created.
     */
    private Postprocessor postprocessor;

    private void setupProcessor() {
        postprocessor = new BasePostprocessor() {
            @Override
            public String getName() {
                return "blurPostprocessor";
            }

            // Stack blur with a radius of 30 pixels: a horizontal pass, then a vertical pass
            @Override
            public void process(Bitmap bitmap) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                int[] pix = new int[w * h];
                bitmap.getPixels(pix, 0, w, 0, 0, w, h);

                int wm = w - 1;
                int hm = h - 1;
                int wh = w * h;
                // The window covers 30 pixels on each side plus the centre, so it has 61 stack
                // entries.
                int div = 30 * 2 + 1;

                int r[] = new int[wh];
                int g[] = new int[wh];
                int b[] = new int[wh];
                int rsum, gsum, bsum, x, y, i, p, yp, yi, yw, rbs;
                int vmin[] = new int[Math.max(w, h)];

                // Triangle weights run 1, 2, ..., 31, ..., 2, 1 and add up to 31*31 = 961, so
                // divsum is the total weight.
                int divsum = (div + 1) >> 1;
                divsum *= divsum;
                int dvSize = 256 * divsum;
                // Lookup table that turns a weighted sum into its average: dv[s] = s / 961. A flat
                // channel value of 200 gives a sum of 200*961 = 192200, and dv returns 200; the
                // largest sum, 255*961, stays below the 256*961 entries.
                int dv[] = new int[dvSize];
                for (i = 0; i < dvSize; i++) {
                    dv[i] = (i / divsum);
                }

                // Ring buffer holding the channels of the 61 window pixels; stackpointer marks the
                // centre entry.
                int[][] stack = new int[div][3];

                int rBasePix;
                int gBasePix;
                int bBasePix;
                int rinsum, ginsum, binsum;
                int routsum, goutsum, boutsum;

                // yi walks the r, g and b arrays in row-major order; yw is the start of the
                // current row in pix.
                yw = yi = 0;

                for (y = 0; y < h; y++) {
                    rinsum = ginsum = binsum = routsum
                            = goutsum = boutsum = rsum
                            = gsum = bsum = 0;
                    // Primes the window for this row. Offsets before the first column or past the
                    // last are clamped to the edge pixel, so edges repeat instead of reading out
                    // of bounds.
                    for (i = -30; i <= 30; i++) {
                        p = pix[yi + Math.min(wm, Math.max(i, 0))];
                        rBasePix = (p & 0xff0000) >> 16;
                        gBasePix = (p & 0x00ff00) >> 8;
                        bBasePix = p & 0x0000ff;
                        stack[i + 30][0] = rBasePix;
                        stack[i + 30][1] = gBasePix;
                        stack[i + 30][2] = bBasePix;
                        // Weight falls linearly from 31 at the centre to 1 at offsets of plus or
                        // minus 30.
                        rbs = (30 + 1 - Math.abs(i));
                        rsum += rBasePix * rbs;
                        gsum += gBasePix * rbs;
                        bsum += bBasePix * rbs;
                        // outsum holds the left half and the centre, insum the right half; each
                        // step adjusts the sum by these halves to shift the triangle one pixel.
                        if (i > 0) {
                            rinsum += rBasePix;
                            ginsum += gBasePix;
                            binsum += bBasePix;
                        } else {
                            routsum += rBasePix;
                            goutsum += gBasePix;
                            boutsum += bBasePix;
                        }
                    }

                    int stackpointer = 30;

                    for (x = 0; x < w; x++) {
                        // Results go into r, g and b rather than pix, because later columns of
                        // this row still read their source pixels from pix.
                        r[yi] = dv[rsum];
                        g[yi] = dv[gsum];
                        b[yi] = dv[bsum];
                        // Subtracting outsum lowers every left-side weight by one and removes the
                        // leftmost pixel's last unit of weight.
                        rsum -= (routsum);
                        gsum -= (goutsum);
                        bsum -= (boutsum);

                        // This index is the oldest entry, 30 pixels left of the centre; with
                        // stackpointer at 30 at the start, it is entry 0, offset -30. Its slot is
                        // reused for the incoming pixel.
                        int[] basePix = stack[(stackpointer - 30 + div) % div];
                        rBasePix = basePix[0];
                        gBasePix = basePix[1];
                        bBasePix = basePix[2];
                        routsum -= rBasePix;
                        goutsum -= gBasePix;
                        boutsum -= bBasePix;

                        // The incoming column, x+31 clamped to the last column, depends only on x,
                        // so it is computed on the first row and reused for all later rows.
                        if (y == 0) {
                            vmin[x] = Math.min(x + 30 + 1, wm);
                        }
                        p = (pix[yw + vmin[x]]);
                        rBasePix = (p & 0xff0000) >> 16;
                        gBasePix = (p & 0x00ff00) >> 8;
                        bBasePix = p & 0x0000ff;
                        basePix[0] = rBasePix;
                        basePix[1] = gBasePix;
                        basePix[2] = bBasePix;
                        rinsum += rBasePix;
                        ginsum += gBasePix;
                        binsum += bBasePix;

                        // Adding insum, which now includes the new pixel, raises every right-side
                        // weight by one.
                        rsum += (rinsum);
                        gsum += (ginsum);
                        bsum += (binsum);

                        // The entry that becomes the new centre moves from the incoming half to
                        // the outgoing half.
                        stackpointer = (stackpointer + 1) % div;
                        basePix = stack[(stackpointer) % div];

                        rBasePix = basePix[0];
                        gBasePix = basePix[1];
                        bBasePix = basePix[2];

                        routsum += rBasePix;
                        goutsum += gBasePix;
                        boutsum += bBasePix;

                        rinsum -= rBasePix;
                        ginsum -= gBasePix;
                        binsum -= bBasePix;

                        yi++;
                    }
                    yw += w;
                }

                // The second pass slides the same window down each column, reading the horizontal
                // results and writing the final colour into pix.
                for (x = 0; x < w; x++) {
                    rinsum = ginsum = binsum = routsum
                            = goutsum = boutsum = rsum
                            = gsum = bsum = 0;
                    // yp is the row offset (row times w) of each window entry; it starts 30 rows
                    // above the top and is clamped to row 0 by Math.max.
                    yp = -30 * w;
                    for (i = -30; i <= 30; i++) {
                        yi = Math.max(0, yp) + x;

                        int[] basePix = stack[i + 30];
                        rBasePix = r[yi];
                        gBasePix = g[yi];
                        bBasePix = b[yi];
                        basePix[0] = rBasePix;
                        basePix[1] = gBasePix;
                        basePix[2] = bBasePix;
                        rbs = 30 + 1 - Math.abs(i);

                        rsum += r[yi] * rbs;
                        gsum += g[yi] * rbs;
                        bsum += b[yi] * rbs;
                        if (i > 0) {
                            rinsum += rBasePix;
                            ginsum += gBasePix;
                            binsum += bBasePix;
                        } else {
                            routsum += rBasePix;
                            goutsum += gBasePix;
                            boutsum += bBasePix;
                        }

                        // Stops yp at the last row so short bitmaps never index past it: with h =
                        // 10, yp grows only for i from -30 to 8, 39 steps, ending at 9*w.
                        if (i < hm) {
                            yp += w;
                        }
                    }
                    yi = x;
                    int stackpointer = 30;
                    for (y = 0; y < h; y++) {
                        // Keeps the source alpha and replaces only the colour channels.
                        pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8)
                                | dv[bsum];

                        rsum -= (routsum);
                        gsum -= (goutsum);
                        bsum -= (boutsum);

                        int[] basePix = stack[(stackpointer - 30 + div) % div];

                        rBasePix = basePix[0];
                        gBasePix = basePix[1];
                        bBasePix = basePix[2];

                        routsum -= rBasePix;
                        goutsum -= gBasePix;
                        boutsum -= bBasePix;

                        // vmin is reused from the first pass. The first column overwrites entry y
                        // with the offset of row y+31, clamped to the last row, before any other
                        // column reads it.
                        if (x == 0) {
                            vmin[y] = Math.min(y + 30 + 1, hm) * w;
                        }
                        p = x + vmin[y];

                        int rSubPix = r[p];
                        int gSubPix = g[p];
                        int bSubPix = b[p];

                        basePix[0] = rSubPix;
                        basePix[1] = gSubPix;
                        basePix[2] = bSubPix;

                        rinsum += rSubPix;
                        ginsum += gSubPix;
                        binsum += bSubPix;

                        rsum += (rinsum);
                        gsum += (ginsum);
                        bsum += (binsum);

                        stackpointer = (stackpointer + 1) % div;
                        basePix = stack[stackpointer];

                        rBasePix = basePix[0];
                        gBasePix = basePix[1];
                        bBasePix = basePix[2];

                        routsum += rBasePix;
                        goutsum += gBasePix;
                        boutsum += bBasePix;

                        rinsum -= rBasePix;
                        ginsum -= gBasePix;
                        binsum -= bBasePix;

                        yi += w;
                    }
                }
                // Writes the blurred pixels back into the bitmap the pipeline passed in.
                bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            }
        };
    }

}
