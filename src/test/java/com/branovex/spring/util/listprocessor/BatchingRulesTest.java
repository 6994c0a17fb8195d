package com.branovex.spring.util.listprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import examples.spring.CollectingListProcessor;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Batch boundaries of {@link ItemProcessorAsyncBatchingImpl}: full batches leave at once, the rest waits for the
 * interval or the close of the context.
 */
class BatchingRulesTest {

    @Test
    @SuppressWarnings("unchecked")
    void fullBatchesLeaveAtOnceAndTheRestOnClose() throws Exception {
        final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring-batching-test.xml");
        final CollectingListProcessor<Integer> collector = context.getBean(CollectingListProcessor.class);
        try {
            // the periodic run starts at once; the scheduler's single thread runs it before this no-op
            context.getBean(ThreadPoolTaskScheduler.class).submit(() -> { }).get();
            final SafeItemProcessor<Integer> processor = context.getBean(SafeItemProcessor.class);
            // Seven items in batches of three: two full batches go out at once and item 7 is left
            // over.
            for (int i = 1; i <= 7; i++) {
                processor.process(i);
            }
            assertEquals(List.of(List.of(1, 2, 3), List.of(4, 5, 6)), collector.awaitItems(6, 5000));
            // This pause gives an early send of item 7 time to show, so the total must still be
            // six afterwards.
            Thread.sleep(200);
            assertEquals(6, collector.awaitItems(6, 0).stream().mapToInt(List::size).sum());
        } finally {
            context.close();
        }
        // Closing the context sends the partial batch, so item 7 arrives alone as a third batch.
        assertEquals(List.of(List.of(1, 2, 3), List.of(4, 5, 6), List.of(7)), collector.awaitItems(7, 0));
    }
}
