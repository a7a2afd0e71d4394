/*
 * Each thread registers in IpuThreadManager under its name when constructed and unregisters when
 * run ends, normally or not. execute holds the work, and error receives any Exception it throws,
 * logging it by default.
 */
package com.ai.ipu.basic.thread;

import android.util.Log;

/**
 * 具名线程，登记在IpuThreadManager中，运行异常交给error处理
 */
public abstract class IpuThread extends Thread {

    public IpuThread(String name) {
        super(name);
        IpuThreadManager.getInstance().putThread(name, this);
    }

    protected abstract void execute() throws Exception;

    protected void error(Exception e) {
        Log.e(getName(), String.valueOf(e.getMessage()), e);
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            error(e);
        } finally {
            IpuThreadManager.getInstance().removeThread(getName(), this);
        }
    }
}
