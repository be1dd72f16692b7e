package com.lordeno.eshore.goldeyes.net;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One process-wide pool that runs all network tasks.
 */
public class PooledExecutorController extends ThreadPoolExecutor{
	
	private static PooledExecutorController executor=null;

    /**
     * allow max number threads default is 20
     */
    private static int maximumPoolSize = 20; 
    
    /**
     * block queue size default is 20
     */
    private static int maxQueueSize = 20;
    
	private PooledExecutorController(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}
	
	public static ThreadPoolExecutor getDefaultExecutor() {
		if (executor != null){
			return executor;
		} else {

			// Example: 4 cores give 5 core threads.
			int defaultCorePoolSize = Runtime.getRuntime().availableProcessors() + 1;
			// Threads beyond the core count start only once these 20 slots are full. With 20
			// threads and 20 queued tasks, the 41st concurrent task is rejected.
			BlockingQueue<Runnable> blockQueue = new ArrayBlockingQueue<Runnable>( maxQueueSize);
			
			// Idle threads above the core count exit after 60 s.
			executor = new PooledExecutorController(defaultCorePoolSize, maximumPoolSize, 60,
	                TimeUnit.SECONDS, blockQueue);
			return executor;		
		}

    }
	
	/**
	 * Queued tasks still run. The field is cleared, so a later getDefaultExecutor call builds a
	 * new pool.
	 */
	public static void close() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}
}
