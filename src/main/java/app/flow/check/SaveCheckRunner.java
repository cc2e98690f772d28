/*
 * Builds a new chain on each call, with the membership check before the upload-permission check,
 * and starts it with the given context.
 */
package app.flow.check;

import app.chain.BaseFinishHandler;

public class SaveCheckRunner {


    public void runChecks(CheckContext checkContext) {
        BaseFinishHandler.CheckChainBuilder<CheckContext> checkChainBuilder
                = new BaseFinishHandler.CheckChainBuilder<>();

        //会员校验
        checkChainBuilder.add(new MembershipCheck());
        //云存校验
        checkChainBuilder.add(new CloudUploadCheck());

        checkChainBuilder.build().handle(checkContext);
    }
}
