/*
 * Checks that BizManager.execute keeps each call's IIpuMobile for its own action when two calls
 * overlap. A temporary server-data.xml maps the action "Context" to ContextBean.context. The first
 * call parks inside that method until a second call from another thread is blocked behind it, then
 * records what BizManager.getIpuMobile() returns, which must still be the first caller's context.
 */
package com.ai.ipu.mobile.util;

import static org.junit.Assert.assertSame;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BizManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The first call waits inside its action until the second call is queued behind it. */
    public static class ContextBean {
        /**
         * Set by the test only after the first call is inside context; the first call polls it
         * from another thread.
         */
        static Thread second;
        /**
         * Written only by the first call to get here; a null value marks the call as the first.
         */
        static IIpuMobile seen;

        public IData context(IData param) throws InterruptedException {
            if (seen == null) {
                // The second thread counts as queued once it is BLOCKED on a monitor, as a lock
                // held around the first call leaves it.
                while (second == null || second.getState() != Thread.State.BLOCKED) {
                    Thread.sleep(10);
                }
                seen = BizManager.getIpuMobile();
            }
            return param;
        }
    }

    @Test
    public void anActionSeesTheContextItWasCalledWith() throws Exception {
        File base = folder.getRoot();
        Files.write(new File(base, "server-data.xml").toPath(), ("<server-data><action name=\"Context\" class=\""
                + ContextBean.class.getName() + "\" method=\"context\"/></server-data>").getBytes("UTF-8"));
        String basePath = TemplateManager.getBasePath();
        TemplateManager.initBasePath(base.getPath());
        try {
            final IIpuMobile first = context();
            Thread one = new Thread(() -> BizManager.execute(first, "Context", new DataMap()));
            one.start();
            // TIMED_WAITING means the first call has reached the sleep inside context, so its
            // context is in place before the second call starts.
            while (one.getState() != Thread.State.TIMED_WAITING) {
                Thread.sleep(10);
            }
            ContextBean.second = new Thread(() -> BizManager.execute(context(), "Context", new DataMap()));
            ContextBean.second.start();
            one.join();
            ContextBean.second.join();
            assertSame(first, ContextBean.seen);
        } finally {
            // Undoes the temporary configuration so later tests read the base path saved above.
            ServerDataConfig.refresh();
            TemplateManager.initBasePath(basePath);
        }
    }

    /**
     * A proxy whose every method returns null; each call makes a distinct instance, so assertSame
     * can tell the first context from the second.
     */
    private static IIpuMobile context() {
        return (IIpuMobile) Proxy.newProxyInstance(IIpuMobile.class.getClassLoader(),
                new Class<?>[] { IIpuMobile.class }, (proxy, method, args) -> null);
    }
}
