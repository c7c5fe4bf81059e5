/*
 * Presenter for the coin-zone sale list: requestGoldSell asks the MallPresenter base for that
 * zone's page, and handleMessage passes every message to the view before the base class sees it.
 */
package com.cynorio.ui.activity.goods;

import android.os.Message;

import com.cynorio.ui.activity.group.presenter.ActionCallback;

import java.util.List;

public class GoldSellPresenter extends MallPresenter<GoldSellPresenter.GoldSellView> {
    public GoldSellPresenter(GoldSellView view) {
        super(view);
    }

    /**
     * The view handles the message first; the base class processes it afterwards.
     */
    @Override
    public void handleMessage(Message msg) {
        getView().handleMessage(msg);
        super.handleMessage(msg);
    }

    public void requestGoldSell(int pn, final ActionCallback<List<SaleItem.SaleInfo>> callback) {
        // pn is passed through unchanged.
        postRequestSale(TYPE_COIN_ZONE, pn, callback);
    }


    public interface GoldSellView extends StoreView {
        void handleMessage(Message msg);
    }
}
