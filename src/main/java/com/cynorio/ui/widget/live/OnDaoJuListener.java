package com.cynorio.ui.widget.live;

/**
 * Callbacks from LiveDaoJuView: an item tapped, and the end of the hide or show slide.
 */
public interface OnDaoJuListener {
    void onClick(DaojuBean daojuBean);

    void onGoneEnd();

    void onVisibleEnd();
}
