/*
 * Shows SiboItem users in a RecyclerView, each cell an avatar and a name, and pops avatars in with
 * a staggered scale animation once their image has loaded. lastAnimatedItem records the highest
 * position bound with an image. When an image loads for the position equal to that mark, further
 * animations lock until setLockedAnimations(false) is called. Tapping an avatar sends tourists to
 * login and otherwise opens SiBoPlayActivity with the tapped item. setData and addData fill the
 * list and refresh it.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.UIhelper;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.ui.activity.broadcast.sibo.SiBoPlayActivity;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.litesuits.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class NewUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Base delay in milliseconds before an avatar's pop-in starts; each position adds another 30
     * ms.
     */
    private static final int PHOTO_ANIMATION_DELAY = 600;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    private final Context mContext;
    /**
     * One third of the screen width in pixels, fixed at construction; a 1080-pixel-wide screen
     * gives 360.
     */
    private final int cellSize;
    private List<SiboItem> items;
    private boolean lockedAnimations = false;
    /**
     * Highest position bound with an image so far, and -1 before any such bind.
     */
    private int lastAnimatedItem = -1;

    public NewUserAdapter(Context context) {
        mContext = context;
        cellSize = DisplayUtil.getDisplayMetrics().widthPixels / 3;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_new_user, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SiboItem item = items.get(position);
        // Items with an empty inithead get no image, but still bind their name and click tag.
        if (!TextUtils.isEmpty(item.getInithead())) {
            bindPhoto((PhotoViewHolder) holder, item, position);
        } else {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            // Detaching the controller is what leaves a recycled cell blank when it last showed a
            // user who had an avatar.
            photoHolder.darenPhoto.setController(null);
            // The click handler finds the item through this position tag, so it is set in both
            // branches.
            photoHolder.darenPhoto.setTag(R.id.tag_position, position);
            photoHolder.darenPhoto.setOnClickListener(mClickListener);
            FaceConvertUtil.setTextKeepEmoji(photoHolder.darenName,
                    RemarksUtil.getRemarkName(item.getHino(), item.getNickname()));
        }
    }

    private void bindPhoto(final PhotoViewHolder holder, SiboItem item, int position) {
        // Passing the holder's current controller as the old one lets Fresco reuse it for the new
        // request.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(PhotoThumbUtil.getUrlByThumbnail(item.getInithead(), PhotoThumbUtil.PhotoThumb.PROPW)))
                .setOldController(holder.darenPhoto.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(final String id, final ImageInfo imageInfo,
                                                final Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        // Fresco calls onFinalImageSet only after a final image arrives, so a
                        // failed load never animates.
                        if (imageInfo != null) {
                            animatePhoto(holder);
                        }
                    }
                }).build();
        holder.darenPhoto.setController(controller);
        holder.darenPhoto.setTag(R.id.tag_position, position);
        holder.darenPhoto.setOnClickListener(mClickListener);

        String nickName = RemarksUtil.getRemarkName(item.getHino(), item.getNickname());
        FaceConvertUtil.setTextKeepEmoji(
                holder.darenName,
                nickName);
        // Only raises the mark, so scrolling back to earlier positions never lowers it.
        if (lastAnimatedItem < position) lastAnimatedItem = position;
    }

    private View.OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClickNonRapid(View view) {
            // This listener is set only on the avatar view, which the holder injects from
            // darenAvatar, so that is the only case handled.
            switch (view.getId()) {
                case R.id.darenAvatar:
                    if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                        UserLoginMode.getInstance().toLogin(mContext);
                    } else {
                        // The position tag was set at bind time and indexes items as they were
                        // then.
                        int position = (int) view.getTag(R.id.tag_position);
                        SiboItem item = items.get(position);
                        Intent intent = new Intent(mContext, SiBoPlayActivity.class);
                        intent.putExtra("siboitem", item);
                        UIhelper.startAcitvity((Activity) mContext, intent);
                    }
                    break;
            }
        }
    };


    private void animatePhoto(PhotoViewHolder viewHolder) {
        // Once locked, images that load later appear at full scale with no animation.
        if (!lockedAnimations) {
            // When the image for the furthest bound position loads, the lock is set; this image
            // still animates, but later loads do not.
            if (lastAnimatedItem == viewHolder.getLayoutPosition()) {
                setLockedAnimations(true);
            }

            // Example: position 4 waits 600 + 4 × 30 = 720 ms, then scales from 0 to 1 over 200 ms
            // with deceleration.
            long animationDelay = PHOTO_ANIMATION_DELAY + viewHolder.getLayoutPosition() * 30;

            // Scaling to 0 first hides the cell until its delayed animation begins.
            viewHolder.flRoot.setScaleY(0);
            viewHolder.flRoot.setScaleX(0);
            viewHolder.flRoot.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setDuration(200)
                    .setInterpolator(INTERPOLATOR)
                    .setStartDelay(animationDelay)
                    .start();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }

    public void setData(List<SiboItem> datas) {
        this.items.clear();
        // addData always notifies, so setData with a null or empty list leaves the adapter empty
        // and refreshed.
        addData(datas);
    }

    public void addData(List<SiboItem> datas) {
        // A null or empty batch adds nothing but still triggers a refresh.
        if (!ArrayUtils.isEmpty(datas)) {
            this.items.addAll(datas);
        }
        notifyDataSetChanged();
    }


    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.layoutContent)
        LinearLayout flRoot;

        @ViewInject(R.id.darenAvatar)
        SimpleDraweeView darenPhoto;

        @ViewInject(R.id.darenName)
        TextView darenName;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from itemView; the holder's views are null until this
            // runs.
            ViewUtils.inject(this, itemView);
        }
    }
}
