/*
 * Binds a broadcast's comments into a RecyclerView. Each entry of mDatas is cast to CommentInfo
 * and shown as text, voice or image according to its contenttype, with a grey "回复" prefix naming
 * the target when type is "1". One shared click listener and one long-click listener serve every
 * row; each bound view carries its CommentInfo under R.id.tag_data, so the listeners find their
 * data from the view alone. Input is ignored while setIsRecording(true) is in force, and tourists
 * are sent to login instead. New comments are either appended at the end or inserted before the
 * first existing comment.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.common.transformimageview.Transformer;
import com.cynorio.entity.CommentInfo;
import com.cynorio.entity.ImageDetailParams;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.widget.SoundButton;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DateUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private Context mContext;
    /**
     * Dispatches on the clicked view's id and reads the comment from its R.id.tag_data tag. Row
     * and text taps go to the registered listener as non-long clicks, and avatar taps open the
     * commenter's profile.
     */
    private View.OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClickNonRapid(View v) {
            if (isRecording){
                return;
            }
            if(UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST){
                UserLoginMode.getInstance().toLogin(mContext);
            }else{
                switch (v.getId()) {
                    case R.id.layoutItem:
                    case R.id.tvContent:
                        CommentInfo commentInfo = (CommentInfo) v.getTag(R.id.tag_data);
                        if (mElementClickListener != null) {
                            mElementClickListener.onCommentItemClick(v, commentInfo, false);
                        }
                        break;
                    case R.id.sdvHead:
                        CommentInfo info = (CommentInfo) v.getTag(R.id.tag_data);
                        startProfileActivity(info.getHino());
                        break;
                    case R.id.broadcastimg:
                        final CommentInfo imgInfo = (CommentInfo) v.getTag(R.id.tag_data);
                        // Only image comments with contenttype "2" and a URL open the viewer. The
                        // one-element list and index 0 make the pager show just this image, and
                        // the clicked view's SizeF from TransformUtil is passed along.
                        if (imgInfo != null && !StringUtil.isEmpty(imgInfo.getUrl()) && imgInfo.getContenttype().equals("2")) {
                            ArrayList<String> urls = new ArrayList<>();
                            urls.add(imgInfo.getUrl());
                            Transformer.SizeF sizeF = TransformUtil.getSizeF(v, true);
                            Intent intent = ImagePagerActivity.createIntent(mContext, new ImageDetailParams()
                                    .setUrl(imgInfo.getUrl())
                                    .setImageFromType("1")
                                    .setImageIndex(0)
                                    .setUrls(urls).setSizeF(sizeF));
                            // overridePendingTransition(0, 0) suppresses the default window
                            // animation; the cast requires mContext to be an Activity, and any
                            // other Context throws ClassCastException.
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(0, 0);
                        }
                        break;
                }
            }
        }
    };
    /**
     * Read at event time by both listeners, so changing it needs no rebind.
     */
    private boolean isRecording;
    private View.OnLongClickListener mLongCickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // While recording, returning true consumes the press. Otherwise the callback runs with
            // longClick true and false is returned, which leaves the press unconsumed, so the
            // row's normal click can also fire when the finger lifts.
            if (isRecording){
                return true;
            }
            CommentInfo commentInfo = (CommentInfo) v.getTag(R.id.tag_data);
            if (mElementClickListener != null) {
                mElementClickListener.onCommentItemClick(v, commentInfo, true);
            }
            return false;
        }
    };

    private OnElementClickListener mElementClickListener;
    /**
     * Typed as Parcelable, but every element is cast to CommentInfo when bound, so only
     * CommentInfo items can be displayed.
     */
    private List<Parcelable> mDatas;
    /**
     * Reset to null whenever comments are appended.
     */
    private List<CommentInfo> mCommentInfos;

    public CommentAdapter(Context context) {
        this.mContext = context;
        mDatas = new ArrayList<>();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout_* attributes on the layout's root are not applied
        // and RecyclerView assigns default layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_broadcast_comment, null);
        return new CommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        CommentInfo info = (CommentInfo) mDatas.get(position);
        bindCommentView(holder, info, position);
    }

    /**
     * The comment author's hino goes in the "HiNum" extra; the custom transition also needs
     * mContext to be an Activity.
     */
    private void startProfileActivity(String hiNum) {
        Intent intent = new Intent(mContext, ProfileActivity.class);
        intent.putExtra("HiNum", hiNum);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    public void setOnElementClickListener(OnElementClickListener listener) {
        this.mElementClickListener = listener;
    }

    private void bindCommentView(CommentViewHolder holder, CommentInfo info, int position) {
        String hino = info.getHino();
        FaceConvertUtil.setTextKeepEmoji(holder.mTvName, RemarksUtil.getRemarkName(hino, info.getName()));

        //最后一条评论使用圆角背景
        if (position == mDatas.size() - 1) {
            holder.itemView.setBackgroundResource(R.drawable.bg_white_f3_corner2_selector);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_white_f3_selector);
        }

        // contenttype selects text "0", voice "1", thumbnail image "2" or full-URL image "3", and
        // type "1" marks a reply. Each branch sets visibility on all three content views, because
        // holders are recycled between comment kinds.
        String type = info.getType();
        String contenttype = info.getContenttype();
        if ("0".equals(contenttype)) {
            if (type.equals("1")) {
                // The span's end is the length of the prefix after the same emoji conversion, so
                // it lines up with the converted full text. E.g. a prefix that converts to 6
                // characters greys indices 0 to 5, and the body keeps content_color.
                String str = "回复" + RemarksUtil.getRemarkName(info.getTargethino(), info.getTargetnickname()) + "" + ":";
                String content = info.getContent();
                holder.mTvContent.setTextColor(ContextCompat.getColor(mContext, R.color.content_color));
                SpannableStringBuilder style = new SpannableStringBuilder(FaceConvertUtil.getSpannedFromStr(str + content));
                //设置字体颜色
                style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.text_gray_color)), 0, FaceConvertUtil.getSpannedFromStr(str).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //配置给TextView
                holder.mTvContent.setText(style);

            } else {
                holder.mTvContent.setTextColor(ContextCompat.getColor(mContext, R.color.content_color));
                FaceConvertUtil.setTextKeepEmoji(holder.mTvContent, info.getContent());
            }
            // Text comments take taps on the text view itself as well as on the row.
            holder.mTvContent.requestFocus();
            holder.mTvContent.setOnClickListener(mClickListener);
            holder.mTvContent.setVisibility(View.VISIBLE);
            holder.soundButton.setVisibility(View.GONE);
            holder.broadcastimg.setVisibility(View.GONE);
        } else if ("1".equals(contenttype)) {
            if ("1".equals(type)) {
                holder.mTvContent.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray_color));
                FaceConvertUtil.setTextKeepEmoji(holder.mTvContent, "回复" + RemarksUtil.getRemarkName(info.getTargethino(), info.getTargetnickname()));
                holder.mTvContent.setVisibility(View.VISIBLE);
            } else {
                holder.mTvContent.setVisibility(View.GONE);
            }
            String duration = info.getDuration();
            // parseInt only validates the duration. E.g. "12" shows the voice button, while null,
            // "" or "abc" throws and hides it. The content field is passed as the voice source
            // together with the comment id.
            try {
                Integer.parseInt(duration);
                holder.soundButton.setVoiceIdandType(info.getCid(), info.getContent(), SoundButton.IdType.comment);
                holder.soundButton.setSoundSec(duration);
                holder.soundButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                holder.soundButton.setVisibility(View.GONE);
            }
            holder.broadcastimg.setVisibility(View.GONE);
        } else if ("2".equals(contenttype)) {
            if ("1".equals(type)) {
                holder.mTvContent.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray_color));
                FaceConvertUtil.setTextKeepEmoji(holder.mTvContent, "回复" + RemarksUtil.getRemarkName(info.getTargethino(), info.getTargetnickname()));
                holder.mTvContent.setVisibility(View.VISIBLE);
            } else {
                holder.mTvContent.setVisibility(View.GONE);
            }
            // The tag, click listener and image are set only when a URL is present. The loaded URL
            // is PhotoThumbUtil's SMALLW thumbnail, and autoplay lets animated images run.
            if (!StringUtil.isEmpty(info.getUrl())) {
                holder.broadcastimg.setTag(R.id.tag_data, info);
                holder.broadcastimg.setOnClickListener(mClickListener);
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(Uri.parse(PhotoThumbUtil.getUrlByThumbnail(info.getUrl(), PhotoThumbUtil.PhotoThumb.SMALLW)))
                                .setAutoPlayAnimations(true)
                                .build();
                holder.broadcastimg.setController(controller);
            }

            holder.soundButton.setVisibility(View.GONE);
            holder.broadcastimg.setVisibility(View.VISIBLE);
        } else if ("3".equals(contenttype)) {
            if ("1".equals(type)) {
                holder.mTvContent.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray_color));
                FaceConvertUtil.setTextKeepEmoji(holder.mTvContent, "回复" + RemarksUtil.getRemarkName(info.getTargethino(), info.getTargetnickname()));
                holder.mTvContent.setVisibility(View.VISIBLE);
            } else {
                holder.mTvContent.setVisibility(View.GONE);
            }
            // The full URL is loaded without a thumbnail. The click handler requires contenttype
            // "2", so tapping this image does not open the viewer.
            holder.broadcastimg.setTag(R.id.tag_data, info);
            if (!StringUtil.isEmpty(info.getUrl())) {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(Uri.parse(info.getUrl()))
                                .setAutoPlayAnimations(true)
                                .build();
                holder.broadcastimg.setController(controller);
            }
            holder.soundButton.setVisibility(View.GONE);
            holder.broadcastimg.setVisibility(View.VISIBLE);
        }

        // Only a non-empty date is reformatted; null or "" is shown as it is.
        String date = info.getDate();
        if (date != null && !"".equals(date)) {
            date = DateUtil.getBroadcastTime(date);
        }
        holder.mTvTime.setText(date);
        // These tags let the shared listeners recover the comment from whichever of these views
        // was touched.
        holder.itemView.setTag(R.id.tag_data, info);
        holder.mTvContent.setTag(R.id.tag_data, info);
        holder.itemView.setOnClickListener(mClickListener);

        holder.itemView.setOnLongClickListener(mLongCickListener);
        holder.mSdvHead.setOnClickListener(mClickListener);
        holder.mSdvHead.setTag(R.id.tag_data, info);
        ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(info.getHead(), PhotoThumbUtil.PhotoThumb.COMW), holder.mSdvHead);
    }

    /**
     * Blocks both row listeners while true; nothing needs rebinding, because the flag is read on
     * each event.
     */
    public void setIsRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Appends after the current last item and notifies only the new range, e.g. 5 existing plus 3
     * new notifies an insert at 5 with count 3. Setting mCommentInfos to null drops whatever it
     * held for the old list.
     */
    public void addCommentsData(List<CommentInfo> commentsData) {
        int curSize = mDatas.size();
        mDatas.addAll(curSize, commentsData);
        notifyItemRangeInserted(curSize, commentsData.size());
        mCommentInfos = null;  //清空缓存
    }

    /**
     * Puts a new comment ahead of the existing ones: at 0 on an empty list, otherwise just before
     * the first CommentInfo found, e.g. [header, c1, c2] receives it at index 1. The loop reads a
     * copy, but it returns right after inserting, so its indexes match mDatas.
     */
    public void addCommentsDataFirsPosition(CommentInfo commentsData) {
        List<Parcelable> tempData = new ArrayList<>(mDatas);
        if (tempData.isEmpty()) {
            mDatas.add(0, commentsData);
            notifyItemInserted(0);
            return;
        }
        for (int i = 0; i < tempData.size(); i++) {
            Object o = tempData.get(i);
            if (o instanceof CommentInfo) {
                mDatas.add(i, commentsData);
                notifyItemInserted(i);
                return;
            }
        }
        // Reached only when no element is a CommentInfo. The list is non-empty here, so the
        // comment goes at the end.
        if (!ArrayUtils.isEmpty(mDatas)) {
            mDatas.add(commentsData);
            notifyItemInserted(mDatas.size() - 1);
        }
    }

    /**
     * Of these callbacks, this adapter calls only onCommentItemClick.
     */
    public interface OnElementClickListener {

        void onBroadcastItemClick(View view, BroadcastInfo mBroadcastInfo);

        boolean onPraiseClick(View view, BroadcastInfo mBroadcastInfo);

        boolean onTreadClick(View view, BroadcastInfo mBroadcastInfo);

        /**
         * Item点击回调
         */
        void onCommentItemClick(View view, CommentInfo commentInfo, boolean longClick);

        void onTipGiftClick(View view, BroadcastInfo mBroadcastInfo);

        void onMenuClick(BroadcastInfo mBroadcastInfo);
    }

    /**
     * Child views are looked up once per holder and reused on every bind.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView mTvContent;
        SimpleDraweeView mSdvHead;
        TextView mTvName;
        TextView mTvTime;
        SoundButton soundButton;
        SimpleDraweeView broadcastimg;

        CommentViewHolder(View itemView) {
            super(itemView);
            mTvContent = (TextView) itemView.findViewById(R.id.tvContent);
            mSdvHead = (SimpleDraweeView) itemView.findViewById(R.id.sdvHead);
            mTvName = (TextView) itemView.findViewById(R.id.tvName);
            mTvTime = (TextView) itemView.findViewById(R.id.tvTime);
            soundButton = (SoundButton) itemView.findViewById(R.id.soundButton);
            broadcastimg = (SimpleDraweeView) itemView.findViewById(R.id.broadcastimg);
        }
    }
}
