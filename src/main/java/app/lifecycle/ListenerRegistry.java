/*
 * Keeps a lazily created set of lifecycle listeners and fans ready and destroy events out to them.
 * Destroy also empties the set, so a later ready call reaches only listeners added after it.
 */
package app.lifecycle;

import java.util.HashSet;
import java.util.Set;

public class ListenerRegistry {
    private Set<LifecycleListener> listeners;

    public void notifyReady() {
        if (this.listeners != null) {
            for (LifecycleListener lifecycle : listeners) {
                lifecycle.onReady();
            }
        }
    }

    public void addListener(LifecycleListener listener) {
        if (listeners == null) {
            // HashSet drops a listener already present, so each is notified once per event, in no
            // fixed order.
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public void notifyDestroy() {
        if (this.listeners != null) {
            for (LifecycleListener lifecycle : listeners) {
                lifecycle.onDestroy();
            }
            this.listeners.clear();
        }
    }

}
