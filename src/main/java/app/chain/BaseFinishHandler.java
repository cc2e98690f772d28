package app.chain;

/**
 * 责任链的一个环节：处理完自己的一步后调用 proceed 交给下一个环节，不调用则链在此结束
 */
public abstract class BaseFinishHandler<T> {

    /**
     * Next handler in the chain
     */
    private BaseFinishHandler<T> next;

    public abstract void handle(T t);

    void setNext(BaseFinishHandler<T> next) {
        this.next = next;
    }

    /**
     * Proceed to next handler in chain; the last handler has none, so nothing more runs
     */
    protected void proceed(T t) {
        if (next != null) {
            next.handle(t);
        }
    }

    /**
     * Links the handlers in the order they are added; build returns the first, or null if none
     */
    public static class CheckChainBuilder<T> {
        private BaseFinishHandler<T> head;
        private BaseFinishHandler<T> tail;

        public CheckChainBuilder<T> add(BaseFinishHandler<T> handler) {
            if (head == null) {
                head = handler;
            } else {
                tail.setNext(handler);
            }
            tail = handler;
            return this;
        }

        public BaseFinishHandler<T> build() {
            return head;
        }
    }
}
