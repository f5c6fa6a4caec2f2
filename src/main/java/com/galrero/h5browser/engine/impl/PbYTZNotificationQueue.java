/*
 * Hands out system notification ids from a fixed-size cycle and remembers which key each id was
 * issued for, so a key can later be turned back into an id to cancel. One shared instance is
 * created lazily with double-checked locking.
 */
package com.galrero.h5browser.engine.impl;

import com.galrero.h5browser.engine.impl.confmanager.PbH5Const;

import java.util.LinkedHashMap;
import java.util.Map;

public class PbYTZNotificationQueue {
    private static volatile PbYTZNotificationQueue instance;
    private int nextId = 0;
    private final int limit = PbH5Const.PB_MAX_NOTIFICATION_LIMIT;
    private final LinkedHashMap<Integer, String> notificationsById = new LinkedHashMap<>(limit);

    private PbYTZNotificationQueue() {

    }

    public static PbYTZNotificationQueue getInstance() {
        if (instance == null) {
            synchronized (PbYTZNotificationQueue.class) {
                if (instance == null) {
                    instance = new PbYTZNotificationQueue();
                }
            }
        }
        return instance;
    }

    /**
     * Ids run from 0 to limit-1, then wrap to 0, so with a limit of 3 they go 0, 1, 2, 0. A reused
     * id overwrites its old key, so the map stays within limit entries.
     */
    public int putAndGenerateNotificationId(String apiKey) {
        if (nextId >= limit) {
            nextId = 0;
        }
        int notificationId = nextId;
        nextId++;
        notificationsById.put(notificationId, apiKey);
        return notificationId;
    }

    /**
     * Compares keys ignoring case and returns the id that was first inserted, or -1 when none
     * matches.
     */
    public int getNotificationId(String apiKey) {
        for (Map.Entry<Integer, String> entry : notificationsById.entrySet()) {
            if (apiKey.equalsIgnoreCase(entry.getValue())) {
                return entry.getKey();
            }
        }
        return -1;
    }
}
