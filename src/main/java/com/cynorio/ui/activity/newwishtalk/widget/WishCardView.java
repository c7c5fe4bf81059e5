/*
 * Shows an invitation card with an avatar, a name, an info line and a signature, all inflated from
 * one fixed layout into this view. The setters only store values; the signature setter also sets
 * the signature text colour and replaces empty input with a placeholder. Nothing reaches the
 * screen until displayWishCard copies all four fields into their views, so callers set every field
 * first and then call it.
 */
package com.cynorio.ui.activity.newwishtalk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 类描述：受邀出席卡片
 */
public class WishCardView extends LinearLayout {
    
    private SimpleDraweeView headRIV;
    private TextView nameTV;
    private TextView infoTV;
    private TextView signatureTV;
    
    private String headUrl;
    private String name;
    private String info;
    private String signature;
    
    public WishCardView(Context context) {
        this(context, null);
    }
    
    public WishCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * The layout is inflated straight into this view, so initView has to run after it:
     * findViewById only finds the children once the inflation is done.
     */
    public WishCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_wish_card_view, this);
        initView();
    }
    
    private void initView() {
        headRIV = (SimpleDraweeView) findViewById(R.id.headRIV);
        nameTV = (TextView) findViewById(R.id.nameTV);
        infoTV = (TextView) findViewById(R.id.infoTV);
        signatureTV = (TextView) findViewById(R.id.signatureTV);
    }
    
    public String getHeadUrl() {
        return headUrl;
    }
    
    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getInfo() {
        return info;
    }
    
    public void setInfo(String info) {
        this.info = info;
    }
    
    public String getSignature() {
        return signature;
    }
    
    public void setSignature(String signature) {
        this.signature = signature;
        // The signature must not be null, because length() is called on it. An empty string counts
        // as "no signature" and gets the placeholder text and its own colour.
        if (signature.length() == 0) {
            this.signature = getResources().getString(R.string.none_signature);
            signatureTV.setTextColor(getResources().getColor(R.color.none_signature));
        } else {
            this.signature = signature;
            signatureTV.setTextColor(getResources().getColor(R.color.gray_555));
        }
        // Both branches end up with a four-space prefix, so "hi" is stored as "    hi".
        // getSignature returns that padded text.
        this.signature = "    " + this.signature;
    }
    
    /**
     * This is the only method that writes to the views. Call it after the setters, or the views
     * keep their old or layout-default content.
     */
    public void displayWishCard() {
        FaceConvertUtil.setTextKeepEmoji(nameTV, name);
        FaceConvertUtil.setTextKeepEmoji(infoTV, info);
        FaceConvertUtil.setTextKeepEmoji(signatureTV, signature);
        ImageLoaderHelper.displayImage(headUrl, headRIV);
    }
}
