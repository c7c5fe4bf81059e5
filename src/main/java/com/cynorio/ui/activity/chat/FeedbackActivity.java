/*
 * A report screen for a live stream: five rows act as a single-choice list whose icons mark the
 * chosen row, and tapping the chosen row again clears the choice. Save posts hino, liveid and the
 * 1-based reason number to the report endpoint, with the user name appended to the path. On
 * success it shows a toast, stores a "1" flag under a key built from liveid, posts a
 * NotifyChatEvent carrying id, and closes. On error the server message is shown as a toast.
 */
package com.cynorio.ui.activity.chat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.cynorio.event.NotifyChatEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播投诉
 */

@ContentView(R.layout.feedback_layout)
public class FeedbackActivity extends BaseActivity implements View.OnClickListener  {
    @ViewInject(R.id.layout1)
    RelativeLayout layout1;
    @ViewInject(R.id.layout2)
    RelativeLayout layout2;
    @ViewInject(R.id.layout3)
    RelativeLayout layout3;
    @ViewInject(R.id.layout4)
    RelativeLayout layout4;
    @ViewInject(R.id.layout5)
    RelativeLayout layout5;
    @ViewInject(R.id.save)
    Button save;
    @ViewInject(R.id.topbar)
    TopNavigationBar topbar;
    @ViewInject(R.id.img1)
    ImageButton img1;
    @ViewInject(R.id.img2)
    ImageButton img2;
    @ViewInject(R.id.img3)
    ImageButton img3;
    @ViewInject(R.id.img4)
    ImageButton img4;
    @ViewInject(R.id.img5)
    ImageButton img5;
    /**
     * Read from the intent in initView. id is used only for the NotifyChatEvent, and hino and
     * liveid go into the request body.
     */
    private String id="";
    private String hino="";
    private String liveid="";
    /**
     * -1 means no reason is chosen; otherwise it holds an index from 0 to 4 into imageButtons.
     */
    private int currentPosition=-1;
    List<ImageButton> imageButtons=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which adds img1 to img5 to the list, and before
        // initEvent, which attaches listeners to the injected views.
        ViewUtils.inject(this);
        initView();
        initData();
        initEvent();
    }
    @Override
    protected void initView() {
       id=getIntent().getStringExtra("id");
        hino=getIntent().getStringExtra("hino");
        liveid=getIntent().getStringExtra("liveid");
        // The list order matches layout1 to layout5, so the index passed to changeUi picks the
        // matching icon.
        imageButtons.add(img1);
        imageButtons.add(img2);
        imageButtons.add(img3);
        imageButtons.add(img4);
        imageButtons.add(img5);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

        topbar.getLeftButton().setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        layout5.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    /**
     * Choosing the selected row again clears it: with currentPosition 2, changeUi(2) resets img3
     * and stores -1. Any other value selects that row and repaints all five icons, so with -1
     * stored, changeUi(1) marks img2 and resets the rest.
     */
    public void changeUi(int currentPosition) {
        if(this.currentPosition==currentPosition){
            imageButtons.get(currentPosition).setImageResource(R.drawable.ic_feedback_un);
           this.currentPosition=-1;
            return;
        }
        this.currentPosition=currentPosition;
        for(int i=0;i<imageButtons.size();i++){
            if(i==currentPosition){
                imageButtons.get(i).setImageResource(R.drawable.ic_feedback_in);
            }else{
                imageButtons.get(i).setImageResource(R.drawable.ic_feedback_un);
            }

        }


    }
    @Override
    public void onClick(@NonNull  View v) {
        switch (v.getId()){
            case R.id.layout1:
                changeUi(0);
                break;
            case R.id.layout2:
                changeUi(1);
                break;
            case R.id.layout3:
                changeUi(2);
                break;
            case R.id.layout4:
                changeUi(3);
                break;
            case R.id.layout5:
                changeUi(4);
                break;
            case R.id.leftButton:
                    finish();
                break;
            case R.id.save:
                // 提交投诉：hino 用户号，liveid 直播号，reportid 为所选项序号（从 1 开始）
                if(currentPosition==-1){
                    return;
                }
                if(TextUtils.isEmpty(hino)||TextUtils.isEmpty(liveid)){
                    return;
                }
                try{
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("hino",hino);
                    jsonObject.put("liveid",liveid);
                    // The reason is sent as a 1-based string: currentPosition 3 becomes "4".
                    jsonObject.put("reportid",""+(currentPosition+1));
                    CihiVolleyUtil.doPost("https://b.example/appmobile/live/report/" + Api.getInstance().getUserName(), jsonObject, new JSONRequestCallback(200) {
                        @Override
                        public void onSuccess(JSONObject object) {
                            ToastUtil.show("投诉成功");
                            // The flag key is the first half of liveid plus "report", with integer
                            // division rounding down: a 6-character liveid keeps 3 characters, and
                            // a 7-character one also keeps 3.
                            SPUtil.getInstance().setStringPreferences(FeedbackActivity.this.liveid.substring(0,FeedbackActivity.this.liveid.length()/2)+ "report","1");
                            EventBus.getDefault().post(new NotifyChatEvent().setId(FeedbackActivity.this.id));
                            FeedbackActivity.this.finish();
                        }
                        @Override
                        public void onError(int errorCode, String msg) {
                            super.onError(errorCode, msg);
                            ToastUtil.show(msg);

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            super.onFailure(code, msg);
                            // A failure runs the base handling and then goes through onError, so
                            // both error paths end with the message shown as a toast.
                            onError(code,msg);
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }



                break;
            default:
                break;

        }

    }

}
