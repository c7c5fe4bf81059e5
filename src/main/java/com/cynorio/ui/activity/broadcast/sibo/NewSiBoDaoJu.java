package com.cynorio.ui.activity.broadcast.sibo;

import com.cynorio.ui.widget.live.DaojuBean;

import java.util.List;

/**
 * stickers/list 的返回：贴纸列表的版本和贴纸
 */
public class NewSiBoDaoJu {

    private String version;
    private List<DaojuBean> data;

    public String getVersion() {
        return version;
    }

    public List<DaojuBean> getData() {
        return data;
    }
}
