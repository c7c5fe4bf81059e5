/*
 * An empty activity subclass that adds nothing to BaseActivity.
 */
package com.cynorio.ui.activity.broadcast;

import com.cynorio.ui.base.BaseActivity;

public class BaseBroadcastActivity extends BaseActivity {

}
