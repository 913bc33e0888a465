/*
 * Base for tasks managed by ThreadPool: the start, finish and cancel callbacks record times and
 * report to the pool, which frees the task's slot on finish or cancel.
 */
package com.peldatra.libreria.threadpool;

import android.os.AsyncTask;

public abstract class ThreadPoolAsyncTask extends AsyncTask<Void, Integer, Object> {
	/**
	 * insertionTime is set by ThreadPool.push and decides which waiting task is dropped when the
	 * waiting stack is full (the oldest) and which is started next (the youngest).
	 */
	long insertionTime,startTime,stopTime = 0;
	boolean isRunning = false;
	@Override
	protected void onPreExecute() {
		isRunning = true;
		startTime = System.currentTimeMillis();
		ThreadPool.getInstance().notifyStart(this);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(final Object result) {		
		stopTime = System.currentTimeMillis();
		ThreadPool.getInstance().notifyEnd(this);
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled(final Object result) {
		stopTime = System.currentTimeMillis();
		// A cancelled task gets onCancelled instead of onPostExecute, and frees its place the same way.
		ThreadPool.getInstance().notifyEnd(this);
		super.onCancelled(result);
	}
}
