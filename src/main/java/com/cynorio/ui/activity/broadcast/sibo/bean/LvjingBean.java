package com.cynorio.ui.activity.broadcast.sibo.bean;

/**
 * 滤镜：id 为图标的 drawable 资源，name 为滤镜名
 */
public class LvjingBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public LvjingBean setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public LvjingBean setName(String name) {
        this.name = name;
        return this;
    }
}
