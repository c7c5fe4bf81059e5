/*
 * Empty subclass of BaseInfo that adds no fields or methods.
 */
package com.cynorio.ui.activity.goods;

import com.cynorio.entity.BaseInfo;

public class WillSellInfo extends BaseInfo{

}
