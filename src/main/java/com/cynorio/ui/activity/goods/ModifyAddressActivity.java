package com.cynorio.ui.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cynorio.R;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建或修改收货地址。入参 Bundle：title、type（add/modify）、is_first，修改时带原地址各字段。
 * 保存成功后以结果码 1 返回地址 Bundle（含 addrid）。
 */
public class ModifyAddressActivity extends BaseActivity {

    private TopNavigationBar topBar;
    private EditText addressee, phone, province, city, district, addrname, post;
    private CheckBox isDefault;
    private String type = "add";
    private String addrid = "";
    private boolean isFirst = false;
    private boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_address);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        addressee = (EditText) findViewById(R.id.addressee);
        phone = (EditText) findViewById(R.id.phone);
        province = (EditText) findViewById(R.id.province);
        city = (EditText) findViewById(R.id.city);
        district = (EditText) findViewById(R.id.district);
        addrname = (EditText) findViewById(R.id.addrname);
        post = (EditText) findViewById(R.id.post);
        isDefault = (CheckBox) findViewById(R.id.isDefault);
        topBar.setRightButtonText("保存");
        topBar.getLeftButton().setOnClickListener(v -> finish());
        topBar.getRightButton().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        topBar.setTitleText(bundle.getString("title", "收货地址"));
        type = bundle.getString("type", "add");
        isFirst = TextUtils.equals("1", bundle.getString("is_first"));
        if (TextUtils.equals(type, "modify")) {
            addrid = bundle.getString("addrid", "");
            addressee.setText(bundle.getString("addressee", ""));
            phone.setText(bundle.getString("phone", ""));
            province.setText(bundle.getString("province", ""));
            city.setText(bundle.getString("city", ""));
            // 服务端可能返回字符串 "null"
            String dis = bundle.getString("district", "");
            district.setText(TextUtils.equals("null", dis) ? "" : dis);
            addrname.setText(bundle.getString("addrname", ""));
            String postCode = bundle.getString("post", "");
            post.setText(TextUtils.equals("null", postCode) ? "" : postCode);
            isDefault.setChecked(TextUtils.equals("1", bundle.getString("default")));
        }
        if (isFirst) {
            // 第一个地址必为默认地址
            isDefault.setChecked(true);
            isDefault.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        if (v == topBar.getRightButton()) {
            save();
        }
    }

    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void save() {
        if (saving) {
            return;
        }
        if (TextUtils.isEmpty(text(addressee))) {
            ToastUtil.show("请填写收货人");
            return;
        }
        if (text(phone).length() < 7) {
            ToastUtil.show("请填写正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(text(province)) || TextUtils.isEmpty(text(city))) {
            ToastUtil.show("请填写所在地区");
            return;
        }
        if (TextUtils.isEmpty(text(addrname))) {
            ToastUtil.show("请填写详细地址");
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", TextUtils.equals(type, "modify") ? "modify" : "add");
        if (TextUtils.equals(type, "modify")) {
            params.put("addrid", addrid);
        }
        params.put("addressee", text(addressee));
        params.put("phone", text(phone));
        params.put("province", text(province));
        params.put("city", text(city));
        params.put("district", text(district));
        params.put("addrname", text(addrname));
        params.put("post", text(post));
        params.put("default", isDefault.isChecked() ? "1" : "0");
        saving = true;
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                saving = false;
                try {
                    JSONObject object = new JSONObject(result);
                    if (!TextUtils.equals("200", object.optString("status"))) {
                        ToastUtil.show(TextUtils.isEmpty(object.optString("msg")) ? "保存失败" : object.optString("msg"));
                        return;
                    }
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && !TextUtils.isEmpty(data.optString("addrid"))) {
                        addrid = data.optString("addrid");
                    }
                    Bundle bundle = new Bundle();
                    for (String key : params.keySet()) {
                        if (!TextUtils.equals(key, "type")) {
                            bundle.putString(key, params.get(key));
                        }
                    }
                    bundle.putString("addrid", addrid);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show("保存失败");
                }
            }

            @Override
            public void resultFailure() {
                saving = false;
                ToastUtil.show("网络异常，请稍后重试");
            }
        }, "/cihimobile/goods1_5_9/updateaddress/", params, "POST", false);
    }
}
