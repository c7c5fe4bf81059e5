/*
 * Bean with five string fields describing one user ticket record: its id, a money amount, an end
 * date and two flags for used and timed out. All are kept as raw strings with no parsing or
 * validation.
 */
package com.cynorio.entity;

public class QuanV7 {
    private String userTicketId;
    private String money;
    private String dataEnd;
    /**
     * Both flags are plain strings, so callers compare against whatever text the source supplies;
     * no boolean conversion happens here.
     */
    private String isUsed;
    private String isTimeOut;

    public String getUserTicketId() {
        return userTicketId;
    }

    public void setUserTicketId(String userTicketId) {
        this.userTicketId = userTicketId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDataEnd() {
        return dataEnd;
    }

    public void setDataEnd(String dataEnd) {
        this.dataEnd = dataEnd;
    }

    public String getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(String isUsed) {
        this.isUsed = isUsed;
    }

    public String getIsTimeOut() {
        return isTimeOut;
    }

    public void setIsTimeOut(String isTimeOut) {
        this.isTimeOut = isTimeOut;
    }
}
