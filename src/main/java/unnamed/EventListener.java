package unnamed;

/**
 * Receives the accessibility service's state changes (see ServiceStateEvent).
 */
public interface EventListener {

    void onServiceStateChanged(ServiceStateEvent event);
}
