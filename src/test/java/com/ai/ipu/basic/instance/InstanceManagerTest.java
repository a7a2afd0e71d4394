/*
 * Checks two rules of InstanceManager.createBean: beans built from different arguments stay apart,
 * and two threads asking for one class at the same moment get one shared instance.
 */
package com.ai.ipu.basic.instance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class InstanceManagerTest {

    static class Named {
        private final String name;

        Named(String name) {
            this.name = name;
        }
    }

    static class Slow {
        Slow() throws InterruptedException {
            // The 300 ms sleep keeps the first construction running while the second request
            // arrives.
            Thread.sleep(300);
        }
    }

    @Test
    public void argumentsWithEqualHashCodesGetTheirOwnBeans() throws Exception {
        // "Aa" and "BB" have the same hash code
        Named aa = InstanceManager.createBean(Named.class, new Object[] {"Aa"}, new Class<?>[] {String.class});
        Named bb = InstanceManager.createBean(Named.class, new Object[] {"BB"}, new Class<?>[] {String.class});
        assertEquals("Aa", aa.name);
        assertEquals("BB", bb.name);
    }

    @Test
    public void twoThreadsAskingForOneBeanAtOnceShareIt() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        Future<Slow> first = pool.submit(() -> InstanceManager.createBean(Slow.class));
        Future<Slow> second = pool.submit(() -> InstanceManager.createBean(Slow.class));
        // assertSame needs the very same object, so the second call must wait for the first
        // construction instead of making its own.
        assertSame(first.get(), second.get());
        pool.shutdown();
    }
}
