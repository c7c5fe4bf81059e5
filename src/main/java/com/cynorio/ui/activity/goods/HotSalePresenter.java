/*
 * Fetches the data for the hot-sale screen. getRequestSaleAds sends a GET for the current user's
 * ad banner entries, parses the reply into AdItem with Gson and reports to an ActionCallback.
 * postRequestHotSell asks for one page of hot-sell sale items through the inherited
 * postRequestSale. AdItem and SaleAdInfo are the shapes the banner reply is parsed into.
 */
package com.cynorio.ui.activity.goods;

import com.cynorio.R;
import com.cynorio.entity.BaseInfo;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.ui.activity.group.presenter.ActionCallback;

import java.util.List;

public class HotSalePresenter extends MallPresenter<HotSalePresenter.HotSaleView> {
    /**
     * 最时尚
     */
    public HotSalePresenter(HotSaleView view) {
        super(view);
    }

    /**
     * 最时尚  广告位
     */
    public void getRequestSaleAds(final ActionCallback<List<AdItem.SaleAdInfo>> callback) {
        // The current user name is appended as the last path segment of the request address.
        String url = "https://b.mall.example/cihimobile/goods1_5_7/baopin/" + Api.getInstance().getUserName();
        CihiVolleyUtil.doGet(url, new GsonRequestCallback<AdItem>(AdItem.class) {
            @Override
            public void onSuccess(AdItem result) {
                super.onSuccess(result);
                // When the reply has no "item" field, Gson leaves the list null, and that null is
                // passed on unchanged.
                callback.success(result.getItem());
                setResultCallback(result.getItem(), callback);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Failures report the localized network_retry text rather than the server's
                // message.
                setResultCallback(getContext().getResources().getString(R.string.network_retry), callback);
            }

            @Override
            public void onError(int statusCode, String content) {
                super.onError(statusCode, content);
                // Errors pass the raw response content on as the message.
                setResultCallback(content, callback);
            }
        });
    }

    public void postRequestHotSell(int page, ActionCallback<List<SaleItem.SaleInfo>> callback) {
        // Only the list type is fixed here; paging and parsing come from postRequestSale.
        postRequestSale(TYPE_HOT_SELL, page, callback);
    }

    /**
     * Gson target for the banner reply: a JSON object whose "item" array holds SaleAdInfo entries.
     */
    public static class AdItem {

        /**
         * item : [{"goodid":"558","name":"aaa","imgurl":"87506d6b2399ad9617467253464ced8c_1_.png","type":"","sharemsg":"aaa","weburl":"=aaa/"}]
         */

        private List<SaleAdInfo> item;

        public List<SaleAdInfo> getItem() {
            return item;
        }

        public AdItem setItem(List<SaleAdInfo> item) {
            this.item = item;
            return this;
        }

        /**
         * One banner entry; its type decides whether a tap opens goods details or an
         * advertisement, and each setter returns this so calls can be chained.
         */
        public static class SaleAdInfo extends BaseInfo {
            public static final String TYPE_GOOD = "0"; //跳转至商品详情
            public static final String TYPE_AD = "1"; //跳转至广告
            /**
             * goodid : 558
             * name : aaa
             * imgurl : 87506d6b2399ad9617467253464ced8c_1_.png
             * type :
             * sharemsg : aaa
             * weburl : =aaa/
             */

            private String goodid;
            private String name;
            private String imgurl;
            private String type;
            private String sharemsg;
            private String weburl;

            public String getSharemsg() {
                return sharemsg;
            }

            public SaleAdInfo setSharemsg(String sharemsg) {
                this.sharemsg = sharemsg;
                return this;
            }

            public String getGoodid() {
                return goodid;
            }

            public SaleAdInfo setGoodid(String goodid) {
                this.goodid = goodid;
                return this;
            }

            public String getImgurl() {
                return imgurl;
            }

            public SaleAdInfo setImgurl(String imgurl) {
                this.imgurl = imgurl;
                return this;
            }

            public String getName() {
                return name;
            }

            public SaleAdInfo setName(String name) {
                this.name = name;
                return this;
            }

            public String getType() {
                return type;
            }

            public SaleAdInfo setType(String type) {
                this.type = type;
                return this;
            }

            public String getWeburl() {
                return weburl;
            }

            public SaleAdInfo setWeburl(String weburl) {
                this.weburl = weburl;
                return this;
            }
        }
    }


    /**
     * Adds no methods to StoreView; HotSaleFragment implements it to act as this presenter's view.
     */
    public interface HotSaleView extends StoreView {

    }

}
