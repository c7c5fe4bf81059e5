/*
 * Fills rows of a nearby-people list from string-keyed maps, one per person, showing avatar
 * thumbnail, display name, sex and age badge, VIP mark, distance and signature. Tapping a row
 * opens ProfileActivity for that person's "hino" with a slide transition. Views are found once per
 * row and kept in a NearPersonHolder set as the row's tag. Each bind writes every field the holder
 * shows, so a recycled row keeps nothing from its previous person.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DateUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearPersonAdapter extends BaseAdapter {
    private Context context;
    private int resource;
    private List<Map<String, Object>> listPersons = new ArrayList<>();

    /**
     * The list is kept by reference, both here and in setListPersons, and neither call refreshes
     * the view.
     */
    public NearPersonAdapter(Context context, int resource, List<Map<String, Object>> listpersons) {
        this.context = context;
        this.resource = resource;
        listPersons = listpersons;
    }

    public void setListPersons(List<Map<String, Object>> listPersons) {
        this.listPersons = listPersons;
    }

    public int getCount() {
        return listPersons.size();
    }

    public Object getItem(int position) {
        return listPersons.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NearPersonHolder holder = null;

        if (convertView == null) {
            // Inflates the layout resource given to the constructor, which has to contain the
            // person* and vip_icon ids looked up below.
            convertView = LayoutInflater.from(context).inflate(resource, null);
            holder = new NearPersonHolder();
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.personavatar);
            holder.nickName = (TextView) convertView.findViewById(R.id.personname);
            holder.sex = (ImageView) convertView.findViewById(R.id.personsex);
            holder.age = (TextView) convertView.findViewById(R.id.personage);
            holder.signature = (TextView) convertView.findViewById(R.id.personsignature);
            holder.distance = (TextView) convertView.findViewById(R.id.persondistance);
            holder.personsexage = (LinearLayout) convertView.findViewById(R.id.personsexage);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
            convertView.setTag(holder);
        } else {
            holder = (NearPersonHolder) convertView.getTag();
        }
        if (listPersons != null && listPersons.size() > 0) {
            final Map<String, Object> personMap = listPersons.get(position);
            String url = (String) personMap.get("head");
            // Any "sex" value other than "男" gets the female icon and badge background.
            boolean isMale = personMap.get("sex").equals("男") ? true : false;
            // The raw avatar URL is kept as the image view's tag, while the image itself loads
            // from the PROPW thumbnail of that URL.
            holder.imageView.setTag(url);
            ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(url, PhotoThumbUtil.PhotoThumb.PROPW), holder.imageView);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap that comes too soon after the previous one is dropped.
                    if (CommonUtils.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("HiNum", (String) personMap.get("hino"));
                    // The context is cast to Activity for the slide transition, so this adapter
                    // has to be built with an Activity as its context.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.right_to_hold,
                            R.anim.hold_on_left);
                }
            });
            // The shown name comes from RemarksUtil, given the person's "hino" and "username", and
            // keeps any emoji.
            FaceConvertUtil.setTextKeepEmoji(holder.nickName, RemarksUtil.getRemarkName((String) personMap.get("hino"),
                    (String) personMap.get("username")));

            String viptime = (String) personMap.get("viptime");
            boolean isVip = false;
            // A row counts as VIP only when "viptime" is non-empty and DateUtil.compareTime
            // returns false for it. A missing or empty value means no VIP icon and the normal name
            // color.
            if (!StringUtil.isEmpty(viptime) && !DateUtil.compareTime(viptime)) {
                isVip = true;
            }

            holder.vipIcon.setVisibility(isVip ? View.VISIBLE : View.GONE);
            holder.sex.setImageResource(isMale ? R.drawable.male : R.drawable.female);
            holder.age.setText((String) personMap.get("age"));
            holder.personsexage.setBackgroundResource(isMale ?
                    R.drawable.shape_bg_boybg30 : R.drawable.shape_bg_girlbg30);
            holder.distance.setText((String) personMap.get("distance"));
            FaceConvertUtil.setTextKeepEmoji(holder.signature, (String) personMap.get("signature"));

            // The default color is set first, so a recycled row that last showed a VIP does not
            // keep the theme color.
            holder.nickName.setTextColor(context.getResources().getColor(R.color.text_color));
            if (isVip) {
                holder.nickName.setTextColor(context.getResources().getColor(R.color.cihitheme));
            }
        }
        return convertView;
    }

    class NearPersonHolder {
        SimpleDraweeView imageView;
        TextView nickName, age, signature, time, distance;
        ImageView sex;
        LinearLayout personsexage;
        ImageView vipIcon;
    }
}
