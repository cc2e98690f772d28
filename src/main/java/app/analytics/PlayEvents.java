/*
 * Builds analytics events by name. It adds the normalized account uuid as pd_uid only when the
 * helper enables uid reporting and the uuid is non-empty; sendEvent sends such an event at once.
 */
package app.analytics;

import app.account.AccountManager;
import app.gardero.SdkLocator;
import app.util3.StringUtil;

public class PlayEvents {

    public static void sendEvent(String action) {
        createEvent(action).send();
    }

    /**
     * 统一处理分析事件
     */
    public static EventBuilder createEvent(String action) {
        EventBuilder builder = EventBuilder.create(action);
        if (SdkLocator.getHelper().isUidReportEnabled()) {
            String id = StringUtil.normalize(AccountManager.getInstance().getUuid());
            if (!StringUtil.isEmpty(id)) {
                builder.put("pd_uid", id);
            }
        }
        return builder;
    }
}
