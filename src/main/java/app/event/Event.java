/*
 * An immutable event carried on the event bus: a numeric code chosen by the sender, plus optional
 * data that may be null.
 */
package app.event;

/**
 * Function：事件总线上传递的事件，code 为事件编号（如 1001、4001），data 为可选的附带数据。
 */
public class Event {

    private final int code;

    private final Object data;

    public Event(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
