/*
 * Loads the group categories from the server, shows them as a three-column grid of buttons and
 * passes the tapped category back to the view. Each category is an id/description Pair.
 * initMainRecyclerView creates the adapter, so it has to run before getGroupTypes returns or a
 * handler message 60 arrives, since both write into mAdapter. A fetch replaces the grid's items,
 * while message 60 inserts more.
 */
package com.cynorio.ui.activity.group.presenter;

import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cynorio.R;
import com.cynorio.common.BaseRecyclerViewAdapter;
import com.cynorio.common.presenter.BaseViewPresenter;
import com.cynorio.common.view.BasePresenterView;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.widget.MarginDecoration;
import com.cynorio.ui.widget.RecyclerViewItemClickSupport;
import com.cynorio.util.ToastUtil;
import com.litesuits.common.net.VolleyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCategoryEditPresenter extends BaseViewPresenter<GroupCategoryEditPresenter.GroupCategoryView> {

    public GroupCategoryEditPresenter(GroupCategoryView view) {
        super(view);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 60:
                // Unchecked cast: the sender must put a List of id/description Pairs in obj, or a
                // ClassCastException follows once items are read.
                List<Pair<String, String>> list = (List<Pair<String, String>>) msg.obj;
                mAdapter.insertItems(list);
                break;
        }
    }

    public void getGroupTypes() {
        String userName = Api.getInstance().getUserName();
        // The error callbacks only show a toast, and the grid keeps whatever it held before.
        VolleyUtil.doGet("https://api.service.example/mobile/group1_5_9/types/" + userName, new JSONRequestCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
                ToastUtil.show(errMsg);
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // A missing or non-array item key throws JSONException, which is printed and
                    // leaves the adapter unchanged.
                    JSONArray itemsArray = result.getJSONArray("item");
                    List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject jsonObject = itemsArray.getJSONObject(i);
                        // first is the id, "0" when absent; second is the description shown on the
                        // button, an empty string when absent.
                        list.add(new Pair<>(jsonObject.optString("id", "0"), jsonObject.optString("des")));
                    }
                    mAdapter.setItems(list, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                ToastUtil.showHttpError();
            }
        });
    }

    /**
     * Null until initMainRecyclerView runs; every use in this class assumes it has been set.
     */
    private CategoryAdapter mAdapter;

    public void initMainRecyclerView(RecyclerView mMainRecyclerView) {
        mMainRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Four margins read from dimension resources and handed to MarginDecoration in this order.
        int[] paddings = new int[]{
                (int) getContext().getResources().getDimension(R.dimen.dp_5),
                (int) getContext().getResources().getDimension(R.dimen.dp_4),
                (int) getContext().getResources().getDimension(R.dimen.dp_5),
                (int) getContext().getResources().getDimension(R.dimen.dp_4),
        };
        mMainRecyclerView.addItemDecoration(new MarginDecoration(paddings));
        // The listener reads mAdapter only when a tap happens, so assigning the adapter afterwards
        // is fine, because a tap needs items already on screen.
        RecyclerViewItemClickSupport.addTo(mMainRecyclerView).setOnItemClickListener(new RecyclerViewItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View itemView, int position, long id) {
                Pair<String, String> item = mAdapter.getItem(position);
                getView().clickCategoryItem(item);
            }
        });
        mAdapter = new CategoryAdapter();
        mMainRecyclerView.setAdapter(mAdapter);
    }

    public interface GroupCategoryView extends BasePresenterView {

        void clickCategoryItem(Pair<String, String> item);
    }

    private class CategoryAdapter extends BaseRecyclerViewAdapter<Pair<String, String>, CategoryAdapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.item_group_category, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CategoryAdapter.ViewHolder holder, Pair<String, String> data, int position) {
            // Only the description is displayed; the id stays in the Pair for the click handler.
            holder.btn.setText(data.second);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final Button btn;

            public ViewHolder(final View itemView) {
                super(itemView);
                btn = (Button) itemView.findViewById(R.id.btn);
            }
        }
    }
}
