/*
 * The bus calls onEvent on the main thread for each matching event.
 */
package app.event;

/**
 * Function：事件总线监听者。
 */
public interface EventListener {

    void onEvent(Event event);
}
