/*
 * Shows one row of a ranking list, filled from a Bundle of string fields. The constructor inflates
 * the row layout and builds one blur postprocessor. Each call to setUserInfo sets the rank label,
 * the top image, the name, sex, age, constellation and score, then loads the "head" avatar URL
 * through Fresco with that postprocessor, so the bottom fifth of the avatar is blurred. getHino
 * reads the same Bundle, so it only works after setUserInfo has been called.
 */
package com.cynorio.ui.widget.charm;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CharmTopView extends RelativeLayout {
    private Context context;

    /**
     * Bundle from the latest setUserInfo call; it stays null until the first call.
     */
    private Bundle userInfo;

    // 用户头像
    private SimpleDraweeView userAvatar;
    // 魅力排名
    private TextView charmRanking;
    // 用户名字
    private TextView userName;
    // 用户性别
    private ImageView userSex;
    // 用户年龄
    private TextView userAge;
    // 用户星座
    private TextView userConstellation;
    // 魅力值
    private TextView charmValue;

    /**
     * Image shown only for rank "1"; setUserInfo hides it for every other rank.
     */
    private ImageView charmTop;

    /**
     * One postprocessor, created in the constructor, is attached to every avatar request this view
     * makes.
     */
    private Postprocessor postprocessor;

    public CharmTopView(Context context) {
        this(context, null);
    }

    public CharmTopView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CharmTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Inflating with attachToRoot true makes this view the parent of the layout's children, so
        // the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.item_charm_top, this, true);

        userAvatar = (SimpleDraweeView) findViewById(R.id.user_avatar);
        charmRanking = (TextView) findViewById(R.id.charm_ranking);
        userName = (TextView) findViewById(R.id.user_name);
        userSex = (ImageView) findViewById(R.id.user_sex);
        userAge = (TextView) findViewById(R.id.user_age);
        userConstellation = (TextView) findViewById(R.id.user_constellation);
        charmValue = (TextView) findViewById(R.id.charm_value);
        charmTop = (ImageView) findViewById(R.id.charmTop);

        initProcessor();
    }

    /**
     * Reads "hino" from the current Bundle; called before setUserInfo it throws
     * NullPointerException because userInfo is still null.
     */
    public String getHino() {
        return userInfo.getString("hino");
    }

    public void setUserInfo(Bundle userInfo, DisplayImageOptions options) {
        this.userInfo = userInfo;

        // Visibility is reset on every call so that a view filled earlier with rank 1 does not
        // keep the top image or a hidden rank label when it is filled again.
        charmTop.setVisibility(View.INVISIBLE);
        charmRanking.setVisibility(View.VISIBLE);

        // Only "1" to "3" get a label, and only "1" shows the top image; any other string, such as
        // "4", sets the label to GONE so it takes no space. A missing rank throws here, because
        // switching on a null String raises NullPointerException.
        switch (userInfo.getString("rank")) {
            case "1":
                charmRanking.setText("NO.1");
                charmTop.setVisibility(View.VISIBLE);
                break;
            case "2":
                charmRanking.setText("NO.2");
                break;
            case "3":
                charmRanking.setText("NO.3");
                break;
            default:
                charmRanking.setVisibility(GONE);
                break;
        }

        FaceConvertUtil.setTextKeepEmoji(userName, userInfo.getString("nickname"));

        // Only exactly "女" selects the women icon and any other value falls to the men icon; a
        // missing sex value throws here.
        if (userInfo.getString("sex").equals("女")) {
            userSex.setImageResource(R.drawable.ic_white_women_icon);
        } else {
            userSex.setImageResource(R.drawable.ic_white_men_icon);
        }

        // Age gets the suffix 岁, so "20" becomes "20岁"; a missing age shows as "null岁".
        userAge.setText(userInfo.getString("age") + "岁");
        userConstellation.setText(userInfo.getString("constellation"));
        charmValue.setText(userInfo.getString("score"));

        // The "head" URL is requested with the blur postprocessor, so the bitmap Fresco shows has
        // its bottom fifth blurred.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(userInfo.getString("head")))
                .setPostprocessor(postprocessor)
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .build();

        userAvatar.setController(controller);
    }

    /**
     * Builds a stack blur of radius 12 that runs in place on the bottom fifth of each decoded
     * bitmap: a horizontal pass writes the r, g and b arrays, then a vertical pass writes them
     * back into pix.
     */
    private void initProcessor() {
        postprocessor = new BasePostprocessor() {
            @Override
            public void process(Bitmap bitmap) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                int[] pix = new int[w * h];

                // 只模糊底部五分之一区域
                int top = (int) (h * 0.8f);
                // For h = 100 the band covers rows 80 to 99, and getPixels copies it into the
                // first w * bottomHeight entries of pix.
                int bottomHeight = h / 5;
                bitmap.getPixels(pix, 0, w, 0, top, w, bottomHeight);

                int wm = w - 1;
                // Last row of the band, used to clamp vertical reads; Math.max keeps it at 0 even
                // when h is below 5 and the band has no rows.
                int hm = Math.max(bottomHeight, 1) - 1;
                int[] r = new int[w * h];
                int[] g = new int[w * h];
                int[] b = new int[w * h];
                int radius = 12;
                int[] vmin = new int[Math.max(w, h)];
                // divisor is the number of stack slots, 25 for radius 12. divsum is the total
                // triangle weight: 1 + 2 + ... + 13 + ... + 2 + 1 = 13 * 13 = 169.
                int divisor = radius + radius + 1;
                int divsum = (radius + 1) * (radius + 1);
                int p;
                int x, y;
                // dv turns a weighted sum into an average by lookup: a run of pixels all at 200
                // sums to 200 * 169 = 33800, and dv[33800] = 200. Its size covers the largest
                // possible sum, 255 * 169.
                int[] dv = new int[256 * divsum];
                for (int i = 0; i < 256 * divsum; i++)
                    dv[i] = (i / divsum);
                int yw = 0, yi = 0;
                // Circular stack holding the channel values of the 25 pixels now under the window;
                // stackpointer marks the centre slot.
                int[][] kernel_structure = new int[divisor][3];
                int r_sum, g_sum, b_sum, r_out_sum, g_out_sum, b_out_sum, r_in_sum, g_in_sum, b_in_sum;
                // Horizontal pass: each row is blurred into r, g and b, which use the same
                // indexing as pix.
                for (y = 0; y < h; y++) {
                    r_sum = g_sum = b_sum = r_out_sum = g_out_sum = b_out_sum = r_in_sum = g_in_sum = b_in_sum = 0;

                    // Primes the window for x = 0. Offsets left of the row repeat pixel 0, and
                    // each offset gets weight radius + 1 - |offset|. The left half and the centre
                    // go to the out sums, the right half to the in sums.
                    for (int radiusSource = -radius; radiusSource <= radius; radiusSource++) {
                        p = pix[yi + Math.min(wm, Math.max(radiusSource, 0))];
                        int[] sir = kernel_structure[radiusSource + radius];
                        sir[0] = (p & 0xff0000) >> 16;
                        sir[1] = (p & 0x00ff00) >> 8;
                        sir[2] = (p & 0x0000ff);

                        int rbs = radius + 1 - Math.abs(radiusSource);
                        r_sum += sir[0] * rbs;
                        g_sum += sir[1] * rbs;
                        b_sum += sir[2] * rbs;
                        if (radiusSource > 0) {
                            r_in_sum += sir[0];
                            g_in_sum += sir[1];
                            b_in_sum += sir[2];
                        } else {
                            r_out_sum += sir[0];
                            g_out_sum += sir[1];
                            b_out_sum += sir[2];
                        }
                    }
                    int stackpointer = radius;

                    // Each step stores the current average and then slides the window right.
                    // Subtracting the out sums lowers every left weight by one, and the oldest
                    // slot is refilled with the incoming pixel. Adding the in sums raises the
                    // right weights, and the new centre moves from the in sums to the out sums.
                    for (x = 0; x < w; x++) {
                        r[yi] = dv[r_sum];
                        g[yi] = dv[g_sum];
                        b[yi] = dv[b_sum];
                        r_sum -= r_out_sum;
                        g_sum -= g_out_sum;
                        b_sum -= b_out_sum;

                        int stackstart = stackpointer - radius + divisor;
                        int[] sir = kernel_structure[stackstart % divisor];

                        r_out_sum -= sir[0];
                        g_out_sum -= sir[1];
                        b_out_sum -= sir[2];

                        // The incoming column x + radius + 1 does not depend on y, so it is
                        // computed on the first row and reused for all others; clamping to wm
                        // repeats the last pixel.
                        if (y == 0) {
                            vmin[x] = Math.min(x + radius + 1, wm);
                        }
                        p = pix[yw + vmin[x]];

                        sir[0] = (p & 0xff0000) >> 16;
                        sir[1] = (p & 0x00ff00) >> 8;
                        sir[2] = (p & 0x0000ff);

                        r_in_sum += sir[0];
                        g_in_sum += sir[1];
                        b_in_sum += sir[2];

                        r_sum += r_in_sum;
                        g_sum += g_in_sum;
                        b_sum += b_in_sum;

                        stackpointer = (stackpointer + 1) % divisor;
                        sir = kernel_structure[(stackpointer) % divisor];

                        r_out_sum += sir[0];
                        g_out_sum += sir[1];
                        b_out_sum += sir[2];

                        r_in_sum -= sir[0];
                        g_in_sum -= sir[1];
                        b_in_sum -= sir[2];

                        yi++;
                    }
                    yw += w;
                }
                // Vertical pass: each column of r, g and b is blurred the same way and written
                // back into pix.
                for (x = 0; x < w; x++) {
                    r_sum = g_sum = b_sum = r_in_sum = g_in_sum = b_in_sum = r_out_sum = g_out_sum = b_out_sum = 0;
                    int yp = -radius * w;
                    for (int i = -radius; i <= radius; i++) {
                        yi = Math.max(0, yp) + x;

                        int[] sir = kernel_structure[i + radius];

                        sir[0] = r[yi];
                        sir[1] = g[yi];
                        sir[2] = b[yi];

                        int rbs = radius + 1 - Math.abs(i);

                        r_sum += r[yi] * rbs;
                        g_sum += g[yi] * rbs;
                        b_sum += b[yi] * rbs;

                        if (i > 0) {
                            r_in_sum += sir[0];
                            g_in_sum += sir[1];
                            b_in_sum += sir[2];
                        } else {
                            r_out_sum += sir[0];
                            g_out_sum += sir[1];
                            b_out_sum += sir[2];
                        }

                        // yp stops advancing at row hm, so priming never reads below the band's
                        // last row.
                        if (i < hm) {
                            yp += w;
                        }
                    }
                    yi = x;
                    int stackpointer = radius;
                    for (y = 0; y < h; y++) {
                        // Keeps the alpha already in pix and replaces only the colour channels;
                        // this pass reads from r, g and b, so overwriting pix does not change
                        // later averages.
                        pix[yi] = (0xff000000 & pix[yi]) | (dv[r_sum] << 16) | (dv[g_sum] << 8) | dv[b_sum];
                        r_sum -= r_out_sum;
                        g_sum -= g_out_sum;
                        b_sum -= b_out_sum;

                        int stackstart = stackpointer - radius + divisor;
                        int[] sir = kernel_structure[stackstart % divisor];

                        r_out_sum -= sir[0];
                        g_out_sum -= sir[1];
                        b_out_sum -= sir[2];

                        if (x == 0) {
                            // Stored as a row offset already multiplied by w. It is filled only
                            // on the first column.
                            vmin[y] = Math.min(y + radius + 1, hm) * w;
                        }
                        p = x + vmin[y];

                        sir[0] = r[p];
                        sir[1] = g[p];
                        sir[2] = b[p];

                        r_in_sum += sir[0];
                        g_in_sum += sir[1];
                        b_in_sum += sir[2];

                        r_sum += r_in_sum;
                        g_sum += g_in_sum;
                        b_sum += b_in_sum;

                        stackpointer = (stackpointer + 1) % divisor;
                        sir = kernel_structure[stackpointer];

                        r_out_sum += sir[0];
                        g_out_sum += sir[1];
                        b_out_sum += sir[2];

                        r_in_sum -= sir[0];
                        g_in_sum -= sir[1];
                        b_in_sum -= sir[2];

                        yi += w;
                    }
                }

                // Writes only the band rows back, to the same place they were read from, so the
                // upper four fifths of the bitmap stay as decoded.
                bitmap.setPixels(pix, 0, w, 0, top, w, bottomHeight);
            }

            @Override
            public String getName() {
                return "blurPostprocessor";
            }
        };
    }
}
