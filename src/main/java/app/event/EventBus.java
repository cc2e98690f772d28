/*
 * Delivers events to listeners on the main thread. post wraps the code and data in an Event. On
 * the main thread it dispatches at once; otherwise it queues the dispatch on a main-looper
 * Handler, so a post from a worker returns before any listener runs. Registration lists are
 * guarded by the instance lock, while listeners run outside it.
 */
package app.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function：进程内事件总线。监听者可以监听全部事件，或只监听某个事件编号；
 * 事件在主线程分发，从其他线程发送的事件转到主线程。
 */
public class EventBus {

    /**
     * Listeners that receive every event, in registration order; a listener already present is not
     * added again.
     */
    private final List<EventListener> listeners = new ArrayList<>();

    /**
     * Listener lists by code; a list stays in the map even after its last listener is removed.
     */
    private final Map<Integer, List<EventListener>> codeListeners = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
    }

    private static class InstanceHolder {
        private static final EventBus INSTANCE = new EventBus();
    }

    public static EventBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 监听全部事件
     */
    public synchronized void register(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isRegistered(EventListener listener) {
        return listeners.contains(listener);
    }

    /**
     * 只监听编号为 code 的事件
     */
    public synchronized void register(int code, EventListener listener) {
        if (listener == null) {
            return;
        }
        List<EventListener> list = codeListeners.get(code);
        if (list == null) {
            list = new ArrayList<>();
            codeListeners.put(code, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(int code, EventListener listener) {
        List<EventListener> list = codeListeners.get(code);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void post(int code) {
        post(code, null);
    }

    public void post(int code, Object data) {
        final Event event = new Event(code, data);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
        }
    }

    private void dispatch(Event event) {
        // A copy, so listeners may unregister themselves while being called.
        List<EventListener> targets;
        synchronized (this) {
            // All-event listeners run before listeners of this code. A listener registered both
            // ways is called twice.
            targets = new ArrayList<>(listeners);
            List<EventListener> list = codeListeners.get(event.getCode());
            if (list != null) {
                targets.addAll(list);
            }
        }
        // Calls happen outside the lock, so a listener may register, unregister or post from
        // onEvent.
        for (EventListener listener : targets) {
            listener.onEvent(event);
        }
    }
}
