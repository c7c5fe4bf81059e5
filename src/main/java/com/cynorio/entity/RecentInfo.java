/*
 * Tracks one recent entry: its id, last content text, date string and an unread counter. The
 * counter starts at zero and changes through increment and decrement calls, or is set directly.
 */
package com.cynorio.entity;

public class RecentInfo {
    protected String recentId;
    private String lastContent;
    private String date;
    private int unReadCount = 0;
    
    public RecentInfo() {
    }
    
    public String getRecentId() {
        return recentId;
    }
    public void setRecentId(String recentId) {
        this.recentId = recentId;
    }
    public String getLastContent() {
        return lastContent;
    }
    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }
    public int getUnReadCount() {
        return unReadCount;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    /**
     * Reads the same field as getUnReadCount; both spellings return one counter.
     */
    public int getUnreadCount() {
        return unReadCount;
    }
    public void setUnReadCount(int unreadCount) {
        this.unReadCount = unreadCount;
    }
    /**
     * No lower bound is applied, so repeated calls can take the count below zero; the new value is
     * returned.
     */
    public int decUnreadCount() {
    	unReadCount--;
    	return unReadCount;
    }
    public int incUnreadCount() {
    	unReadCount++;
        return unReadCount;
    }
    /**
     * Caps the display text at 99. A count of 100 gives "99+", while 99 or anything lower gives
     * the plain number, such as "7" or "-1".
     */
    public String getUnreadCountString() {
        return 99 < unReadCount ? "99+" : ( "" + unReadCount );
    }
}
