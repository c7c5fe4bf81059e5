/*
 * Keeps a list of Android Handlers for each integer event id and posts each of them an empty
 * message whose what field equals the id. register adds a handler once per id, unregister removes
 * it and drops the list when it empties, and doNotify reads the lists. The map is static, so every
 * caller shares it, including through the single lazily created instance.
 */
package com.cynorio.event;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventNotifyCenter {

    private static EventNotifyCenter instance = null;

    private static Map<Integer, List<Handler>> eventHandlers = new HashMap<Integer, List<Handler>>();

    public static EventNotifyCenter getInstance() {
        if (instance == null) {
            instance = new EventNotifyCenter();
        }

        return instance;
    }

    private EventNotifyCenter() {
    }

    public void clear() {
        eventHandlers.clear();
    }

    /**
     * 发送通知消息
     */
    public void doNotify(Integer eventId) {
        if (eventHandlers.size() == 0)
            return;

        List<Handler> handlers = eventHandlers.get(eventId);
        if (handlers == null)
            return;

        for (Handler handler : handlers) {
            handler.sendEmptyMessage(eventId);
        }
    }

    /**
     * 添加监听
     */
    public void register(Integer eventId, Handler obj) {
        if (!eventHandlers.containsKey(eventId)) {
            List<Handler> handlers = new ArrayList<Handler>();
            eventHandlers.put(eventId, handlers);
        }

        List<Handler> handlers = eventHandlers.get(eventId);
        // contains uses Handler equality, so registering the same handler twice for one id still
        // delivers only one message per notify.
        if (!handlers.contains(obj))
            handlers.add(obj);
    }

    /**
     * 移除监听
     */
    public void unregister(Integer eventId, Handler obj) {
        if (!eventHandlers.containsKey(eventId)) {
            return;
        }

        List<Handler> handlers = eventHandlers.get(eventId);
        handlers.remove(obj);
        if (handlers.size() == 0)
            eventHandlers.remove(eventId);
    }
}
