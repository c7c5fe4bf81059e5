/*
 * Static helpers that launch the app's screens from an activity or fragment and then set the
 * window transition for that launch. Each launcher builds an Intent, copies any optional Bundle
 * into its extras, starts it, and then calls overridePendingTransition on the launching activity.
 * Most entry points request the right_to_hold/hold_on_left slide pair. The image viewer and video
 * player, and the for-result "NoTransition" variant, pass 0,0 to suppress animation, while the
 * plain "NoTransition" variant makes no override call.
 */
package com.cynorio.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.common.base.BaseFragmentCompat;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.common.transformimageview.Transformer;
import com.cynorio.entity.Code;
import com.cynorio.entity.ImageDetailParams;
import com.cynorio.ui.activity.broadcast.VideoPlayerActivity;
import com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity;
import com.cynorio.ui.activity.group.GroupDetailActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.litesuits.common.utils.BitmapUtil;

import java.util.ArrayList;

public class UIhelper {

    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private UIhelper() {
    }

    /**
     * The profile id travels under the "HiNum" extra key, so the receiving screen must read that
     * same key.
     */
    public static void startProfileActivity(Activity context, String hinum) {
        Intent intent = new Intent();
        intent.setClass(context, ProfileActivity.class);
        intent.putExtra("HiNum", hinum);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.right_to_hold,
                R.anim.hold_on_left);
    }

    /**
     * The delegate builds and starts the intent, and the slide pair is requested only after
     * startActivity, which is when overridePendingTransition takes effect.
     */
    public static <T extends Activity> void startAcitvity(T activity,
                                                          Class<? extends Activity> cls,
                                                          @Nullable Bundle params) {
        startAcitvityNoTransition(activity, cls, params);
        activity.overridePendingTransition(R.anim.right_to_hold,
                R.anim.hold_on_left);
    }

    /**
     * When params is null the intent carries no extras. No override call is made here, so whatever
     * transition is otherwise in effect is used.
     */
    public static <T extends Activity> void startAcitvityNoTransition(
            T activity, Class<? extends Activity> cls,
            @Nullable Bundle params) {
        Intent intent = new Intent(activity, cls);
        if (params != null) {
            intent.putExtras(params);
        }
        activity.startActivity(intent);
    }

    /**
     * The delegate has already requested 0,0; this later call requests the slide pair instead.
     */
    public static <T extends Activity> void startAcitvityForResult(
            T activity, Class<? extends Activity> cls,
            @Nullable Bundle params, int requestCode) {
        startAcitvityForResultNoTransition(activity, cls, params, requestCode);
        activity.overridePendingTransition(
                R.anim.right_to_hold, R.anim.hold_on_left);
    }

    /**
     * The result is delivered to this activity's onActivityResult, tagged with requestCode.
     */
    public static <T extends Activity> void startAcitvityForResultNoTransition(
            T activity, Class<? extends Activity> cls,
            @Nullable Bundle params, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (params != null) {
            intent.putExtras(params);
        }
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Because the launch goes through the fragment, the result is delivered to the fragment. The
     * activity from getAttachActivity supplies both the intent's context and the transition call.
     */
    public static <T extends BaseFragmentCompat> void startAcitvityForResult(
            T fragment, Class<? extends Activity> cls, @Nullable Bundle params,
            int requestCode) {
        Intent intent = new Intent(fragment.getAttachActivity(), cls);
        if (params != null) {
            intent.putExtras(params);
        }
        fragment.startActivityForResult(intent, requestCode);
        fragment.getAttachActivity().overridePendingTransition(
                R.anim.right_to_hold, R.anim.hold_on_left);
    }

    /**
     * The caller's intent is started unchanged, with only the slide transition added.
     */
    public static void startAcitvity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    /**
     * The intent is built with the application context, and 0 is passed for both the dissolve and
     * quit result codes because this launch awaits no result.
     */
    public static void startGroupDetail(Activity context, String groupId, String tid) {
        context.startActivity(GroupDetailActivity.createIntent(context.getApplication(), groupId, tid, 0, 0));
        context.overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    /**
     * The dissolve and quit result codes from code go into the intent, and code.requestCode tags
     * the returned result.
     */
    public static void startGroupDetailForResult(Activity context, String groupId, String tid,
                                                 Code code) {
        context.startActivityForResult(GroupDetailActivity.createIntent(context.getApplication(), groupId, tid,
                code.dissolveResultCode, code.quitResultCode), code.requestCode);
        context.overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    /**
     * A single url is wrapped in a one-element list at index 0, so the pager holds exactly one
     * image, with source type "0" and no source size.
     */
    public static void startImageActivity(Activity activity, String url) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        activity.startActivity(ImagePagerActivity.createIntent(activity,
                new ImageDetailParams()
                        .setUrl(url)
                        .setImageFromType("0")
                        .setImageIndex(0)
                        .setUrls(urls)
                        .setSizeF(null)));
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The source view's size from TransformUtil is handed to the player for its transition. v's
     * context is cast to Activity, so v must belong to an activity.
     */
    public static void startVideoPlayerActivity(View v, String url, Bitmap thumb,
                                                String uuid, boolean isVideo) {
        Transformer.SizeF sizeF = TransformUtil.getSizeF(v, true);
        byte[] bytes = null;
        // Only when the caller gave neither a thumbnail nor a url does this fall back to the
        // bitmap an ImageView is currently showing. Any other kind of drawable leaves thumb null.
        if (thumb == null && url == null && v instanceof ImageView ) {
            Drawable drawable = ((ImageView) v).getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                thumb = ((BitmapDrawable)drawable).getBitmap();
            }
        }
        // The bitmap is turned into a byte array so it can travel inside the intent.
        if (thumb != null) {
            bytes = BitmapUtil.bitmapToByte(thumb);
        }
        Activity activity = (Activity) v.getContext();
        // The result comes back to this activity. bytes is null when no thumbnail was found.
        activity.startActivityForResult(VideoPlayerActivity.createIntent(activity, url, bytes,
                uuid, sizeF, isVideo), Constants.Request.VIEW_VIDEO);
        activity.overridePendingTransition(0, 0);
    }
}
