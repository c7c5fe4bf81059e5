/*
 * Turns a lucky-draw system message into a LuckDrawEvent. message[0] picks the type: "ticket"
 * reads amount and date from indices 1 and 2, "haibei" reads index 3. Any other type is posted
 * with only its type set.
 */
package com.im.manager;

import com.cynorio.event.LuckDrawEvent;
import com.im.observer.ObServerCustomerSystemManager;

import de.greenrobot.event.EventBus;

/**
 * 抽奖票信息系统消息处理
 */
@Deprecated
public class LuckyManager extends ObServerCustomerSystemManager {

    @Override
    public void parse(String... message) {
        String type = message[0];
        LuckDrawEvent event = new LuckDrawEvent();
        event.setType(type);
        switch (type) {
            case "ticket":
                event.setTicketmoney(message[1]);
                event.setTicketdate(message[2]);
                break;
            case "haibei":
                event.setHaibei(message[3]);
                break;
        }
        EventBus.getDefault().post(event);
    }
}
