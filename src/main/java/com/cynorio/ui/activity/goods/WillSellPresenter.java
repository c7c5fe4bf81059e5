/*
 * Presenter for the upcoming-sale list. requestWillSell forwards the page index and callback to
 * the inherited postRequestSale with TYPE_WILL_SELL, and WillSellView adds nothing to StoreView.
 */
package com.cynorio.ui.activity.goods;

import com.cynorio.ui.activity.group.presenter.ActionCallback;

import java.util.List;


public class WillSellPresenter extends MallPresenter<WillSellPresenter.WillSellView> {

	public interface WillSellView extends StoreView {

	}

	public WillSellPresenter(WillSellView view) {
		super(view);
	}

	public void requestWillSell(int pageIndex, ActionCallback<List<SaleItem.SaleInfo>> callback) {
		// Pages count from 1, as WillSaleFragment sends them.
		postRequestSale(TYPE_WILL_SELL,pageIndex,callback);
	}

}
