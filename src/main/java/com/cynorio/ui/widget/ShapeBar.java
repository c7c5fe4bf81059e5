/*
 * Supplies a tab indicator scroll bar as an ImageView showing a drawable resource, with fixed or
 * tab-sized height and width and a gravity that defaults to BOTTOM.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cynorio.ui.widget.viewpagerindicator.indicator.slidebar.ScrollBar;

public class ShapeBar implements ScrollBar {
    protected ImageView view;
    protected ScrollBar.Gravity gravity;
    protected int height;
    protected int width;
    protected int resource;
public ShapeBar(Context context, int resource, int height) {
this(context, resource, height, ScrollBar.Gravity.BOTTOM);
}
public ShapeBar(Context context, int resource, int height, ScrollBar.Gravity gravity){
view = new ImageView(context);
this.resource=resource;
view.setImageResource(resource);
this.height = height;
this.gravity = gravity;
}
/**
 * Returns the drawable resource id last set, not a color value.
 */
public int getColor() {
return resource;
}
public void setResource(int resource) {
this.resource = resource;
view.setImageResource(resource);
}
public void setHeight(int height) {
this.height = height;
}
@Override
public int getHeight(int tabHeight) {
// A height of 0 makes the bar as tall as the tab; getWidth treats width the same way, and width
// stays 0 until setWidth is called.
return height==0? tabHeight:height;
}
public void setWidth(int width) {
this.width = width;
}
@Override
public int getWidth(int tabWidth) {
return width==0? tabWidth:width;
}
@Override public View getSlideView() {
return view;
}
@Override public ScrollBar.Gravity getGravity() {
return gravity;
}
public void setGravity(ScrollBar.Gravity gravity) {
this.gravity = gravity;
}

/**
 * Scroll progress is ignored by this bar.
 */
@Override
public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

}

}
