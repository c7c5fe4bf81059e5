/*
 * Lets the user add services to a list passed in through the launching intent, shown in a vertical
 * RecyclerView. Tapping the label or the add icon swaps the label for an input field and opens the
 * keyboard. Pressing Done validates the text and posts an "add" request with the service name. On
 * success the new item, carrying the id from the response, goes to the top of the shared list, is
 * broadcast on EventBus as a ServiceUpdateEvent, and the adapter is refreshed. The back button and
 * the back key both hide the keyboard and close the screen.
 */
package com.cynorio.ui.activity.siboformine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.adapter.EditServiceAdapter;
import com.cynorio.entity.ServiceItem;
import com.cynorio.event.ServiceUpdateEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.EmojiFilter;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.imageselect.OnRecyclerViewClickListener;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.edit_service_layout)
public class EditServiceActivty extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.topBar)
    TopNavigationBar topBar;

    @ViewInject(R.id.recycleview)
    RecyclerView recycleview;

    @ViewInject(R.id.topLayout)
    RelativeLayout topLayout;

    @ViewInject(R.id.text)
    TextView text;

    @ViewInject(R.id.add)
    ImageView add;

    @ViewInject(R.id.edit)
    EditText edit;

    /**
     * Replaced in initView by the list from the intent extra "data". The adapter is built on that
     * same list object, so items inserted here show once the adapter is notified.
     */
    ArrayList<ServiceItem> data = new ArrayList<>();
    EditServiceAdapter adapter;

    /**
     * Inclusive length bounds for a new service name, measured with String.length(), so 2 to 6
     * characters pass.
     */
    int MIN_INPUTWORDS = 2;
    int MAX_INPUTWORDS = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView and initEvent touch them. initEvent must follow
        // initView because it sets a listener on the adapter that initView creates.
        ViewUtils.inject(this);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        topBar.hideBottomLine();
        data = getIntent().getParcelableArrayListExtra("data");
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycleview.setLayoutManager(mLinearLayoutManager);
        adapter = new EditServiceAdapter(this, data);
        recycleview.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {

        topBar.getLeftButton().setOnClickListener(this);

        text.setOnClickListener(this);

        add.setOnClickListener(this);

        adapter.setOnClickListener(new OnRecyclerViewClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bound check skips positions past the end of the list instead of throwing.
                if (position < data.size()) {
                    data.remove(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled. Every Done press returns true, so the action is
                // consumed whether or not a request is sent; other actions return false for
                // default handling.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    final String content = edit.getText().toString();
                    // Whitespace-only input is cleared and nothing is sent.
                    if (TextUtils.isEmpty(content.trim())) {
                        edit.setText("");
                    } else {
                        // Length is checked on the untrimmed text: "abcdefg" (7) is rejected as
                        // over 6, "a" (1) as under 2, and " ab " (4) passes and is sent with its
                        // spaces.
                        if (content.length() > MAX_INPUTWORDS) {
                            ToastUtil.show("不能超过" + MAX_INPUTWORDS + "字");
                            return true;
                        } else if (content.length() < MIN_INPUTWORDS) {
                            ToastUtil.show("不能低于" + MIN_INPUTWORDS + "字");
                            return true;
                        } else {
                            // Text within the length bounds is still rejected if EmojiFilter finds
                            // an emoji.
                            if (EmojiFilter.containsEmoji(content)) {
                                ToastUtil.show("请输入2-6个字符");
                                return true;
                            }
                            try {
                                final JSONObject object = new JSONObject();
                                object.put("type", "add");
                                object.put("servicename", content);

                                // The endpoint path ends with the current user name from Api. The
                                // typed text stays in the field until this succeeds.
                                CihiVolleyUtil.doPost("https://b.service.example/mobile/live/serviceupdate/" + Api.getInstance().getUserName(), object, new JSONRequestCallback(200) {
                                    @Override
                                    public void onSuccess(@NonNull JSONObject response) {
                                        edit.setText("");
                                        IMEUtil.hideSoftKeyboard(topLayout);
                                        ServiceItem mServiceItem = new ServiceItem();
                                        try {
                                            // If the response lacks data.id, the exception is only
                                            // printed and the item is still added without a
                                            // service id.
                                            mServiceItem.setServiceid(response.getJSONObject("data").getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        mServiceItem.setServicename(content);
                                        mServiceItem.setIssystem("0");
                                        mServiceItem.setIsset("0");
                                        // Index 0 puts the new service first; the event carries
                                        // type "0" and the item so other listeners can apply the
                                        // same addition.
                                        data.add(0, mServiceItem);
                                        EventBus.getDefault().post(new ServiceUpdateEvent().setType("0").setItem(mServiceItem));
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        super.onError(code, message);
                                        ToastUtil.show(message);
                                    }

                                    @Override
                                    public void onFailure(int code, String message) {
                                        super.onFailure(code, message);
                                        // Failures are routed to onError, so both paths toast the
                                        // server message.
                                        onError(code, message);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {

    }

    public void exit() {
        // The keyboard is hidden through topLayout before finishing.
        IMEUtil.hideSoftKeyboard(topLayout);
        finish();
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()){
            case R.id.leftButton:
                exit();
                break;
            // Both the add icon and the label enter edit mode: the label is hidden, and the field
            // is shown and focused before the keyboard is opened.
            case R.id.add:
            case R.id.text:
                text.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
                edit.setFocusable(true);
                edit.requestFocus();
                IMEUtil.showIME(this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key hides the keyboard and finishes, and the event is still passed on to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

}
