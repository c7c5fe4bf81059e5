/*
 * Drives RecyclerView item animations for broadcast rows. Added rows appear with no animation. A
 * change sent with a String payload becomes a BroadcastHolderInfo, and its action decides whether
 * a praise or tread animation plays on the row's like views. Running animations are kept per
 * holder in likeAnimationsMap; their end listener removes the entry, hides the like views and then
 * reports the change finished, while animateChange reports it at once when nothing was started.
 * Because canReuseUpdatedViewHolder returns true, one holder serves as both old and new during a
 * change, so the animation runs on the views already on screen.
 */
package com.cynorio.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cynorio.ui.animation.PraiseTreadAnimator;
import com.litesuits.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广播动画
 */
public class BroadcastAnimator extends DefaultItemAnimator {

    /**
     * Holds a holder from the moment its praise/tread animation starts until the end listener
     * runs. While an entry is present, animateChange does not dispatch the finish itself.
     */
    Map<RecyclerView.ViewHolder, AnimatorSet> likeAnimationsMap = new HashMap<RecyclerView.ViewHolder, AnimatorSet>();
    /**
     * Checked together with likeAnimationsMap before a change is reported finished, and cancelled
     * in the same places.
     */
    Map<RecyclerView.ViewHolder, AnimatorSet> heartAnimationsMap = new HashMap<RecyclerView.ViewHolder, AnimatorSet>();
    Map<RecyclerView.ViewHolder, AnimatorSet> praiseOrTreadAnimationMap = new HashMap<>();

    private int lastAddAnimatedItem = -2;

    @NonNull
    @Override
    public ItemHolderInfo recordPreLayoutInformation(@NonNull RecyclerView.State state, @NonNull RecyclerView.ViewHolder viewHolder, int changeFlags, @NonNull List<Object> payloads) {
        // Only an exact FLAG_CHANGED value qualifies; combined flags fall through to the default
        // info. The first String payload wins, e.g. notifyItemChanged(pos, "praise_with_photo")
        // yields a BroadcastHolderInfo carrying that action.
        if (changeFlags == FLAG_CHANGED) {
            for (Object payload : payloads) {
                if (payload instanceof String) {
                    return new BroadcastHolderInfo((String) payload);
                }
            }
        }
        return super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Reporting the add finished at once and returning false means new rows simply appear,
        // with nothing left for runPendingAnimations to do.
        dispatchAddFinished(holder);
        return false;
    }

    /**
     * Places the row one screen height below its slot and slides it back to 0 over 700 ms with
     * strong deceleration. The add is reported finished only when the slide ends, so RecyclerView
     * treats the holder as animating until then.
     */
    private void runEnterAnimation(final BaseBroadcastAdapter.BaseBroadcastHolder holder) {
        int screenHeight = DisplayUtil.getDisplayMetrics().heightPixels;
        holder.itemView.setTranslationY(screenHeight);
        holder.itemView.animate().translationY(0)
                .setInterpolator(new DecelerateInterpolator(3.f))
                .setDuration(700)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dispatchAddFinished(holder);
                    }
                }).start();
    }

    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder viewHolder,
                                 @NonNull RecyclerView.ViewHolder newHolder,
                                 @NonNull ItemHolderInfo preInfo,
                                 @NonNull ItemHolderInfo postInfo) {
        // Cancelling first keeps a new change from overlapping the previous one. A cancelled
        // running AnimatorSet still calls onAnimationEnd, so the old run clears its map entry and
        // reports its own finish.
        cancelCurrentAnimationIfExists(newHolder);
        if (preInfo instanceof BroadcastHolderInfo) {
            BroadcastHolderInfo oldState = (BroadcastHolderInfo) preInfo;
            BaseBroadcastAdapter.BaseBroadcastHolder holder = (BaseBroadcastAdapter.BaseBroadcastHolder) newHolder;
            // Maps the action string to a case. "praise" and "tread" are recognised but play
            // nothing, and any other string stays at -1 and also plays nothing.
            int updateType = -1;
            if (oldState.updateAction.equals("praise")) {
                updateType = 0;
            } else if (oldState.updateAction.equals("tread")) {
                updateType = 1;
            } else if (oldState.updateAction.equals("praise_with_photo")) {
                updateType = 2;
            } else if (oldState.updateAction.equals("tread_with_photo")) {
                updateType = 3;
            }
            switch (updateType) {
                case 0:
                case 1:
                    break;
                case 2:
                    //点赞
                    animatePhotoLike(holder, true);
                    break;
                case 3:
                    //点踩
                    animatePhotoLike(holder, false);
                    break;
                default:
                    break;
            }
        }
        // If no like animation was started (plain info, a non-photo action or a null animator),
        // the change is finished here; otherwise the end listener reports it. Returning false
        // tells RecyclerView there is nothing pending to run later.
        if (!likeAnimationsMap.containsKey(newHolder)) {
            dispatchAnimationFinished(newHolder);
        }
        return false;
    }

    private void cancelCurrentAnimationIfExists(RecyclerView.ViewHolder item) {
        if (likeAnimationsMap.containsKey(item))
            likeAnimationsMap.get(item).cancel();
        if (heartAnimationsMap.containsKey(item))
            heartAnimationsMap.get(item).cancel();
    }

    private void animatePhotoLike(final BaseBroadcastAdapter.BaseBroadcastHolder holder, boolean isPraise) {
        final AnimatorSet praiseTreadAnimator = PraiseTreadAnimator.getPraiseTreadAnimator(holder.vBgLike,
                holder.ivLike, isPraise);
        // A null animator leaves no map entry, so animateChange dispatches the finish itself.
        if (praiseTreadAnimator != null) {
            praiseTreadAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    likeAnimationsMap.remove(holder);
                    resetLikeAnimationState(holder);
                    dispatchChangeFinishedIfAllAnimationsEnded(holder);
                }
            });
            praiseTreadAnimator.start();
            // The entry is registered as part of the same call, so it is in place before
            // animateChange checks the map.
            likeAnimationsMap.put(holder, praiseTreadAnimator);
        }
    }

    private void dispatchChangeFinishedIfAllAnimationsEnded(BaseBroadcastAdapter.BaseBroadcastHolder holder) {
        if (likeAnimationsMap.containsKey(holder) || heartAnimationsMap.containsKey(holder))
            return;
        dispatchAnimationFinished(holder);
    }

    /**
     * Both like views end invisible, so they are only shown while an animation plays.
     */
    private void resetLikeAnimationState(BaseBroadcastAdapter.BaseBroadcastHolder holder) {
        holder.vBgLike.setVisibility(View.INVISIBLE);
        holder.ivLike.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // The default animations end first, then any praise/tread animation for this holder is
        // cancelled; its end listener then reports the change finished.
        super.endAnimation(item);
        cancelCurrentAnimationIfExists(item);
    }

    @Override
    public void endAnimations() {
        super.endAnimations();
        // Iterates over a copy because each cancel runs the end listener, which removes entries
        // from likeAnimationsMap during the loop.
        for (AnimatorSet animator : new ArrayList<>(likeAnimationsMap.values())) {
            animator.cancel();
        }
    }

    /**
     * Pre-layout info that carries the String payload of a change through to animateChange.
     */
    public static class BroadcastHolderInfo extends ItemHolderInfo {
        public String updateAction;

        public BroadcastHolderInfo(String action) {
            super();
            updateAction = action;
        }
    }
}
