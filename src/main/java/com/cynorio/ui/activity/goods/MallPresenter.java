/*
 * Base presenter for the mall sale lists, plus shared helpers for countdown text. postRequestSale
 * posts a paged JSON query for a sale type and parses the reply into SaleItem. It routes every
 * outcome through setResultCallback, which toasts string results as failures and hands lists to
 * the caller as success. calculateTimeDiff formats the gap between two timestamps in days, hours
 * and minutes, or in seconds under a minute. SaleItem and SaleInfo model the response, and
 * SaleInfo normalizes its image URL and remaining count.
 */
package com.cynorio.ui.activity.goods;

import android.os.Message;
import android.support.annotation.Nullable;

import com.cynorio.R;
import com.cynorio.common.presenter.BaseViewPresenter;
import com.cynorio.common.view.BasePresenterView;
import com.cynorio.entity.BaseInfo;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.ui.activity.group.presenter.ActionCallback;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public abstract class MallPresenter<SV extends MallPresenter.StoreView> extends BaseViewPresenter<SV> {

    public static final float IMAGE_WIDTH = 600;
    public static final float IMAGE_HEIGHT = 324;
    /**
     * Page size sent as pagesize in every sale request built here.
     */
    public static final int MAX_PAGE_SIZE = 10;
    public static final int TYPE_HOT_SELL = 0;
    public static final int TYPE_WILL_SELL = 1;
    public static final int TYPE_COIN_ZONE = 2;

    public MallPresenter(SV mPresenterView) {
        super(mPresenterView);
    }

     public interface StoreView extends BasePresenterView{
        void scrollToTop();
        void requestSale();
    }

    /**
     * Sends type, page and pagesize as a JSON body to a path ending in the current user name.
     * Success forwards the response's item list, failure the generic retry text, and error the
     * server's message. All three pass through setResultCallback, so a null item list on success
     * reaches no callback. An exception while building the request is printed and fires no
     * callback either.
     */
    protected void postRequestSale(int type, int page, final ActionCallback<List<SaleItem.SaleInfo>> callback){
        try {
            JSONObject obj = new JSONObject();
            String path = "https://b.cihi.cn/cihimobile/goods1_5_7/qianggou/"+ Api.getInstance().getUserName();
            obj.put("type", type);
            obj.put("page", page);
            obj.put("pagesize", MAX_PAGE_SIZE);
            CihiVolleyUtil.doPost(path, obj, new GsonRequestCallback<SaleItem>(SaleItem.class) {
                @Override
                public void onSuccess(SaleItem response) {
                    super.onSuccess(response);
                    setResultCallback(response.getItem(),callback);
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    super.onFailure(statusCode, message);
                    // Failure reports the network_retry string from this presenter's context
                    // rather than the server's message.
                    setResultCallback(MallPresenter.this.getContext().getString(R.string.network_retry),callback);
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                    super.onError(statusCode, errorMessage);
                    setResultCallback(errorMessage,callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算指定时间与当前时间的差
     */
    public static String calculateNowTimeDiff(String date1) {
        return calculateTimeDiff(date1, null);
    }

    /**
     * 计算date1与date2（为空或早于当前时间时取当前时间）的差，解析失败返回null
     */
    public static String calculateTimeDiff(String date1, String date2) {
        try {
            // Both inputs must match yyyy-MM-dd HH:mm:ss; a ParseException leads to the null
            // return below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date d1 = sdf.parse(date1);
            Date now = new Date();
            Date d2;
            // An end time already in the past is replaced by now, so the difference is measured
            // from whichever of the two is later.
            if (date2 != null) {
                d2 = sdf.parse(date2);
                if (now.getTime() > d2.getTime())
                    d2 = now;
            } else
                d2 = now;

            StringBuilder builder = new StringBuilder();
            // The diff is split into whole units by subtracting the larger units already counted.
            // For example, 90061000 ms gives days 1, hours 25 - 24 = 1, minutes 1501 - 1440 - 60 =
            // 1 and seconds 90061 - 86400 - 3600 - 60 = 1.
            long diff = d1.getTime() - d2.getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff / (1000 * 60 * 60) - days * 24);
            long minutes = ((diff / (1000 * 60) - days * 24 * 60) - hours * 60);
            long seconds = diff / 1000 - days * 60 * 24 * 60 - hours * 60 * 60 - minutes * 60;

            // Above one minute the text lists days, hours and minutes and omits zero parts, so the
            // example above prints 1天1小时1分 and drops the seconds. Otherwise only the seconds part
            // is printed: 45000 ms gives 45秒 and -5000 ms gives -5秒.
            if (diff > 1000 * 60) {
                if (days != 0)
                    builder.append(days).append("天");
                if (hours != 0)
                    builder.append(hours).append("小时");
                if (minutes != 0)
                    builder.append(minutes).append("分");
            } else
                builder.append(seconds).append("秒");

            return builder.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    /**
     * A String means failure: it is toasted and passed to failure. A List is passed to success
     * unchecked. Any other value, including null, is ignored with no toast or callback.
     */
    protected void setResultCallback(Object result,@Nullable ActionCallback callback) {
        if (result instanceof  String) {
            ToastUtil.show((String) result);
            if (callback != null)
                callback.failure((String) result);
        } else if (result instanceof List) {
            if (callback != null)
                callback.success(result);
        }
    }

    /**
     * Response body; item holds one page of sale entries.
     */
    public static class SaleItem{
        private List<SaleInfo> item;

        public List<SaleInfo> getItem() {
            return item;
        }

        public SaleItem setItem(List<SaleInfo> item) {
            this.item = item;
            return this;
        }

        public static class SaleInfo extends BaseInfo{
            private String begintime;
            private String desc;
            private String endtime;
            private String goodid;
            private String imgurl;
            private String name;
            private String newprice;
            private String oldprice;
            private String remainder;
            private String goldprice;
            private String type;
            private String limit;

            public String getBegintime() {
                return begintime;
            }

            public SaleInfo setBegintime(String begintime) {
                this.begintime = begintime;
                return this;
            }

            public String getDesc() {
                return desc;
            }

            public SaleInfo setDesc(String desc) {
                this.desc = desc;
                return this;
            }

            public String getEndtime() {
                return endtime;
            }

            public SaleInfo setEndtime(String endtime) {
                this.endtime = endtime;
                return this;
            }

            public String getGoodid() {
                return goodid;
            }

            public SaleInfo setGoodid(String goodid) {
                this.goodid = goodid;
                return this;
            }

            /**
             * Adds the !mbig suffix only when it is absent, so values set through setImgurl, which
             * always appends it, are not doubled. Null stays null.
             */
            public String getImgurl() {
                if (this.imgurl == null || this.imgurl.endsWith("!mbig"))
                    return imgurl;
                else
                    return imgurl + "!mbig";
            }

            public SaleInfo setImgurl(String imgurl) {
                this.imgurl = imgurl +"!mbig";
                return this;
            }

            public String getName() {
                return name;
            }

            public SaleInfo setName(String name) {
                this.name = name;
                return this;
            }

            public String getNewprice() {
                return newprice;
            }

            public SaleInfo setNewprice(String newprice) {
                this.newprice = newprice;
                return this;
            }

            public String getOldprice() {
                return oldprice;
            }

            public SaleInfo setOldprice(String oldprice) {
                this.oldprice = oldprice;
                return this;
            }

            /**
             * A remainder that StringUtil.isEmpty reports as empty comes back as "0" instead.
             */
            public String getRemainder() {
                if (!StringUtil.isEmpty(remainder))
                    return remainder;
                else
                    return "0";
            }

            public SaleInfo setRemainder(String remainder) {
                this.remainder = remainder;
                return this;
            }

            public String getGoldprice() {
                return goldprice;
            }

            public SaleInfo setGoldprice(String goldprice) {
                this.goldprice = goldprice;
                return this;
            }

            public String getType() {
                return type;
            }

            public SaleInfo setType(String type) {
                this.type = type;
                return this;
            }

            public String getLimit() {
                return limit;
            }
        }
    }
}
