/*
 * Holds delivery addresses as Bundles keyed by strings such as "addrid", "default", "province",
 * "city", "district", "addrname", "addressee" and "phone". Rows are drawn with the default address
 * highlighted and the preselected one marked. add_position and modify_position change the list in
 * place, demoting any other entry whose "default" is "1" when the incoming bundle is the default,
 * and moving that bundle to the front. del_addrbyid also changes the list in place. Tapping a row
 * hands its Bundle to ModifyAddressActivity for a result, so the hosting context must be an
 * Activity.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.ui.activity.goods.DeliveryAddressActivity;
import com.cynorio.ui.activity.goods.ModifyAddressActivity;
import com.cynorio.util.StringUtil;

import java.util.List;

public class DeliveryAdapter extends BaseAdapter {
    /**
     * Shared with the caller, not copied; set_lists replaces it without calling
     * notifyDataSetChanged, so the caller must refresh the view itself.
     */
    private List<Bundle> lists;
    private Context context;
    /**
     * The addrid whose row shows the check image; an empty value marks no row, because each row is
     * compared by its own addrid.
     */
    private String selectAddrid = "";

    public DeliveryAdapter(List<Bundle> _list, Context _context, String _addrid) {
        lists = _list;
        context = _context;
        if (!StringUtil.isEmpty(_addrid))
            selectAddrid = _addrid;
        else
            selectAddrid = "";
    }

    public void set_lists(List<Bundle> _list) {
        lists = _list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int arg0) {
        return lists == null ? null : lists.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * A null bundle is ignored. Any exception, including one from a null list, is printed and
     * swallowed, and the list keeps whatever changes were made before it.
     */
    public void add_position(Bundle bundle) {
        if (bundle != null) {
            try {
                // When the new address is the default, every existing default is first set to "0"
                // so only one row carries "1", and the new one goes to index 0; otherwise it is
                // appended.
                if (TextUtils
                        .equals("1", bundle.getString("default", ""))) {
                    for (Bundle temp : lists) {
                        if (TextUtils.equals("1",
                                temp.getString("default", ""))) {
                            temp.remove("default");
                            temp.putString("default", "0");
                        }
                    }
                    lists.add(0, bundle);
                } else
                    lists.add(lists.size(), bundle);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the entry with the same addrid and keeps its slot, unless the edited address became
     * the default, in which case it moves to the front.
     */
    public void modify_position(Bundle bundle) {
        if (bundle != null) {
            Bundle modify_bundle = null;
            int modify_index = 0;
            // The same pass demotes existing defaults; if several entries share the addrid, the
            // last one found is the one replaced.
            for (int i = 0; i < lists.size(); i++) {
                Bundle temp = lists.get(i);
                if (TextUtils.equals(temp.getString("addrid", ""),
                        bundle.getString("addrid", ""))) {
                    modify_bundle = temp;
                    modify_index = i;
                }
                if (TextUtils.equals("1", bundle.getString("default", ""))) {
                    if (TextUtils
                            .equals("1", temp.getString("default", ""))) {
                        temp.remove("default");
                        temp.putString("default", "0");
                    }
                }
            }
            if (modify_bundle != null)
                lists.remove(modify_bundle);
            // Example: in [A, B, C], editing B as a non-default gives modify_index 1, so B is
            // removed and B' is inserted back at 1, giving [A, B', C]. If no entry matched,
            // modify_index stays 0 and a non-default bundle goes to the front instead of the end.
            if (TextUtils.equals("1", bundle.getString("default", "")))
                lists.add(0, bundle);
            else
                lists.add(modify_index, bundle);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the last entry whose addrid matches; with no match the list is untouched and no
     * refresh happens.
     */
    public void del_addrbyid(String _delid) {
        Bundle delBundle = null;
        for (Bundle temp : lists) {
            if (TextUtils.equals(_delid, temp.getString("addrid", "")))
                delBundle = temp;
        }
        if (delBundle != null) {
            lists.remove(delBundle);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHodler hodler = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.delivery_addr_item, null);
            hodler = new ViewHodler();
            hodler.layout = (LinearLayout) view
                    .findViewById(R.id.delivery_addr_layout);
            hodler.delivery_relationlayout = (RelativeLayout) view
                    .findViewById(R.id.delivery_relationlayout);
            hodler.user_name = (TextView) view
                    .findViewById(R.id.delivery_addr_name);
            hodler.user_phone = (TextView) view
                    .findViewById(R.id.delivery_addr_phone);
            hodler.is_default = (TextView) view
                    .findViewById(R.id.delivery_addr_is_default);
            hodler.is_default_img = (ImageView) view
                    .findViewById(R.id.delivery_addr_is_default_img);
            hodler.user_addr = (TextView) view
                    .findViewById(R.id.delivery_addr_detail);
            view.setTag(hodler);
        } else {
            hodler = (ViewHodler) view.getTag();
        }
        // getString without a default returns null for a missing addrid, which never equals
        // selectAddrid, so such a row stays unchecked.
        if (TextUtils.equals(lists.get(position).getString("addrid"),
                selectAddrid)) {
            hodler.is_default_img.setVisibility(View.VISIBLE);
        } else {
            hodler.is_default_img.setVisibility(View.GONE);
        }
        // The default address shows its label and a grey background. Other rows get a white
        // background and an INVISIBLE label, so each row keeps the same layout.
        if (TextUtils.equals("1", lists.get(position).getString("default", ""))) {
            hodler.is_default.setVisibility(View.VISIBLE);
            hodler.layout.setBackgroundColor(Color.parseColor("#EBEBEB"));
        } else {
            hodler.is_default.setVisibility(View.INVISIBLE);
            hodler.layout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // For every row after the first, the selector drawable replaces the colour set above, so
        // only position 0 keeps the plain grey or white background.
        if (position > 0)
            hodler.layout.setBackgroundResource(R.drawable.setting_item_selector);
        hodler.user_name.setText(lists.get(position).getString("addressee"));
        hodler.user_phone.setText(format_phone(lists.get(position).getString("phone")));
        // Province, city, district and street name are joined with no separators; a district
        // stored as the string "null" is left out.
        hodler.user_addr.setText(lists.get(position).getString("province")
                + lists.get(position).getString("city")
                + (TextUtils.equals("null",
                lists.get(position).getString("district")) ? ""
                : lists.get(position).getString("district"))
                + lists.get(position).getString("addrname"));
        // The lambda captures the position at bind time; each bind installs a new listener, so a
        // recycled row always refers to its current position.
        hodler.delivery_relationlayout.setOnClickListener(v -> {
            Intent intent = new Intent();
            // This is the list's own Bundle, not a copy. The "title" and "type" keys added below
            // therefore stay on the stored entry too, while the other puts rewrite keys with the
            // values they already hold.
            Bundle bundle = lists.get(position);
            bundle.putString("title", context.getResources().getString(
                    R.string.goods_address_modify_title));
            bundle.putString("type", "modify");
            bundle.putString("default", lists.get(position).getString(
                    "default"));
            bundle.putString("addrid", lists.get(position).getString("addrid"));
            bundle.putString("province", lists.get(position)
                    .getString("province"));
            bundle.putString("city", lists.get(position).getString("city"));
            bundle.putString("district", lists.get(position)
                    .getString("district"));
            bundle.putString("addrname", lists.get(position).getString(
                    "addrname"));
            bundle.putString("post", lists.get(position)
                    .getString("post"));
            bundle.putString("addressee", lists.get(position).getString(
                    "addressee"));
            bundle
                    .putString("phone", lists.get(position).getString("phone"));
            intent.putExtras(bundle);
            // The context must be an Activity.
            intent.setClass(context, ModifyAddressActivity.class);
            ((Activity) context).startActivityForResult(intent, DeliveryAddressActivity.REQUEST_MODIFY_MODIFY);
            ((Activity) context).overridePendingTransition(
                    R.anim.right_to_hold, R.anim.hold_on_left);
        });
        return view;
    }

    /**
     * Only an 11-character number is grouped 3-4-4, so "12345678901" becomes "123 4567 8901"; a
     * number of any other length is returned unchanged.
     */
    private String format_phone(String _phone) {
        if (_phone.length() == 11)
            _phone = _phone.substring(0, 3) + " " + _phone.substring(3, 7)
                    + " " + _phone.substring(7);
        return _phone;
    }

    /**
     * Caches a row's views in its tag so getView does not look them up again when the row is
     * reused.
     */
    class ViewHodler {
        TextView user_name;
        TextView user_phone;
        TextView is_default;
        ImageView is_default_img;
        TextView user_addr;
        LinearLayout layout;
        RelativeLayout delivery_relationlayout;
    }
}
