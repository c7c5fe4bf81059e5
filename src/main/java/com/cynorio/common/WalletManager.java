/*
 * Caches one user's wallet (shell count, gold count and profit figures) and serves it through
 * OnGetListener. getCount posts to the getasset endpoint only when forced or when no fetch has
 * succeeded yet. A successful response fills all three values, marks the cache valid and then
 * answers the listener; otherwise the cached values are returned directly. The private setters
 * post a WalletEvent only when a value actually changes, so subscribers see real changes rather
 * than repeats. increaseShell and increaseGold require a valid cache first.
 */
package com.cynorio.common;

import android.support.annotation.IntDef;

import com.cynorio.entity.Profit;
import com.cynorio.event.WalletEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletManager {
    /**
     * Instances are keyed by the current Api user name, so each account gets its own cache.
     * Entries are never removed; reset only clears the values.
     */
    private static final Map<String, WalletManager> INSTANCES = new HashMap<>();
    private int mShellCount;
    private int mGoldCount;
    private boolean mIsValid = false;
    private Profit mProfit;

    /**
     * synchronized guards the map lookup and insert; the instance fields themselves are read and
     * written without locking.
     */
    public static synchronized WalletManager getInstance() {
        String userName = Api.getInstance().getUserName();
        WalletManager manager = INSTANCES.get(userName);
        if (manager == null) {
            manager = new WalletManager();
            INSTANCES.put(userName, manager);
        }
        return manager;
    }

    public int getShellCount() {
        return mShellCount;
    }

    public int getGoldCount() {
        return mGoldCount;
    }

    /**
     * Throws until a fetch has succeeded since creation or the last reset. The increase can be
     * negative: with 10 shells, increaseShell(-3) stores 7, posts ShellChanged(7) and returns 7.
     */
    public int increaseShell(int increase) throws NullPointerException {
        if (!mIsValid) {
            throw new NullPointerException("海贝信息无效");
        }
        setShellCount(mShellCount + increase);
        return mShellCount;
    }

    public int increaseGold(int increase) throws NullPointerException {
        if (!mIsValid) {
            throw new NullPointerException("金币信息无效");
        }
        setGoldCount(mGoldCount + increase);
        return mGoldCount;
    }

    /**
     * IntDef limits getProfit's argument to the four constants below during source checks only; at
     * runtime any int is accepted.
     */
    @IntDef({
            PROFIT_ASPECT_TOTAL,
            PROFIT_ASPECT_BALANCE,
            PROFIT_ASPECT_WITHDRAW_VALUE,
            PROFIT_ASPECT_WITHDRAW_THRESHOLD
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProfitAspect {
    }

    public static final int PROFIT_ASPECT_TOTAL = 0;
    public static final int PROFIT_ASPECT_BALANCE = 1;
    public static final int PROFIT_ASPECT_WITHDRAW_VALUE = 2;
    public static final int PROFIT_ASPECT_WITHDRAW_THRESHOLD = 3;

    /**
     * Returns 0 when no profit has been loaded, or when aspect is anything other than 0 to 3.
     */
    public double getProfit(@ProfitAspect int aspect) {
        if (mProfit == null) {
            return 0;
        }
        switch (aspect) {
            case PROFIT_ASPECT_TOTAL:
                return mProfit.getTotal();
            case PROFIT_ASPECT_BALANCE:
                return mProfit.getBalance();
            case PROFIT_ASPECT_WITHDRAW_VALUE:
                return mProfit.getWithdrawAmount();
            case PROFIT_ASPECT_WITHDRAW_THRESHOLD:
                return mProfit.getWithdrawThreshold();
        }
        return 0;
    }

    public Profit getProfit() {
        return mProfit;
    }

    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Marks the cache invalid so the next getCount fetches again. No change events are posted for
     * the cleared values.
     */
    public void reset() {
        mIsValid = false;
        mGoldCount = 0;
        mShellCount = 0;
        mProfit = null;
    }

    /**
     * The first call creates the Profit and posts an event. Identical values return without an
     * event. Otherwise the existing object is updated in place, so anyone holding an earlier
     * getProfit() result sees the new numbers.
     */
    private void setProfit(double total, double balance, double withdrawAmount, double withdrawThreshold) {
        if (mProfit == null) {
            mProfit = new Profit(total, balance, withdrawAmount, withdrawThreshold);
        } else if (mProfit.getTotal() == total
                && mProfit.getBalance() == balance
                && mProfit.getWithdrawAmount() == withdrawAmount
                && mProfit.getWithdrawThreshold() == withdrawThreshold) {
            return;
        } else {
            mProfit.setTotal(total);
            mProfit.setBalance(balance);
            mProfit.setWithdrawAmount(withdrawAmount);
            mProfit.setWithdrawThreshold(withdrawThreshold);
        }
        EventBus.getDefault().post(new WalletEvent.ProfitChanged(mProfit));
    }

    private void setGoldCount(int goldCount) {
        if (mGoldCount == goldCount) {
            return;
        }
        mGoldCount = goldCount;
        EventBus.getDefault().post(new WalletEvent.GoldChanged(goldCount));
    }

    private void setShellCount(int shellCount) {
        if (mShellCount == shellCount) {
            return;
        }
        mShellCount = shellCount;
        EventBus.getDefault().post(new WalletEvent.ShellChanged(shellCount));
    }

    public interface OnGetListener {
        void onGot(Object data);

        void onError(String msg);
    }

    public enum AssetType {
        Profit,
        Shell,
        Gold
    }

    public void getCount(final AssetType type, final OnGetListener listener) {
        getCount(type, false, listener);
    }

    /**
     * Passing force=true refetches even when the cache is valid. The listener must be non-null
     * whenever a fetch happens, because the response handlers call it directly.
     */
    public void getCount(final AssetType type, boolean force, final OnGetListener listener) {
        if (force || !mIsValid) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("hino", Api.getInstance().getUserName());
            // The callback registered here runs when the POST completes, and the request body
            // carries the user name under "hino".
            ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                        @Override
                        public void resultSuccess(String result) {
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                // The mere presence of a "status" key is treated as a failed
                                // response, whatever its value.
                                if (resultObject.has("status")) {
                                    listener.onError("获取钱包数据失败");
                                } else {
                                    // The response keys map as follows: lastmoney to balance,
                                    // withdrawals to withdraw amount, limit to threshold, and
                                    // virmoney to shells. A missing key throws JSONException, and
                                    // setters that already ran keep their values and posted
                                    // events.
                                    setProfit(resultObject.getDouble("total"),
                                            resultObject.getDouble("lastmoney"),
                                            resultObject.getDouble("withdrawals"),
                                            resultObject.getDouble("limit"));
                                    setShellCount(resultObject.getInt("virmoney"));
                                    setGoldCount(resultObject.getInt("gold"));
                                    // Validity is set only after every key has parsed, so a
                                    // partial response leaves the cache invalid.
                                    mIsValid = true;
                                    doGetCallback(type, listener);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError("获取钱包数据失败");
                            }
                        }

                        @Override
                        public void resultFailure() {
                            listener.onError("获取数据失败");
                        }
                    }, "/cihimobile/vip1_5_8/getasset/", params,
                    "POST");
        } else {
            doGetCallback(type, listener);
        }
    }

    /**
     * Shell and gold are delivered as boxed Integers and profit as the Profit object. A null
     * listener is silently ignored here.
     */
    private void doGetCallback(final AssetType type, final OnGetListener listener) {
        if (listener == null) {
            return;
        }
        switch (type) {
            case Profit:
                listener.onGot(mProfit);
                break;
            case Shell:
                listener.onGot(mShellCount);
                break;
            case Gold:
                listener.onGot(mGoldCount);
                break;
            default:
                listener.onError("数据不存在");
        }
    }
}
