package com.brareno.base.task;

import java.util.concurrent.Executor;

/**
 * The background threads of the SDK's work tasks: PPTask's pool.
 */
public final class PPWorkThread {

    private PPWorkThread() {
    }

    public static Executor getExecutor() {
        return PPTask.PP_THREAD_POOL_EXECUTOR;
    }
}
