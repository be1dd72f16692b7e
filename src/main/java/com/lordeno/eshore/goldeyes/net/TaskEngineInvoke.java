package com.lordeno.eshore.goldeyes.net;

import android.content.Context;
import android.os.Handler;

/**
 * Static entry points. Each one queues a TaskEngineController on the shared pool, and the result
 * arrives at the handler.
 */
public class TaskEngineInvoke {
	
	/**
	 * 带参数异步请求
	 * @param taskInfo
	 * @param mRequestData
	 * @param clazz
	 * @param handler
	 */
	public static void invoke(int taskInfo,ParRequest mRequestData,Class<?> clazz,Handler handler){

		// The default pool policy throws RejectedExecutionException when the pool and queue are
		// full, or after close.
		PooledExecutorController.getDefaultExecutor().execute(new TaskEngineController(taskInfo,mRequestData,
				clazz,handler));		
	}
	
	/**
	 * 带参数异步请求 taskInfo 当前的子业务标识 taskType 当前业务的分类标识
	 * @param taskInfo
	 * @param taskType
	 * @param mRequestData
	 * @param clazz
	 * @param handler
	 */
	public static void invoke(int taskInfo, int taskType,
			ParRequest mRequestData, Class<?> clazz, Handler handler) {

		// taskType reaches the handler as msg.arg1.
		PooledExecutorController.getDefaultExecutor().execute(
				new TaskEngineController(taskInfo, taskType, mRequestData,
						clazz, handler));
	}

	public static void invoke(Context context,int taskInfo,ParRequest mRequestData,Class<?> clazz,Handler handler){

		PooledExecutorController.getDefaultExecutor().execute(new TaskEngineController(context,taskInfo,mRequestData,
				clazz,handler));		
	}
}
