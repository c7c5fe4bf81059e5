/*
 * Holds the praise data of one broadcast as plain string fields: a total count and a list of Item
 * entries, each describing one user who praised it with profile fields and a time. Nothing is
 * computed here; values arrive through setters, and only count, the list and each item's head
 * picture are read back through getters.
 */
package com.cynorio.entity.broadcast;

import java.util.List;

/**
 * 广播的点赞：总数和点赞的人（最新的在前）
 */
public class PraiseInfo {

    /**
     * count is kept as a String, so callers parse it themselves, and it is set separately from
     * item rather than derived from the list size.
     */
    private String count;
    /**
     * Stays null until setItem is called.
     */
    private List<Item> item;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<Item> getItem() {
        return item;
    }

    public void setItem(List<Item> item) {
        this.item = item;
    }

    /** 一个点赞的人 */
    public static class Item {
        private String hino;
        private String nickname;
        private String head;
        private String sex;
        private String age;
        private String province;
        private String city;
        private String career;
        private String time;

        public void setHino(String hino) {
            this.hino = hino;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCareer(String career) {
            this.career = career;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
