/*
 * Shows the screen that starts identity verification: a tip line whose tail is a tappable link
 * opening the agreement page in DetailsActivity, and a button that opens
 * IdentityAuthenticationActivity. onCreate injects the views before initView and initEvent,
 * because both read the injected fields. When an IdentityAuthenEvent arrives on the main thread
 * and reports success, the screen closes itself through superFinish.
 */
package com.cynorio.ui.activity.siboformine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.IdentityAuthenEvent;
import com.cynorio.ui.activity.profile.DetailsActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.MyClickText;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

@ContentView(R.layout.become_owners_layout)
public class BoBecomeOwnersActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.topBar)
    TopNavigationBar topBar;

    @ViewInject(R.id.btn)
    Button btn;

    @ViewInject(R.id.tip)
    TextView tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; initView and initEvent dereference topBar, btn and tip, so
        // they must run after this.
        ViewUtils.inject(this);
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        topBar.hideBottomLine();
        SpannableString spannableString = new SpannableString("开始认证代表同意嗨聊私播主用户协议");
        // The callback runs on a tap of the linked span and opens the agreement page with its
        // title and URL as extras.
        MyClickText myClickText = new MyClickText(this, Color.parseColor("#7260ce"), true, () -> {
            Intent intent1 = new Intent(BoBecomeOwnersActivity.this, DetailsActivity.class)
                    .putExtra("title", "播主协议")
                    .putExtra("url", "https://dc.broadcaster-app.example/help/bozhu.html");
            startActivity(intent1);
            overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
        });
        // Only characters from index 8 to the end become the link: the first eight characters stay
        // plain text and the remaining nine of the 17 are clickable. EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge out of the span.
        spannableString.setSpan(myClickText, 8, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setText(spannableString);
        // Without a link movement method the TextView does not pass taps on to the span, so the
        // link would do nothing.
        tip.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight removes the colored flash that a tapped span otherwise leaves
        // behind.
        tip.setHighlightColor(Color.TRANSPARENT);


    }

    @Override
    protected void initEvent() {
        topBar.getLeftButton().setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.btn://开始认证
                Intent intent = new Intent(this, IdentityAuthenticationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                break;
        }
    }

    /**
     * Only a successful verification closes this screen; a failed one leaves it open so the user
     * can retry from here.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void ExitUI(IdentityAuthenEvent event) {
        if (event.isAuth()) {
            superFinish();
        }

    }
}
