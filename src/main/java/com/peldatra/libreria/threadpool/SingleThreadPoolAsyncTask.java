/*
 * Base for tasks run one at a time by SingleThreadPool: the start and finish callbacks record
 * times and report to that pool.
 */
package com.peldatra.libreria.threadpool;

import android.os.AsyncTask;

public abstract class SingleThreadPoolAsyncTask extends AsyncTask<Void, Integer, Object> {
	long insertionTime = 0, startTime = 0, stopTime = 0;
	boolean isRunning = false;
	
	@Override
	protected void onPreExecute() {
		isRunning = true;
		startTime = System.currentTimeMillis();
		SingleThreadPool.getInstance().notifyStart();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(final Object result) {
		stopTime = System.currentTimeMillis();
		// notifyEnd starts the next queued task unless the pool is paused, so it runs only after
		// stopTime is set.
		SingleThreadPool.getInstance().notifyEnd();
		super.onPostExecute(result);		
	}
	
	
	public abstract boolean cancellaTrasferimento();
}
