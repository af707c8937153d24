package com.app.downloads;

import java.util.Map;

/**
 * Told about history events: 1 added, 2 removed, 4 reloaded.
 */
public interface HistoryListener {
    /**
     * event is one of the values above. watchHistory takes them as a bit mask.
     */
    void downloadHistoryDidChange(long event, Map<String, ?> data);
}
