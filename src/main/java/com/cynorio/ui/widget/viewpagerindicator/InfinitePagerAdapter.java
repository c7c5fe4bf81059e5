/*
 * Pages through a list, passing each item to the subclass's getView; with the loop on, it reports
 * Integer.MAX_VALUE pages and wraps positions back into the list.
 */
package com.cynorio.ui.widget.viewpagerindicator;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class InfinitePagerAdapter<T> extends RecyclingPagerAdapter {

  private List<T> data;
  private int size;
  private boolean isInfiniteLoop;

  public InfinitePagerAdapter(List<T> obj) {
    data = obj;
    // size is fixed here, while the finite count reads data.size(), so later list changes only
    // reach finite mode.
    size = obj.size();
    this.isInfiniteLoop = false;
  }

  @Override
  public final int getCount() {
    // Infinite loop
    return isInfiniteLoop ? Integer.MAX_VALUE : data.size();
  }

  /**
   * get really position
   */
  private int getPosition(int position) {
    // With 3 items, position 7 maps to item 1.
    return isInfiniteLoop ? position % size : position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup container) {
    T object = data.get(getPosition(position));
    return getView(object, convertView, container);
  }

  public abstract View getView(T object, View convertView, ViewGroup container);

  /**
   * @return the isInfiniteLoop
   */
  public boolean isInfiniteLoop() {
    return isInfiniteLoop;
  }

  /**
   * @param isInfiniteLoop the isInfiniteLoop to set
   */
  public InfinitePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
    this.isInfiniteLoop = isInfiniteLoop;
    return this;
  }
}
