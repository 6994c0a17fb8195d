/*
 * Times nested tasks and builds an indented text log of their start and stop events. Each start
 * pushes an item holding its start time. Each stop pops the innermost item, logs its elapsed time
 * and adds that time to the parent's childTime, so the log can also show time not spent in
 * children. toString gives the log only once every started task has stopped. After
 * disableForThisThread, start and stop do nothing and return 0.
 */
package com.branovex.spring.util.stopwatch;

import com.branovex.drmtoday.util.DateUtils;

import java.util.Stack;

public class HierarchicalStopWatch {
    private static class HierarchicalStopWatchItem {

        public final String task;
        public final long start;

        public long childTime;

        {
            // This initializer runs when start pushes the item, so the start time is the moment
            // start was called.
            start = System.currentTimeMillis();
            childTime = 0;
        }

        public HierarchicalStopWatchItem(String task) {
            this.task = task;
        }
    }

    private final Stack<HierarchicalStopWatchItem> startTimes = new Stack<>();
    private boolean active = true;

    private final StringBuilder outputBuilder = new StringBuilder("\nHierarchicalStopWatch: ");

    public void start(String task) {
        if (!active  ) {
            return;
        }

        outputBuilder.append('\n');
        // Indents two spaces per task still open: a task started inside two open tasks gets four
        // spaces.
        printTabs(startTimes.size());
        outputBuilder.append("start: ");
        outputBuilder.append(task);
        startTimes.push(new HierarchicalStopWatchItem(task));
    }

    public long stop() {
        if (!active  ) {
            return 0;
        }

        // A stop with nothing open adds an error line to the log, returns 0 and leaves the stack
        // alone.
        if (startTimes.size() == 0) {
            outputBuilder.append("\nError: too many stops!");
            return 0;
        }

        final HierarchicalStopWatchItem poppedTime = startTimes.pop();

        outputBuilder.append('\n');
        printTabs(startTimes.size());
        outputBuilder.append("stop: ");
        outputBuilder.append(poppedTime.task);
        outputBuilder.append(" took: ");
        final long diff = System.currentTimeMillis() - poppedTime.start;
        outputBuilder.append(DateUtils.printTimeDiffMillis(diff));

        // Only tasks that had stopped children get this part. For example, a 500 ms task whose
        // children took 300 ms in total shows a childdiff of 200 ms.
        if (poppedTime.childTime > 0) {
            outputBuilder.append(" childdiff: ").append(DateUtils.printTimeDiffMillis(diff - poppedTime.childTime));
        }

        // Charges this task's time to the task that encloses it, which feeds the childdiff shown
        // when that parent stops.
        if (startTimes.size() > 0) {
            final HierarchicalStopWatchItem prevTime = startTimes.peek();
            prevTime.childTime += diff;
        }

        return diff;
    }

    private void printTabs(int tabs) {
        for (int i = 0; i < tabs; i++) {
            outputBuilder.append("  ");
        }
    }

    public void disableForThisThread() {
        this.active = false;
    }

    @Override
    public String toString() {
        if(!active) {
            return "timing disabled for this thread";
        }
        // Any start still lacking its stop hides the log.
        if(startTimes.size() > 0) {
            return "Timing not yet finished";
        }
        return outputBuilder.toString();
    }
}
