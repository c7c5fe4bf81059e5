/*
 * Generic envelope pairing a type string with an inner payload of type T; setters return this as
 * the raw AttachBaseBean type, so a chained result needs a cast to regain T.
 */
package com.im.bean;

/*为聊天附件对象设置泛型，泛型中对应的是聊天实体类，
 * type 标识内层附件的类型，data 为内层附件实体
 * */
public class AttachBaseBean<T> {

    /**
     * type:内层附件信息的类型
     * data:内层附件信息实体
     */
    private String type;

    /**
     * 内层附件实体，具体类型由泛型参数决定
     */
    private T data;

    public String getType() {
        return type;
    }

    public AttachBaseBean setType(String type) {
        this.type = type;
        return this;
    }

    public T getData() {
        return data;
    }

    public AttachBaseBean setData(T data) {
        this.data = data;
        return this;
    }
}
