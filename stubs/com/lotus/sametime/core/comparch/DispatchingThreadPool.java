// Stand-in for the Sametime toolkit: a pool of up to maxThreads threads, each ended after idleMillis idle.
package com.lotus.sametime.core.comparch;

import java.util.concurrent.*;

public class DispatchingThreadPool extends ThreadPoolExecutor {

    public DispatchingThreadPool(int maxThreads, int idleMillis) {
	super(maxThreads, maxThreads, idleMillis, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	allowCoreThreadTimeOut(true);
    }
}
