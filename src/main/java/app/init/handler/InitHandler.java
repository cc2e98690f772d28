/*
 * The base class for the init chain. Each handler either calls dispatchNext to run the next one,
 * or stops the chain by not calling it. The nested builder links handlers in the order they are
 * appended.
 */
package app.init.handler;

import com.meta.android.mpg.initialize.InitCallback;

/**
 * 处理器抽象基类
 * 定义初始化步骤的执行顺序
 */
public abstract class InitHandler {

    // 链中的下一个处理器引用
    protected InitHandler next;

    /**
     * 初始化成功回调
     */
    protected void notifySuccess(InitCallback callback) {
        // Both notify helpers accept a null callback and do nothing, so a handler can report even
        // when no callback was given.
        if (callback != null) {
            callback.onInitializeSuccess();
        }
    }

    /**
     * 初始化失败回调
     */
    protected void notifyFailure(InitCallback callback, int code, String message) {
        if (callback != null) {
            callback.onInitializeFail(code, message);
        }
    }

    /**
     * 设置下一个处理器
     */
    public void setNext(InitHandler handler) {
        this.next = handler;
    }

    /**
     * 处理初始化流程
     */
    public abstract void handle(InitContext ctx);

    /**
     * 传递给下一个处理器
     */
    protected void dispatchNext(InitContext ctx) {
        // The last handler has no next, so dispatching from it ends the chain quietly.
        if (next != null) {
            next.handle(ctx);
        }
    }

    /**
     * 处理器链构建器
     */
    public static class HandlerChain {

        private InitHandler head;
        private InitHandler tail;

        /**
         * 添加处理器
         */
        public HandlerChain append(InitHandler handler) {
            // The first append sets both head and tail. Each later one links the old tail to the
            // new handler. For example, appending A, B, C gives A→B→C with head A.
            if (head == null) {
                head = handler;
                tail = handler;
            } else {
                tail.setNext(handler);
                tail = handler;
            }
            return this;
        }

        /**
         * 返回链中的第一个处理器
         */
        public InitHandler build() {
            // This returns null if nothing was appended.
            return head;
        }
    }
}
