/*
 * Callback contract carrying a chosen LvjingBean through changeLJ, plus a bare click.
 */
package com.cynorio.ui.activity.broadcast.sibo.listener;

import com.cynorio.ui.activity.broadcast.sibo.bean.LvjingBean;

public interface OnInEventListener{
    public void changeLJ(LvjingBean ljbean);
    public void onInClick();
}
