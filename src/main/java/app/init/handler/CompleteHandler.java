/*
 * Final step of the init chain: it sets the shared finished flag, tells the callback about
 * success, then reports the success event.
 */
package app.init.handler;

import app.sdk.init.InitEvents;

/**
 * 处理链的最后一步，标记初始化完成
 */
public class CompleteHandler extends InitHandler {

    @Override
    public void handle(InitContext ctx) {
        ctx.finished.set(true);
        notifySuccess(ctx.callback);
        InitEvents.reportInitSuccess();
    }
}
