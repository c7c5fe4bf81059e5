/*
 * Callback interface that hands the clicked VirMoneyItem to its registered listener.
 */
package com.cynorio.ui.activity.wallet;

public interface OnWalletItemClickListener {
    void onClick(VirMoneyItem item);
}
