/*
 * Binds shopping-cart rows, each a map of string fields such as price, count, stock and limit, and
 * keeps the cart's checked total in step with the user's taps. Toggling a row's checkbox moves its
 * map in or out of the static checked list on ShoppingCartActivity. calculatePrice then adjusts
 * totalString and shopcart_sum, and freedomPost rewrites the postage header from the new total.
 * The plus, minus and quantity-dialog controls check the purchase limit and stock, then send the
 * handler a message with the new count and row position, and post an AddCartEvent holding the
 * count change; the row map itself is left unchanged. Click handlers read the handler, count
 * label, header views and select-all checkbox without null checks, so their setters must run
 * before the user interacts with the list.
 */
package com.cynorio.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.event.AddCartEvent;
import com.cynorio.event.Event;
import com.cynorio.ui.base.WeakReferenceHandler;
import com.cynorio.ui.shop.ShopGoodActivity;
import com.cynorio.ui.shop.ShoppingCartActivity;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Cart list adapter. Checking rows keeps a running price total (totalString) and item count
 * (shopcart_sum), and refreshes the free-postage header. Count changes are not applied here; they go
 * to the handler as messages.
 */
public class ShoppingCartAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Row maps are shared with the caller and mutated in place by the checkbox handler; the same
     * map objects are put into and taken out of ShoppingCartActivity.checklist.
     */
    private ArrayList<Map<String, String>> list;
    private TextView shopcart_total;
    private TextView shopcart_sumtv;
    private WeakReferenceHandler handler;
    /**
     * Running total of checked rows as a plain decimal string without the currency sign, e.g.
     * "17.50"; calculatePrice parses and rewrites it, and the checkbox handler prefixes "￥" when
     * showing it.
     */
    private String totalString;
    private CheckBox shopcart_checkBox;
    private ImageView headerImageView;
    private TextView headerTextView;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .build();
    /**
     * Number of items across checked rows, summed from their counts rather than counting rows;
     * only calculatePrice and the setter change it.
     */
    private int shopcart_sum = 0;
    /**
     * Holds the most recently opened quantity dialog; each showShoppingCartDialog call replaces
     * it, and the dialog buttons dismiss whichever dialog is stored here when they are clicked.
     */
    private Dialog dialog = null;

    public ShoppingCartAdapter(Context context, ArrayList<Map<String, String>> list, TextView shopcart_total) {
        super();
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(this.context);
        this.shopcart_total = shopcart_total;
        // Seeds totalString by dropping the label's first character, the currency sign, so "￥0.00"
        // gives "0.00"; the label must hold at least one character, and the rest must parse as a
        // number once calculatePrice runs.
        this.totalString = this.shopcart_total.getText().toString().substring(1);
    }

    public WeakReferenceHandler getHandler() {
        return handler;
    }

    public void setHandler(WeakReferenceHandler handler) {
        this.handler = handler;
    }

    public int getShopcart_sum() {
        return shopcart_sum;
    }

    public void setShopcart_sum(int shopcart_sum) {
        this.shopcart_sum = shopcart_sum;
    }

    public void setShopcart_sumtv(TextView shopcart_sumtv) {
        this.shopcart_sumtv = shopcart_sumtv;
    }

    public void setHeaderViews(ImageView headerImage, TextView headerText) {
        this.headerImageView = headerImage;
        this.headerTextView = headerText;
    }

    public String getTotalString() {
        return totalString;
    }

    public void setTotalString(String totalString) {
        this.totalString = totalString;
    }

    public void setTotalCheckBox(CheckBox shopcart_checkBox) {
        this.shopcart_checkBox = shopcart_checkBox;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebinds every field and listener on each call because row views are recycled: the new
     * listeners capture this row's map and position, replacing those of whatever row the view
     * showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShopCartHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shoppingcart_item, null);
            holder = new ShopCartHolder();
            holder.shopcart_ckb = (CheckBox) convertView.findViewById(R.id.shopcart_ckb);
            holder.shopcart_edit = (TextView) convertView.findViewById(R.id.shopcart_edit);
            holder.shopcart_sub = (ImageButton) convertView.findViewById(R.id.shopcartsub);
            holder.shopcart_add = (ImageButton) convertView.findViewById(R.id.shopcartadd);
            holder.shopcart_image = (ImageView) convertView.findViewById(R.id.shopcart_image);
            holder.shopcart_jiage = (TextView) convertView.findViewById(R.id.shopcart_jiage);
            holder.shopcart_name = (TextView) convertView.findViewById(R.id.shopcart_name);
            holder.failure_tag = (TextView) convertView.findViewById(R.id.failure_tag);
            convertView.setTag(holder);
        } else {
            holder = (ShopCartHolder) convertView.getTag();
        }
        final Map<String, String> map = list.get(position);
        // Rows whose "disable" field equals "1" show the failure tag; any other value, including a
        // missing one, hides it with INVISIBLE, so it keeps its space in the layout.
        if (TextUtils.equals("1", map.get("disable"))) {
            holder.failure_tag.setVisibility(View.VISIBLE);
        } else {
            holder.failure_tag.setVisibility(View.INVISIBLE);
        }

        // Loads the medium thumbnail through the image loader's memory and disk caches; the
        // placeholder is set on start and on failure, so a recycled view does not keep showing the
        // previous row's picture.
        ImageLoader.getInstance().displayImage(
                PhotoThumbUtil.getUrlByThumbnail(map.get("goodimg"), PhotoThumbUtil.PhotoThumb.MIDDLEW),
                holder.shopcart_image,
                options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        if (arg1 != null) {
                            ((ImageView) arg1).setImageResource(R.drawable.ic_default_image_normal);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        if (arg1 != null) {
                            ((ImageView) arg1).setImageResource(R.drawable.ic_default_image_normal);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        if (arg1 != null) {
                            ((ImageView) arg1).setImageBitmap(arg2);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }
                });

        holder.shopcart_name.setText(map.get("goodname") + "  " + map.get("gooddesc"));
        holder.shopcart_edit.setText(map.get("count"));
        //勾选/取消勾选
        holder.shopcart_ckb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Removing first and re-adding only when the row is checked keeps the map from
                // appearing twice in checklist, however often the box is tapped.
                ShoppingCartActivity.checklist.remove(map);
                // Flags are stored as strings, and a missing or non-"true" value parses as false,
                // so the first tap on such a row makes it "true". isAllow is flipped together with
                // isCheck, and "enough" is reset to "true" on every tap.
                map.put("isCheck", "" + !Boolean.parseBoolean(map.get("isCheck")));
                map.put("isAllow", "" + !Boolean.parseBoolean(map.get("isAllow")));
                map.put("enough", "true");
                if (Boolean.parseBoolean(map.get("isCheck"))) {
                    ShoppingCartActivity.checklist.add(map);
                }
                // Uses the row's stored count, which the plus and minus buttons do not change
                // here. The amount added on check therefore equals the amount removed on uncheck,
                // as long as the map's count is not changed in between.
                calculatePrice(
                        map.get("newprice"),
                        map.get("count"),
                        Boolean.parseBoolean(map.get("isCheck")));
                shopcart_total.setText("￥" + totalString);
                freedomPost(totalString);
                // The select-all box and the activity's isChecked flag follow whether every row is
                // checked, e.g. 3 of 3 checked sets both, 2 of 3 clears both.
                if (ShoppingCartActivity.checklist.size() == ShoppingCartActivity.list.size()) {
                    shopcart_checkBox.setChecked(true);
                    ShoppingCartActivity.isChecked = true;
                } else {
                    shopcart_checkBox.setChecked(false);
                    ShoppingCartActivity.isChecked = false;
                }
            }
        });
        //添加数量
        holder.shopcart_add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the current count from the map, so count "4" gives newnum "5"; the map is
                // not updated here, and the message below carries the value to the handler.
                String newnum = "" + (Integer.valueOf(map.get("count")) + 1);
                // Stock ("remainder") of zero or less blocks the change with a toast before the
                // limit is checked.
                if (Integer.parseInt(map.get("remainder")) > 0) {
                    // A limit of 0 means no purchase limit; with limit 5 and count 5, newnum 6
                    // exceeds it and the click stops with a toast.
                    if (Integer.valueOf(map.get("limit")) != 0 &&
                            Integer.valueOf(newnum) > Integer.valueOf(map.get("limit"))) {
                        ToastUtil.showToast(context, "超出限购数量！", Toast.LENGTH_SHORT);
                        return;
                    }
                    // Stock check: with remainder 3 and count 3, newnum 4 is refused.
                    if (Integer.valueOf(newnum) > Integer.valueOf(map.get("remainder"))) {
                        ToastUtil.showToast(context, map.get("goodname") + " 商品库存不足！", Toast.LENGTH_SHORT);
                        return;
                    }
                    // The message carries the new count as a string under "newnum" and the row
                    // position under "delposition", and is tagged with Event.GOODS_ADAPTER so the
                    // handler can tell it apart.
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("newnum", newnum);
                    bundle.putInt("delposition", position);
                    msg.setData(bundle);
                    msg.what = Event.GOODS_ADAPTER;
                    handler.sendMessage(msg);
                    // Posts the quantity change, +1, on the default EventBus.
                    EventBus.getDefault().post(new AddCartEvent(1));
                } else {
                    ToastUtil.showToast(context, "没有库存了", Toast.LENGTH_SHORT);
                }
            }
        });

        //删减数量
        holder.shopcart_sub.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count cannot drop below 1: count "1" gives newnum "0", and the click returns
                // silently. Like the plus button, this one also needs stock above zero.
                String newnum = "" + (Integer.valueOf(map.get("count")) - 1);
                if (Integer.parseInt(map.get("remainder")) > 0) {
                    if (Integer.valueOf(newnum) < 1) {
                        return;
                    }
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("newnum", newnum);
                    bundle.putInt("delposition", position);
                    msg.setData(bundle);
                    msg.what = Event.GOODS_ADAPTER;
                    handler.sendMessage(msg);
                    // Posts the quantity change, -1.
                    EventBus.getDefault().post(new AddCartEvent(-1));
                } else {
                    ToastUtil.showToast(context, "没有库存了", Toast.LENGTH_SHORT);
                }
            }
        });

        holder.shopcart_edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the quantity dialog with the row's current count and stock as strings; the
                // dialog does its own checks and sends its own message.
                showShoppingCartDialog(position,
                        map.get("count"),
                        map.get("remainder"));
            }
        });
        // Line price is unit price times count to two decimals, whether or not the row is checked.
        holder.shopcart_jiage.setText("￥" + sumPrice(map.get("newprice"), map.get("count"), map.get("remainder")));

        // Set both ways so a recycled view does not keep another row's state; setChecked does not
        // fire the OnClickListener, so this leaves the totals untouched.
        if (Boolean.parseBoolean(map.get("isCheck"))) {
            holder.shopcart_ckb.setChecked(true);
        } else {
            holder.shopcart_ckb.setChecked(false);
        }

        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so the product page is not opened twice.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                context.startActivity(new Intent(context, ShopGoodActivity.class)
                        .putExtra("goodId", map.get("goodid"))
                        .putExtra("fromshopcart", true));
            }
        });

        return convertView;
    }

    /**
     * 总金额
     *
     * @param newprice
     * @param count
     * @return
     */
    private String sumPrice(String newprice, String count, String remianderStr) {
        // Multiplies in double and rounds with the "0.00" pattern, e.g. price "2.50" and count "3"
        // give "7.50"; non-numeric input strings throw NumberFormatException.
        double unitPrice = Double.parseDouble(newprice);
        int countInt = Integer.parseInt(count);
        int remianderInt = Integer.parseInt(remianderStr);

        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(unitPrice * countInt);
    }

    /**
     * 显示弹出框
     *
     * @param sum
     */

    private void showShoppingCartDialog(final int position, final String sum, final String remainder) {
        // Builds a fresh title-less dialog on every call. sum is the count shown when the dialog
        // opened, and it serves as the base for the limit checks, the reset value and the event
        // delta.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogview = inflater.from(context).inflate(R.layout.shoppcart_dialog, null);

        final EditText numTV = (EditText) dialogview.findViewById(R.id.numTV);
        ImageButton subBtn = (ImageButton) dialogview.findViewById(R.id.minusbtn);
        ImageButton addBtn = (ImageButton) dialogview.findViewById(R.id.addbtn);
        TextView cancelBtn = (TextView) dialogview.findViewById(R.id.cart_cancel);
        TextView okBtn = (TextView) dialogview.findViewById(R.id.cart_ok);
        numTV.setText(sum);
        numTV.setSelection(sum.length());
        dialog.setContentView(dialogview);

        numTV.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is allowed while typing and is handled when OK is pressed. A value
                // below 1 is forced to "1", and text that fails to parse, such as a number too
                // large for int, is replaced by the original count. These setText calls re-enter
                // this watcher with text that passes.
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        if (Integer.valueOf(s.toString()) < 1) {
                            numTV.setText("1");
                        }
                    } catch (NumberFormatException e) {
                        numTV.setText(sum);
                    }
                }
            }
        });

        //加
        addBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field has no value to add to, so plus yields "1".
                if (TextUtils.isEmpty(numTV.getText().toString())) {
                    numTV.setText("1");
                } else {
                    numTV.setText("" + (Integer.valueOf(numTV.getText().toString()) + 1));
                }
            }
        });

        //减
        subBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(numTV.getText().toString())) {
                    numTV.setText("1");
                } else {
                    // Minus stops at 1: "3" becomes "2", "1" stays "1", and an empty field becomes
                    // "1".
                    numTV.setText("" + (Integer.valueOf(numTV.getText().toString()) - 1 >= 1 ? Integer.valueOf(numTV.getText()
                            .toString()) - 1 : 1));
                }
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field on OK falls back to the original count, which then equals sum, so
                // the dialog closes without sending anything.
                if (TextUtils.isEmpty(numTV.getText().toString().trim())) {
                    numTV.setText(sum);
                }
                if (!sum.equals(numTV.getText().toString().trim())) {
                    int newCount = Integer.parseInt(numTV.getText().toString().trim());
                    // Limit and stock are checked only when the count rises; a decrease is always
                    // sent. With sum "2", limit "5" and remainder "10", entering 7 is refused for
                    // the limit and entering 4 is accepted.
                    if (newCount > Integer.parseInt(sum)) {
                        String limit = list.get(position).get("limit");
                        // A limit of 0 means unlimited, as with the plus button. A failed check
                        // returns before dismiss, so the dialog stays open for correction.
                        if (Integer.valueOf(limit) != 0 && newCount > Integer.valueOf(limit)) {
                            ToastUtil.showToast(context, "超出限购数量！", Toast.LENGTH_SHORT);
                            return;
                        }
                        if (newCount > Integer.parseInt(remainder)) {
                            ToastUtil.showToast(context, list.get(position).get("goodname") + " 商品库存不足！", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("newnum", numTV.getText().toString().trim());
                    bundle.putInt("delposition", position);
                    msg.setData(bundle);
                    msg.what = Event.GOODS_ADAPTER;
                    handler.sendMessage(msg);
                    String temp = numTV.getText().toString().trim();
                    // Posts the difference between the new and old count, e.g. 5 from 3 gives +2
                    // and 1 from 3 gives -2.
                    EventBus.getDefault().post(new AddCartEvent(Integer.parseInt(temp) - Integer.parseInt(sum)));
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 计算总价格
     *
     * @param count
     * @param newprice
     * @param isCheck
     * @return
     */
    public String calculatePrice(String newprice, String count, boolean isCheck) {
        // Starts from the current totalString. A BigDecimal built from a double carries its binary
        // error, which the two-decimal format at the end rounds off.
        BigDecimal tempAmount = new BigDecimal(Double.parseDouble(totalString));
        BigDecimal tempBig;
        double unitPrice = Double.parseDouble(newprice);
        int countInt = Integer.parseInt(count);
        // Checking adds price times count to the total and count to shopcart_sum; unchecking
        // subtracts both. E.g. total "10.00", price "2.50", count "3": checking gives "17.50" and
        // raises the sum by 3, while unchecking gives "2.50" and lowers it by 3.
        if (isCheck) {
            tempBig = new BigDecimal(unitPrice * countInt);
            tempAmount = tempAmount.add(tempBig);
            shopcart_sum += countInt;
        } else {
            shopcart_sum -= countInt;
            tempBig = new BigDecimal(unitPrice * countInt);
            tempAmount = tempAmount.subtract(tempBig);
        }
        // The count label must already be set through setShopcart_sumtv.
        shopcart_sumtv.setText("(共" + shopcart_sum + "件，不含快递费)");
        DecimalFormat df = new DecimalFormat("0.00");
        // Stores the rounded result so the next call and freedomPost start from the value shown.
        totalString = df.format(tempAmount);
        return totalString;
    }

    /**
     * 免邮文字处理
     *
     * @param totalString
     */
    private void freedomPost(String totalString) {
        // Compares the total with 30: below it, the header shows the below-30 image and the
        // shortfall; at or above it, the above-30 image and a reached message. E.g. "17.50" gives
        // a shortfall of "12.50", while "30.00" differs by zero and counts as reached.
        BigDecimal tempAmount = new BigDecimal(Double.parseDouble(totalString));
        BigDecimal target = new BigDecimal(30);
        tempAmount = tempAmount.subtract(target);
        if (tempAmount.compareTo(BigDecimal.ZERO) == -1) {
            headerImageView.setImageResource(R.drawable.cart_below30);
            BigDecimal target1 = new BigDecimal(30);
            // The shortfall is 30 minus the total, passed through float and printed to two
            // decimals.
            target1 = target1.subtract(new BigDecimal(Double.parseDouble(totalString)));
            float shortfall = target1.floatValue();
            headerTextView.setText("还差" + String.format("%.2f",
                    shortfall) + "元即可享受免运费服务");
        } else {
            headerImageView.setImageResource(R.drawable.cart_above30);
            headerTextView.setText("已享受免运费服务");
        }
    }

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    public class ShopCartHolder {
        private ImageButton shopcart_sub;
        private TextView shopcart_edit;
        private ImageButton shopcart_add;
        private ImageView shopcart_image;
        private TextView shopcart_name;
        private TextView shopcart_jiage;
        private TextView failure_tag;
        private CheckBox shopcart_ckb;

    }

}
