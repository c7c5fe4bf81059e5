/*
 * Shows the live-room message stream in a RecyclerView and keeps the LiveEvent rows in a list that
 * addItem extends at the end. Each event's type string picks one of three view types. Text rows
 * get a tappable sender name, gift rows get an image and a count animation, and tip rows get
 * colored text. Rows leave the list through removeItem by position or through a gift's own
 * animation callback by identity. Both post the removal through the RecyclerView, so
 * setRecyclerView has to be called first. modifyItem stamps an event and asks for a rebind to
 * restart or stop its animation.
 */
package com.cynorio.ui.activity.broadcast.live;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.event.LiveEvent;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.broadcast.dialog.SiboUserInfoDialog;
import com.cynorio.ui.activity.broadcast.holder.GiftAnimChangeListener;
import com.cynorio.ui.activity.broadcast.holder.GiftViewHolder;
import com.cynorio.ui.activity.broadcast.holder.TextViewHolder;
import com.cynorio.ui.activity.broadcast.holder.TipViewHolder;
import com.cynorio.ui.widget.MyClickText;
import com.cynorio.ui.widget.MyIm;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.Log;
import com.cynorio.util.TextUtil;
import com.cynorio.util.face.FaceConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LiveEvent> list = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;

    public LiveMessageAdapter(Context context) {
        this.context = context;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Increments animNum only when starting an animation, and both branches refresh the destroy
     * time. There is no payload overload of onBindViewHolder here, so the payload is ignored and
     * the row is bound in full.
     */
    public void modifyItem(int position, boolean startAnim) {
        LiveEvent liveEvent = getItem(position);
        if (liveEvent != null) {
            if(startAnim) {
                liveEvent.setAnimNum(liveEvent.getAnimNum()+1).setStartAnim(startAnim).setDetoryTime(System.currentTimeMillis());
            }else {
                liveEvent.setStartAnim(startAnim).setDetoryTime(System.currentTimeMillis());
            }
            notifyItemChanged(position, liveEvent);
        }
    }

    public void addItem(LiveEvent liveEvent) {
        // Appends at the end and stamps the current time on the event before storing it.
        int position = list.size();
        list.add(position, liveEvent.setDetoryTime(System.currentTimeMillis()));
        notifyItemInserted(position);
    }

    public void  removeItem(final int position) {
        // The removal runs later, and the list may have changed by then, so the size is checked
        // again at that point and a position past the end is skipped.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(list.size()>position) {
                    list.remove(position);
                    notifyItemRemoved(position);
                }
            }
        });

    }

    /**
     * Out-of-range positions give a fresh empty LiveEvent instead of null.
     */
    public LiveEvent getItem(int position) {
        if (position < getItemCount() && position >= 0) {
            return list.get(position);
        }
        return new LiveEvent();
    }

    @Override
    public int getItemViewType(int position) {
        String msgtype = list.get(position).getType();
        // Any type other than text, gift or tip is drawn as a text row.
        switch (msgtype) {
            case "text":
                return LiveMessageType.LIVE_MESSAGE_TEXT;
            case "gift":
                return LiveMessageType.LIVE_MESSAGE_GIFT;
            case "tip":
                return LiveMessageType.LIVE_MESSAGE_TIP;
            default:
                return LiveMessageType.LIVE_MESSAGE_TEXT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case LiveMessageType.LIVE_MESSAGE_TEXT:
                view = LayoutInflater.from(context).inflate(R.layout.live_message_text, parent, false);
                holder = new TextViewHolder(view);
                break;
            case LiveMessageType.LIVE_MESSAGE_GIFT:
                view = LayoutInflater.from(context).inflate(R.layout.live_message_gift, parent, false);
                holder = new GiftViewHolder(view);
                break;
            case LiveMessageType.LIVE_MESSAGE_TIP:
                // Tip rows reuse the text layout; the holder class is what tells them apart when
                // binding.
                view = LayoutInflater.from(context).inflate(R.layout.live_message_text, parent, false);
                holder = new TipViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final LiveEvent liveEvent = list.get(position);
        if (holder instanceof TextViewHolder) {
            TextViewHolder textHolder = (TextViewHolder) holder;
            textHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            if (!TextUtils.isEmpty(liveEvent.getUsername())) {
                String separator = "";
                // A text that contains " 连线成功" is joined to the name without a colon, and every
                // other text gets one.
                if (liveEvent.getText().indexOf(" 连线成功") != -1) {
                    separator = "";
                } else {
                    separator = ":";
                }

                boolean isvip = TextUtils.equals(liveEvent.getIsVip(),"1");
                // Length of the displayed name prefix after face-code conversion, used as the end
                // of the click span. For a non-VIP user named Ann the prefix is Ann: and the span
                // runs from 0 to 4; a VIP adds a v and a space, giving 0 to 6.
                int nameCount = FaceConvertUtil.getSpannedFromStr((isvip?"v ":"") + liveEvent.getUsername() + separator).length();

                String chat = (isvip?"v ":"") + liveEvent.getUsername() + separator + liveEvent.getText();
                chat = TextUtil.ToDBC(chat);
                SpannableStringBuilder builder = new SpannableStringBuilder
                        (FaceConvertUtil.getSpannedFromStr(chat));

                // Tapping the name opens a profile dialog if the local database has info for the
                // sender; the signed-in user's own name does nothing.
                builder.setSpan(new MyClickText(context, Color.parseColor("#fae687"), false, new MyClickText.MyClickListener() {
                    @Override
                    public void onClick() {
                        if (TextUtils.equals(liveEvent.getFrom(), Api.getInstance().getUserName())) {
                            return;
                        }
                        Bundle userInfo = DatabaseUtil.getUserInfo(liveEvent.getFrom());
                        if(userInfo!=null) {
                            new SiboUserInfoDialog(context, liveEvent.getFrom(), userInfo).show();
                        }
                    }

                }), 0, nameCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if(isvip) {
                    // Covers only the leading v with the VIP icon, leaving the space as a gap
                    // before the name.
                    builder.setSpan(new MyIm(context, R.drawable.ic_sibo_chat_vip), 0, "v".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textHolder.textView.setText(builder);
                // Without LinkMovementMethod the clickable span would not receive taps.
                textHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
                // Hides the tap highlight on the name.
                textHolder.textView.setHighlightColor(Color.TRANSPARENT);
            } else {
                // Events with no username are shown as plain text with no clickable part.
                FaceConvertUtil.setTextKeepEmoji(textHolder.textView, TextUtil.ToDBC(liveEvent.getText()));
            }
        } else if (holder instanceof GiftViewHolder) {
            GiftViewHolder giftViewHolder = (GiftViewHolder) holder;
            FaceConvertUtil.setTextKeepEmoji(giftViewHolder.name, TextUtil.ToDBC(liveEvent.getUsername()));
            FaceConvertUtil.setTextKeepEmoji(giftViewHolder.textView, TextUtil.ToDBC(liveEvent.getText()));
            ImageLoaderHelper.displayImage(liveEvent.getUrl(), giftViewHolder.draweeView);
            // Runs the gift count animation for this event, and its remove callback takes the row
            // out when the animation asks for it.
            giftViewHolder.doNumAnim(liveEvent, new GiftAnimChangeListener() {
                @Override
                public void remove() {
                    // This removes this gift's own row when its animation ends.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Looks the event up by identity at run time, because earlier removals
                            // may have shifted its position since binding; an event no longer in
                            // the list is skipped.
                            int index = list.indexOf(liveEvent);
                            if (index >= 0) {
                                list.remove(index);
                                notifyItemRemoved(index);
                            }
                        }
                    });
                    // Logs the size before the posted removal has run.
                    Log.d("yyt", "list.size() == " + list.size());

                }
            });
        } else if (holder instanceof TipViewHolder){
            TipViewHolder tipHolder = (TipViewHolder) holder;
            tipHolder.layout.setBackgroundResource(R.drawable.shape_bg_live_nocircle);
            tipHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            // Tip rows get the same fixed background, size and color on every bind.
            tipHolder.textView.setTextColor(Color.parseColor("#fae687"));
            FaceConvertUtil.setTextKeepEmoji(tipHolder.textView, TextUtil.ToDBC(liveEvent.getText()));

        }
    }

    @Override
    public int getItemCount() {
        // An empty list reports zero rows.
        if (ArrayUtils.isEmpty(list)) {
            return 0;
        }
        return list.size();
    }

}
