/*
 * Process-wide list of selected file paths, shared by the grid adapter that edits it, the grid
 * screen that posts it, and the folder screen that clears it when the picker starts. The list
 * keeps insertion order, and removeSelectUrl drops the first equal entry.
 */
package com.cynorio.util.imageselect;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectUrl {

    private static ImageSelectUrl imageSelectUrl;
    private List<String> selectUrls = new ArrayList<>();

    /**
     * The instance is created on first use, and the lock is taken only while it is still null.
     */
    public static ImageSelectUrl getInstance() {
        if (imageSelectUrl == null) {
            synchronized (ImageSelectUrl.class){
                if (imageSelectUrl == null)
                imageSelectUrl = new ImageSelectUrl();
            }
        }
        return imageSelectUrl;
    }

    public void addSelectUrl(String url) {
        selectUrls.add(url);
    }

    public void removeSelectUrl(String url) {
        selectUrls.remove(url);
    }

    public List<String> getSelectUrls() {
        return selectUrls;
    }

    public void clear() {
        selectUrls.clear();
    }

}
