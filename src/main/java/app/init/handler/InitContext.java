/*
 * A mutable holder that every handler in the chain reads for the Android context, the init config
 * and the result callback. It also carries the shared completion flag. The constructor stores the
 * given references directly.
 */
package app.init.handler;

import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.shared.data.model.InitConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 初始化上下文类
 * 存储流程中共享的数据
 */
public class InitContext {

    public Context context;        // 上下文环境
    public InitConfig config;      // 初始化配置
    public InitCallback callback;  // 结果回调
    /**
     * The caller supplies this flag and keeps it, so the caller can see when CompleteHandler sets
     * it to true.
     */
    public AtomicBoolean finished; // 完成状态标记

    /**
     * 构造函数
     */
    public InitContext(Context ctx, InitConfig cfg, AtomicBoolean flag, InitCallback cb) {
        this.context = ctx;
        this.finished = flag;
        this.config = cfg;
        this.callback = cb;
    }
}
