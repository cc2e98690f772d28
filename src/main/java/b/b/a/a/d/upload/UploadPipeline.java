package b.b.a.a.d.upload;

import app.chain.BaseFinishHandler;

/**
 * 上传链路入口，创建责任链并启动处理。
 */
public class UploadPipeline {

    /**
     * Order matters: cover first, then game file, then the finish step, which sends the
     * fileProcessType produced by the game-file step.
     */
    public void start(UploadTask task) {
        BaseFinishHandler.CheckChainBuilder<UploadTask> chain = new BaseFinishHandler.CheckChainBuilder<>();
        chain.add(new CoverImageHandler());
        chain.add(new GameFileUploadHandler());
        chain.add(new UploadFinishHandler());
        chain.build().handle(task);
    }
}
