/*
 * Runs map-reduce jobs on a two-thread pool. map yields 1 to 5, each value becomes a task built
 * from this test object, a method name and the value, and reduce keeps the result list. square
 * makes task 1 finish after task 5, so the first test checks that results follow task order, not
 * completion order. The second test uses a method name that does not exist. It expects an
 * ExecutionException with no reduce, and then a full job on the same pool.
 */
package com.baidu.bjf.scheduling.forkjoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MapReduceTaskPoolTest {

    /**
     * Opened by square(5); square(1) waits on it for up to 5 s.
     */
    private final CountDownLatch lastDone = new CountDownLatch(1);

    /** The first task finishes only after the last one. */
    public Integer square(Integer value) throws InterruptedException {
        if (value == 1) {
            lastDone.await(5, TimeUnit.SECONDS);
        }
        if (value == 5) {
            lastDone.countDown();
        }
        return value * value;
    }

    private class Squares implements MapReduce<Integer> {
        private final String method;
        private List<Integer> reduced;

        Squares(String method) {
            this.method = method;
        }

        public Set<Integer> map() {
            return new LinkedHashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5));
        }

        public Set<Callable<Integer>> buildTasks(Set<Integer> mapList) {
            Set<Callable<Integer>> tasks = new LinkedHashSet<Callable<Integer>>();
            for (Integer value : mapList) {
                // LinkedHashSet keeps tasks in the order of the mapped values.
                tasks.add(Task.<Integer>forTask(MapReduceTaskPoolTest.this, method, new Object[] {value}));
            }
            return tasks;
        }

        public void reduce(List<Integer> totalList) {
            reduced = totalList;
        }
    }

    @Test
    public void reducesResultsInTaskOrder() throws Exception {
        Squares squares = new Squares("square");
        // With two workers, task 1 can block one of them while the other tasks run and task 5
        // opens the latch.
        new MapReduceTaskPool(2).execute(squares);
        // Results are 1, 4, 9, 16, 25 in task order, though task 1 finished last.
        assertEquals(Arrays.asList(1, 4, 9, 16, 25), squares.reduced);
    }

    @Test
    public void failedTaskSkipsReduceAndFreesPool() throws Exception {
        MapReduceTaskPool pool = new MapReduceTaskPool(2);
        Squares broken = new Squares("noSuchMethod");
        try {
            pool.execute(broken);
            fail();
        } catch (ExecutionException e) {
            // A failed task means reduce is never called.
            assertNull(broken.reduced);
        }
        // Opened beforehand so task 1 of the next job does not wait for task 5.
        lastDone.countDown();
        Squares squares = new Squares("square");
        pool.execute(squares);
        // All five results arrive, so the failed job left the pool usable.
        assertEquals(5, squares.reduced.size());
    }
}
