/*
 * Measures how long pages stay open. startPage records the current time for a page name in a
 * shared map, and endPage reports the elapsed milliseconds as a page_time event. A holder class
 * supplies the single instance.
 */
package app.analytics;

import app.util3.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统计页面打点
 */
public final class PageTimer {

    /**
     * A concurrent map lets several threads read and write it. A repeated startPage for the same
     * name overwrites the earlier time.
     */
    private final Map<String, Long> pageStartTimes = new ConcurrentHashMap<>();

    private PageTimer() {}

    public static PageTimer getInstance() {
        return SingletonHolder.INSTANCE;
    }
    /**
     * 计算指定页面的停留时长并上报，只有记录了页面开始时间才执行
     *
     * @param pageName 页面标识
     */
    public void endPage(String pageName) {
        if (pageName == null) {
            Logger.log("pageName is null");
            return;
        }
        if (pageStartTimes.containsKey(pageName)) {
            Long startTime;
            synchronized (pageStartTimes) {
                startTime = pageStartTimes.get(pageName);
            }
            if (startTime == null) {
                return;
            }
            // The entry stays in the map, so a second endPage without a new startPage measures
            // from the same start again. For example, a start of 1000 and a current time of 4500
            // give 3500.
            long usedTime = System.currentTimeMillis() - startTime;
            EventBuilder builder = PlayEvents.createEvent("event_intermodal_sdk_page_time");
            builder.put("page_name", pageName);
            builder.put("page_time", usedTime);
            builder.send();
        }
    }

    /**
     * 向 PageTimer 添加指定页面，记录页面开始时间
     *
     * @param pageName 页面标识
     */
    public void startPage(String pageName) {
        synchronized (pageStartTimes){
            if (pageName == null) {
                Logger.log("pageName is null");
                return;
            }
            pageStartTimes.put(pageName, System.currentTimeMillis());
        }
    }

    private static class SingletonHolder {
        private static final PageTimer INSTANCE = new PageTimer();
    }
}
