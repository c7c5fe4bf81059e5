/*
 * Shows people from the phone address book who are registered but not yet followed, one row each
 * with a follow button. getView binds a row from a Bundle and shows the username, with the local
 * contact name found by phone number added after it. It wires the button only while is_guanzhu is
 * exactly "no". A tap disables the button and calls follow, which posts the request; on a reply
 * with a non-empty "type" it marks the Bundle "yes" in place, flags the contact list for refresh
 * and recounts unfollowed rows into the header. Both callbacks end with notifyDataSetChanged, so
 * the row rebinds from the Bundle's current state.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.util.ToastUtil;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 通讯录里已注册、还没关注的人(Bundle: hino, username, phone, is_guanzhu)：
 * 点"关注"关注对方，成功后按钮变为"已关注"，标题txt1里的人数同步减少
 */
public class Addressbook_first_adapter extends BaseAdapter {

    private final Context context;
    /**
     * Read and changed in place: follow writes is_guanzhu back into these Bundles, so the caller's
     * list also holds the new follow state.
     */
    private final List<Bundle> lists;
    /**
     * May be null, in which case every row shows only the username.
     */
    private final Map<String, String> contacts;
    /**
     * May be null; updateCount then still counts but leaves the UI alone.
     */
    private final TextView txtCount;

    /**
     * @param contacts 手机通讯录，号码 -> 名字
     * @param txtCount 显示"N + 可关注"的标题
     */
    public Addressbook_first_adapter(Context context, List<Bundle> lists, Map<String, String> contacts, TextView txtCount) {
        this.context = context;
        this.lists = lists;
        this.contacts = contacts;
        this.txtCount = txtCount;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and the click path are only reached once the
        // list exists.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Bundle getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The catalog/display_view visibility is set only when inflating, which is enough because
        // every row of this adapter uses the same setting, so recycled views already carry it.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.address_book_item, parent, false);
            view.findViewById(R.id.catalog).setVisibility(View.GONE);
            view.findViewById(R.id.display_view).setVisibility(View.VISIBLE);
        }
        final Bundle item = getItem(position);
        TextView title = (TextView) view.findViewById(R.id.title);
        Button button = (Button) view.findViewById(R.id.btn);
        String name = item.getString("username");
        String contactName = contacts == null ? null : contacts.get(item.getString("phone"));
        // For example, username "alice" with contact name "Ali" shows "alice（Ali）"; an empty or
        // missing contact name shows just "alice".
        title.setText(TextUtils.isEmpty(contactName) ? name : name + "（" + contactName + "）");
        // Anything other than exactly "no" counts as followed, including a missing key, so such
        // rows show a disabled "已关注" button.
        final boolean followed = !TextUtils.equals(item.getString("is_guanzhu"), "no");
        button.setText(followed ? "已关注" : "关注");
        button.setEnabled(!followed);
        // Followed rows get a null listener so a recycled view does not keep the click handler of
        // the row it showed before.
        button.setOnClickListener(followed ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling at once stops repeat taps while the request is pending; the rebind
                // from notifyDataSetChanged enables it again only if is_guanzhu is still "no".
                v.setEnabled(false);
                follow(item);
            }
        });
        return view;
    }

    private void follow(final Bundle item) {
        ApiByHTTP.getInstance().setConcernState(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A non-empty "type" is taken as success; otherwise a non-empty "status" goes
                    // to the error-code dialog, and a reply with neither changes nothing.
                    if (!TextUtils.isEmpty(json.optString("type"))) {
                        Api.getInstance().setContactsRefreshState(true);
                        // The Bundle is updated before updateCount so this row is no longer
                        // counted as unfollowed.
                        item.putString("is_guanzhu", "yes");
                        updateCount();
                    } else if (!TextUtils.isEmpty(json.optString("status"))) {
                        ToastUtil.showhttpDialogByErrorCode(context, json.optString("status"));
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is only logged; the row still rebinds below
                    // and its button comes back enabled.
                    e.printStackTrace();
                }
                // Runs on every outcome so the button disabled on click shows the real state
                // again.
                notifyDataSetChanged();
            }

            @Override
            public void resultFailure() {
                ToastUtil.show(R.string.error_load_data);
                notifyDataSetChanged();
            }
        }, item.getString("hino"), "0");
    }

    /** 还没关注的人数 */
    private void updateCount() {
        // Counts rows still at "no" across the whole list; for example 5 rows with 2 unfollowed
        // give "2" followed by the addressbook_follow_concern text.
        int count = 0;
        for (Bundle bundle : lists) {
            if (TextUtils.equals(bundle.getString("is_guanzhu"), "no")) {
                count++;
            }
        }
        if (txtCount == null) {
            return;
        }
        if (count > 0) {
            txtCount.setText(count + context.getResources().getString(R.string.addressbook_follow_concern));
        } else {
            // With no unfollowed rows left the header is hidden rather than showing a zero count.
            txtCount.setVisibility(View.GONE);
        }
    }
}
