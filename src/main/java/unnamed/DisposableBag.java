package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscriptions an activity holds. dispose() ends every one of them (MainActivity ends its
 * ServiceStateEvent subscription in onDestroy).
 */
public class DisposableBag {

    private final List<Runnable> disposables = new ArrayList<>();

    public void add(Runnable disposable) {
        disposables.add(disposable);
    }

    public void dispose() {
        for (Runnable disposable : disposables) {
            disposable.run();
        }
        disposables.clear();
    }
}
