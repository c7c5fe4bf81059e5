/*
 * Lists service names in a RecyclerView and sends each edit or deletion to the server as a JSON
 * post whose "type" is "update" or "delete". Tapping the left icon reveals a row's delete button.
 * Tapping the text hides that button and opens the keyboard, and the Done key checks the text
 * before anything is posted. After a successful request the adapter refreshes the row and posts a
 * ServiceUpdateEvent on the default EventBus, with type "1" after an update and "2" after a
 * delete. Errors and failures both end in a toast.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.entity.ServiceItem;
import com.cynorio.event.ServiceUpdateEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.util.EmojiFilter;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.imageselect.AnimateFirstDisplayListener;
import com.cynorio.util.imageselect.BaseRecyclerAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class EditServiceAdapter extends BaseRecyclerAdapter<ServiceItem, EditServiceAdapter.EditServiceHolder> {
    /**
     * Limits on the length of an edited name in chars; they are checked against the untrimmed text
     * and also appear in the toast messages.
     */
    int MIN_INPUTWORDS = 2;
    int MAX_INPUTWORDS = 6;

    public EditServiceAdapter(Context context, List<ServiceItem> list) {
        super(context, list);
        // Sets the base class's displayListener field; nothing else in this adapter reads it.
        displayListener = new AnimateFirstDisplayListener();
    }

    public class EditServiceHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private ImageView left;
        private EditText text;
        private Button delete;

        public EditServiceHolder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.layout);
            left = (ImageView) view.findViewById(R.id.left);
            text = (EditText) view.findViewById(R.id.text);
            delete = (Button) view.findViewById(R.id.delete);
        }
    }

    @Override
    public EditServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.edit_service_item_layout, parent, false);
        return new EditServiceHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast relies on onCreateViewHolder returning an EditServiceHolder for every view
        // type.
        final EditServiceHolder h = (EditServiceHolder) holder;
        // Each bind resets the text to the item's stored name, which throws away any unsent edit
        // left in a recycled row.
        h.text.setText(list.get(position).getServicename());
        // Only shows the delete button; a tap on the text or a successful delete hides it again.
        h.left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h.delete.setVisibility(View.VISIBLE);

            }
        });
        h.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The item is read when the button is tapped, using the position captured at bind
                // time; it is also what the event carries after success.
                final ServiceItem item = list.get(position);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "delete");
                    jsonObject.put("serviceid", item.getServiceid());
                    jsonObject.put("servicename", item.getServicename());
                    CihiVolleyUtil.doPost("https://api.example/mobile/live/serviceupdate/" +
                            Api.getInstance().getUserName(), jsonObject, new JSONRequestCallback(200) {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // The item is not removed from list here. The code posts the event,
                            // passes the view and position to mOnClickListener, hides the button
                            // and refreshes every row.
                            EventBus.getDefault().post(new ServiceUpdateEvent().setType("2").setItem(item));
                            if (mOnClickListener != null) {
                                mOnClickListener.onItemClick(v, position);
                            }
                            h.delete.setVisibility(View.GONE);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(int error, String msg) {
                            super.onError(error, msg);
                            ToastUtil.showToast(mContext, msg, 0);
                        }

                        @Override
                        public void onFailure(int statusCode, String msg) {
                            super.onFailure(statusCode, msg);
                            // Sends HTTP failures through onError so they also produce a toast.
                            onError(statusCode, msg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        h.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (h.delete.getVisibility() == View.VISIBLE) {
                    h.delete.setVisibility(View.GONE);
                }
                // requestFocus fails on a view that is not focusable, so focusability is switched
                // on first.
                h.text.setFocusableInTouchMode(true);
                h.text.setFocusable(true);
                h.text.requestFocus();
                IMEUtil.showSoftKeyboard(h.text);
            }
        });

        h.text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; returning false for any other action lets the
                // default behaviour run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final String content = h.text.getText().toString();
                    // Whitespace-only input is cleared and nothing is sent. Length is checked on
                    // the untrimmed text, so "  ab" (4 chars) passes and is sent with its spaces,
                    // while "a" is rejected as too short. Each rejection returns true to consume
                    // the action.
                    if (TextUtils.isEmpty(content.trim())) {
                        h.text.setText("");
                        return true;
                    }
                    if (content.length() > MAX_INPUTWORDS) {
                        ToastUtil.showToast(mContext, "不能超过" + MAX_INPUTWORDS + "字", 0);
                        return true;
                    }
                    if (content.length() < MIN_INPUTWORDS) {
                        ToastUtil.showToast(mContext, "不能低于" + MIN_INPUTWORDS + "字", 0);
                        return true;
                    }
                    // Text containing emoji is rejected even when its length is between 2 and 6.
                    if (EmojiFilter.containsEmoji(content)) {
                        ToastUtil.showToast(mContext, "请输入2-6个汉字", 0);
                        return true;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "update");
                        jsonObject.put("servicename", content);
                        jsonObject.put("serviceid", list.get(position).getServiceid());
                        CihiVolleyUtil.doPost("https://api.example/mobile/live/serviceupdate/" +
                                Api.getInstance().getUserName(), jsonObject, new JSONRequestCallback(200) {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Focus is dropped and the keyboard hidden only after the server
                                // accepts the change, so a failed update leaves the field open for
                                // another try.
                                h.text.setFocusable(false);
                                IMEUtil.hideSoftKeyboard(h.text);
                                ServiceItem serviceItem = list.get(position);
                                serviceItem.setServicename(content);
                                // The local item takes the new name only after success, and the
                                // payload argument asks for a partial rebind of that one row.
                                notifyItemChanged(position, serviceItem);
                                EventBus.getDefault().post(new ServiceUpdateEvent().setType("1").setItem(serviceItem));
                            }

                            @Override
                            public void onError(int error, String msg) {
                                super.onError(error, msg);
                                ToastUtil.show(msg);


                            }

                            @Override
                            public void onFailure(int statusCode, String msg) {
                                super.onFailure(statusCode, msg);
                                // Failures go through the same path as errors here, so both show
                                // the message in a toast.
                                onError(statusCode, msg);

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
