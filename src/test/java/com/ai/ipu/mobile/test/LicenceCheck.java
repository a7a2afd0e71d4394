package com.ai.ipu.mobile.test;

import java.security.Permission;
import java.util.concurrent.Callable;

/**
 * NetMobileActivity.verify() samples about one start in 19 and ends the process when the licence does
 * not pass. A test that starts such a screen runs it through here: the exit becomes a SecurityException
 * (the check did its job) and the screen is started again.
 */
public final class LicenceCheck {

    /**
     * Counts across every test in the JVM and is never reset.
     */
    private static int exits;

    private LicenceCheck() {
    }

    public static <T> T start(Callable<T> screen) throws Exception {
        // Installs the guard once per JVM; the lock stops two callers from each installing one.
        synchronized (LicenceCheck.class) {
            if (!(System.getSecurityManager() instanceof NoExit)) {
                System.setSecurityManager(new NoExit());
            }
        }
        // Each try builds a fresh screen, until one start is not sampled for the check.
        while (true) {
            try {
                return screen.call();
            } catch (RuntimeException e) {
                // Any other failure propagates unchanged.
                if (!causedByExit(e)) {
                    throw e;
                }
                exits++;
            }
        }
    }

    /** How many sampled starts ended in the licence check's exit. */
    public static int exits() {
        return exits;
    }

    private static boolean causedByExit(Throwable e) {
        // The refusal can arrive wrapped by the activity builder, so the whole cause chain is
        // searched.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ExitRefused) {
                return true;
            }
        }
        return false;
    }

    private static final class ExitRefused extends SecurityException {
        ExitRefused(int status) {
            super("System.exit(" + status + ")");
        }
    }

    private static final class NoExit extends SecurityManager {
        /**
         * Every permission except exit is allowed, so installing this manager changes nothing
         * else.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Only an exit called from NetMobileActivity is refused. Exits from anywhere else,
            // such as the test runner, go ahead.
            for (StackTraceElement element : new Throwable().getStackTrace()) {
                if (element.getClassName().equals("com.ai.ipu.mobile.frame.activity.NetMobileActivity")) {
                    throw new ExitRefused(status);
                }
            }
        }
    }
}
