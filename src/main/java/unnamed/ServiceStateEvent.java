package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Posted by the accessibility service when it connects and when it is destroyed. Listeners
 * subscribe here; the returned Runnable ends the subscription.
 */
public class ServiceStateEvent {

    private static final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public static Runnable subscribe(EventListener listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    public static void post() {
        ServiceStateEvent event = new ServiceStateEvent();
        for (EventListener listener : listeners) {
            listener.onServiceStateChanged(event);
        }
    }
}
