/*
 * Shows an income or withdrawal history, chosen by the record type, as a paged list fetched over
 * HTTP for the user name held by Api. newInstance stores the record type in the arguments and
 * onCreate reads it back. onActivityCreated builds the adapter and requests page 1, and scrolling
 * to the bottom then requests the next page. Each reply is parsed into ProfitRecord objects, which
 * replace the list for page 1 or are appended for later pages, and the adapter's footer state
 * (loading, no more, empty) is set from the page size. The scroll listener and the HTTP callback
 * share mCurrentPageIndex and the adapter state, and that state is what blocks duplicate page
 * requests.
 */
package com.cynorio.ui.activity.wallet;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.entity.ProfitRecord;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.util.DateUtil;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProfitFragment extends Fragment {
    /**
     * Page numbers sent to the server start at 1, while mCurrentPageIndex stays 0 until a
     * non-empty page has arrived.
     */
    private static final int FIRST_PAGE_INDEX = 1;
    /*收益记录类型——收入*/
    public static final int RECORD_TYPE_INCOME = 0;
    /*收益记录类型——提现*/
    public static final int RECORD_TYPE_OUTGOING = 1;
    /**
     * Bundle key under which newInstance stores the record type for onCreate to read back.
     */
    private static final String ARG_PARAM_RECORD_TYPE = "recordType";
    /**
     * Stays income when the fragment has no arguments.
     */
    private int mRecordType = RECORD_TYPE_INCOME;

    private RecyclerView mRecyclerView;
    private ViewAdapter mViewAdapter;

    /**
     * Last page index that returned at least one record; 0 means none yet, which is how
     * requestRecords chooses between the empty and no-more footers.
     */
    private int mCurrentPageIndex;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RecordType {
    }

    public ProfitFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * 此Fragment显示不同类型的收益记录
     *
     * @param recordType 提现记录或收入记录
     * @return A new instance of fragment ProfitFragment.
     */
    public static ProfitFragment newInstance(@RecordType int recordType) {
        // Passing the type through arguments keeps it when the system recreates the fragment
        // through the empty constructor.
        ProfitFragment fragment = new ProfitFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_RECORD_TYPE, recordType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the public constructor is used directly, and the income default
        // then stays.
        if (getArguments() != null) {
            mRecordType = getArguments().getInt(ARG_PARAM_RECORD_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallet_fragment_profit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_record);
        // Withdrawal rows have no source, so the source header is hidden; INVISIBLE keeps its
        // space, as the item rows also do.
        if (mRecordType == RECORD_TYPE_OUTGOING) {
            view.findViewById(R.id.tv_header_source).setVisibility(View.INVISIBLE);
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips a new request while one is in flight or after the last page; this relies
                // on setState(LOADING) below being set before the request is sent.
                if (mViewAdapter.isLoadingMore() || mViewAdapter.isNoMore()) {
                    return;
                }
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fires once the last adapter position, footer included, is visible; e.g. 20
                // records in NORMAL state give 20 items, so position 19 must be on screen.
                if (lastVisibleItem >= totalItemCount - 1) {
                    // Only downward scrolls load more, so layout passes with dy of 0 and upward
                    // scrolls at the bottom send nothing.
                    if (dy > 0) {
                        // Setting LOADING first adds the loading footer and makes the guard above
                        // reject further scrolls until the callback sets another state.
                        mViewAdapter.setState(ViewAdapter.STATE_LOADING);
                        requestRecords(mCurrentPageIndex + 1);
                    }
                }
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout manager and adapter are attached here, once the activity exists for the
        // context.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mViewAdapter = new ViewAdapter(getContext(), mRecordType);
        mRecyclerView.setAdapter(mViewAdapter);
        // Initial load; page 1 replaces whatever the adapter holds.
        requestRecords(FIRST_PAGE_INDEX);
    }

    /**
     * Posts a request for one page, with the endpoint chosen by record type, and on reply updates
     * the adapter's records and footer state.
     */
    private void requestRecords(final int pageIndex) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hino", Api.getInstance().getUserName());
        params.put("page", String.valueOf(pageIndex));
        final String url = String.format("/cihimobile/vip1_5_8/%s/", mRecordType == RECORD_TYPE_INCOME ?
                "getincomelist" : "getwithdrawalslist");
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String response) {
                // The fragment may be detached when the reply arrives; without this check the
                // toasts and adapter calls would run with no activity.
                if (getActivity() == null) {
                    return;
                }
                // set when the response carries no "item" list
                boolean noItem = false;
                int dataSize = 0;
                try {
                    JSONObject jsonData = new JSONObject(response);
                    if (jsonData.has("item")) {
                        JSONArray array = jsonData.getJSONArray("item");
                        dataSize = array.length();
                        // An empty "item" array leaves the current list and mCurrentPageIndex
                        // untouched.
                        if (dataSize > 0) {
                            List<ProfitRecord> records = new ArrayList<ProfitRecord>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject recordItem = array.getJSONObject(i);
                                ProfitRecord record = new ProfitRecord();
                                //只有收入条目才需要设置source
                                if (mRecordType == RECORD_TYPE_INCOME) {
                                    record.setName(recordItem.getString("name"));
                                }
                                // getDouble and getString throw JSONException on a missing field,
                                // which drops the whole page; dataSize is already set by then, so
                                // the finally block still picks its state from the array length.
                                record.setMoney(recordItem.getDouble("rmb"));
                                record.setTime(recordItem.getString("time"));
                                records.add(record);
                            }
                            // Page 1 replaces the list, so a repeated first load does not
                            // duplicate rows.
                            if (pageIndex == FIRST_PAGE_INDEX) {
                                mViewAdapter.setRecords(records);
                            } else {
                                mViewAdapter.addRecords(records);
                            }
                            // Advanced only after records are stored, so it names the last page
                            // actually shown.
                            mCurrentPageIndex = pageIndex;
                        }
                    } else {
                        noItem = true;
                        // A reply without "item" is expected to carry a "msg" text for the toast;
                        // if "msg" is also missing, the catch shows the generic failure toast and
                        // noItem is already true.
                        String msg = jsonData.getString("msg");
                        SuperActivityToast.create(getActivity(), msg, 1500).setFrame(2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SuperActivityToast.create(getActivity(), "加载收益记录失败", 1500).setFrame(2).show();
                } finally {
                    // State mapping: 20 records give NORMAL (more may follow), 7 give NOMORE, and
                    // an empty "item" gives EMPTY while no page has loaded, else NOMORE. No "item"
                    // gives NOMORE. A parse error before dataSize is set acts like an empty "item".
                    if (dataSize > 0) {
                        mViewAdapter.setState(dataSize == 20 ? ViewAdapter.STATE_NORMAL : ViewAdapter.STATE_NOMORE);
                    } else {
                        mViewAdapter.setState(noItem || mCurrentPageIndex > 0 ? ViewAdapter.STATE_NOMORE : ViewAdapter.STATE_EMPTY);
                    }
                }
            }

            @Override
            public void resultFailure() {
                if (getActivity() == null) {
                    return;
                }
                SuperActivityToast.create(getActivity(), "加载收益记录失败", 1500).setFrame(2).show();
                // NOMORE also makes the scroll guard reject further requests, so a failed page is
                // not asked for again by scrolling.
                mViewAdapter.setState(ViewAdapter.STATE_NOMORE);
            }
        }, url, params, "POST");
    }

    /**
     * Adapter listing the records followed by at most one footer row, whose kind follows mState;
     * STATE_NORMAL shows no footer.
     */
    private static class ViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * The STATE_* values double as footer view types, because getItemViewType returns mState
         * directly; LOADING, NOMORE and EMPTY must keep the same numbers as VIEW_TYPE_LOADING,
         * VIEW_TYPE_NOMORE and VIEW_TYPE_EMPTY.
         */
        private static final int STATE_NORMAL = 0;
        private static final int STATE_LOADING = 1;
        private static final int STATE_NOMORE = 2;
        private static final int STATE_EMPTY = 3;
        private final Context mContext;
        /**
         * setRecords assigns the given list here without copying it, so later addRecords calls
         * append to the list passed in for page 1.
         */
        private List<ProfitRecord> mRecords = new ArrayList<>();
        private @RecordType
        int mRecordType = RECORD_TYPE_INCOME;
        private LayoutInflater mInflater;
        private static final int VIEW_TYPE_ITEM = 0;
        private static final int VIEW_TYPE_LOADING = 1;
        private static final int VIEW_TYPE_NOMORE = 2;
        private static final int VIEW_TYPE_EMPTY = 3;
        private int mState = STATE_NORMAL;

        private ViewAdapter(Context context, @RecordType int recordType) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
            this.mRecordType = recordType;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the footer can sit at or past mRecords.size(), since getItemCount adds at most
            // one row.
            if (position >= mRecords.size()) {
                return mState;
            }
            return VIEW_TYPE_ITEM;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = mInflater.inflate(R.layout.wallet_item_view_profit, parent, false);
                return new ProfitViewHolder(view);
            }
            View view;
            switch (viewType) {
                case VIEW_TYPE_LOADING:
                    view = mInflater.inflate(R.layout.item_view_more_loading, parent, false);
                    break;
                case VIEW_TYPE_NOMORE:
                    view = mInflater.inflate(R.layout.item_view_nomore, parent, false);
                    break;
                case VIEW_TYPE_EMPTY:
                    view = mInflater.inflate(R.layout.item_view_empty_profit_records, parent, false);
                    break;
                default:
                    // An unknown view type gets an empty plain View rather than failing.
                    view = new View(mContext);
                    break;
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Footer holders have nothing to bind.
            if (holder instanceof ProfitViewHolder) {
                ProfitViewHolder profitViewHolder = (ProfitViewHolder) holder;
                ProfitRecord record = mRecords.get(position);
                profitViewHolder.timeView.setText(DateUtil.getWithDrawTime(record.getTime()));
                double money = record.getMoney();
                if (mRecordType == RECORD_TYPE_OUTGOING) {
                    // The sign comes from the record type, not the stored value: Math.abs strips
                    // it, so a withdrawal stored as -12.5 or 12.5 shows "-" followed by 12.5
                    // formatted with profit_format.
                    profitViewHolder.moneyView.setText("-" + mContext.getString(R.string.profit_format, Math.abs(money)));
                    profitViewHolder.sourceView.setVisibility(View.INVISIBLE);
                } else {
                    profitViewHolder.moneyView.setText("+" + mContext.getString(R.string.profit_format, Math.abs(money)));
                    profitViewHolder.sourceView.setVisibility(View.VISIBLE);
                    // Source text is the record name followed by " × 1".
                    profitViewHolder.sourceView.setText(record.getName() + " × 1");
                }
            }
        }

        @Override
        public int getItemCount() {
            int itemCount = mRecords.size();
            // One extra row for the footer in every non-normal state; e.g. 20 records while
            // LOADING give 21 items.
            return mState != STATE_NORMAL ? itemCount + 1 : itemCount;
        }

        /**
         * Used for page 1; notifyDataSetChanged redraws every row because the whole list is
         * swapped.
         */
        public void setRecords(List<ProfitRecord> records) {
            mRecords = records;
            notifyDataSetChanged();
        }

        public void addRecords(List<ProfitRecord> records) {
            mRecords.addAll(records);
            notifyDataSetChanged();
        }

        /**
         * Changes the footer and reports only the footer row to the RecyclerView; the footer
         * always sits at position mRecords.size().
         */
        public void setState(int state) {
            // Returning early avoids a needless removal and insertion when the state is unchanged.
            if (mState == state) {
                return;
            }
            int oldState = mState;
            mState = state;
            // Coming from NORMAL a footer appears, and mState is already changed, so getItemCount
            // counts it; with 20 records the insert is at 20.
            if (oldState == STATE_NORMAL) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                // Leaving a footer state removes the old footer at mRecords.size(); if the new
                // state has a footer it goes back at the same spot, e.g. LOADING to NOMORE with 27
                // records removes and reinserts at 27.
                notifyItemRemoved(mRecords.size());
                if (state != STATE_NORMAL) {
                    notifyItemInserted(getItemCount() - 1);
                }
            }
        }

        public boolean isNoMore() {
            return mState == STATE_NOMORE;
        }

        public boolean isLoadingMore() {
            return mState == STATE_LOADING;
        }
    }

    /**
     * Base holder used as is for footer rows and extended by ProfitViewHolder for record rows;
     * onBindViewHolder tells them apart with instanceof.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ProfitViewHolder extends ViewHolder {

        public TextView timeView;
        public TextView sourceView;
        public TextView moneyView;


        /**
         * Looks up the three text views once so binding does not repeat findViewById.
         */
        public ProfitViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_item_time);
            sourceView = (TextView) itemView.findViewById(R.id.tv_item_source);
            moneyView = (TextView) itemView.findViewById(R.id.tv_item_money);
        }
    }

}
