package examples.spring;

import com.branovex.spring.util.listprocessor.ListProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * The example's delegate {@link ListProcessor}: keeps every batch it receives, in order.
 */
public class CollectingListProcessor<T> implements ListProcessor<T> {
    private final List<List<T>> batches = new ArrayList<>();

    @Override
    public synchronized void process(final List<T> items) {
        batches.add(new ArrayList<>(items));
        notifyAll();
    }

    /**
     * Waits until the batches hold {@code itemCount} items in all, or the timeout has passed.
     *
     * @return the batches received so far
     */
    public synchronized List<List<T>> awaitItems(final int itemCount, final long timeoutMillis) throws InterruptedException {
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (batches.stream().mapToInt(List::size).sum() < itemCount && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(batches);
    }
}
