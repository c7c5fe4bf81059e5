/*
 * Holds a status string and a nested DataBean of six string values, with nothing parsed or
 * checked. Unlike most entities here it neither extends BaseInfo nor is Serializable.
 */
package com.cynorio.entity;

public class DicingRequest {

    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static, so instances exist without any DicingRequest; getData returns null until setData is
     * called.
     */
    public static class DataBean {

        /**
         * Every value, including ispay, is kept as text for callers to interpret.
         */
        private String ispay;
        private String liveres1;
        private String userres1;
        private String liveres2;
        private String userres2;
        private String value;

        public String getLiveres1() {
            return liveres1;
        }

        public void setLiveres1(String liveres1) {
            this.liveres1 = liveres1;
        }

        public String getLiveres2() {
            return liveres2;
        }

        public void setLiveres2(String liveres2) {
            this.liveres2 = liveres2;
        }

        public String getUserres1() {
            return userres1;
        }

        public void setUserres1(String userres1) {
            this.userres1 = userres1;
        }

        public String getUserres2() {
            return userres2;
        }

        public void setUserres2(String userres2) {
            this.userres2 = userres2;
        }

        public String getIspay() {
            return ispay;
        }

        public void setIspay(String ispay) {
            this.ispay = ispay;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
