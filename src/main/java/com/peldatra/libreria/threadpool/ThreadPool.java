package com.peldatra.libreria.threadpool;

import android.os.Handler;

import com.peldatra.libreria.utilita.MyDebugger;

import java.util.Stack;

/**
 * This is a singleton
 * 
 *
 */
public class ThreadPool extends Stack<ThreadPoolAsyncTask> implements Runnable {
	
	private static final long serialVersionUID = 1L;
	private static final int DELAY = 10;
	private static int MAX_THREADS_ACTIVE = 10;
	private static int MAX_THREADS_WAIT = 50;
	private static ThreadPool instance;
	
	/**
	 * The Handler binds to the Looper of the thread that first loads this class, so run executes
	 * on that thread.
	 */
	private static Handler handler = new Handler();
	private Stack<ThreadPoolAsyncTask> online = new Stack<ThreadPoolAsyncTask>();
	private Stack<ThreadPoolAsyncTask> attesa = new Stack<ThreadPoolAsyncTask>();

	/**
	 * The constructor loops the thread indefinitely
	 */
	private ThreadPool() {		
		// Starts the polling loop; run reposts itself every DELAY ms for the life of the process.
		handler.postDelayed(this, DELAY);
	}

	/**
	 * Return an istance of this class
	 * 
	 * @return
	 */
	public static ThreadPool getInstance() {
		if (instance == null)
			instance = new ThreadPool();
		return instance;
	}

	/**
	 * notify a start to the pool. normally this is called by asyncTask's
	 * onPreExecute method
	 */
	
	void notifyStart(ThreadPoolAsyncTask tpat) {
	}

	/**
	 * notify end of a asyncTask it remove the asyncTask from stack
	 */
	void notifyEnd(ThreadPoolAsyncTask tpat) {
		MyDebugger.print("RIMOSSO DA ONLINE "+online.size()+" "+attesa.size());
		// Frees a slot, which the next run tick can fill from attesa. A task cancelled while
		// waiting leaves attesa too, so it is never started.
		online.remove(tpat);		
		attesa.remove(tpat);
	}

	/**
	 * Executes the task at once if fewer than MAX_THREADS_ACTIVE tasks are
	 * running, otherwise puts it in the waiting stack. If the waiting stack is
	 * full, the oldest waiting task is dropped first.
	 */
	@Override
	public ThreadPoolAsyncTask push(ThreadPoolAsyncTask asyncTask) {
		asyncTask.insertionTime=System.currentTimeMillis();
		if (online.size() < MAX_THREADS_ACTIVE) {
			online.push(asyncTask);
			asyncTask.execute(new Void[0]);
			MyDebugger.print("INSERITO IN ONLINE E ESEGUITO "+online.size()+" "+attesa.size());
		} else if (online.size() >= MAX_THREADS_ACTIVE && attesa.size() < MAX_THREADS_WAIT) {
			MyDebugger.print("INSERITO IN ATTESA "+online.size()+" "+attesa.size());
			attesa.push(asyncTask);
		}else{			
			MyDebugger.print("RIMMOSSO E INSERITO IN ATTESA "+online.size()+" "+attesa.size());
			// When attesa is full, the task that has waited longest is discarded to make room.
			removeOldest();
			attesa.push(asyncTask);
		}
		return asyncTask;
	}
	private void removeOldest(){
		ThreadPoolAsyncTask tpatOld = null;
		long oldest=Long.MAX_VALUE;
		for (int i=0; i< attesa.size();i++) {
			ThreadPoolAsyncTask tpat = attesa.get(i);
			if(tpat.insertionTime<oldest){
				oldest = tpat.insertionTime;
				tpatOld = tpat;
			}
		}
		attesa.remove(tpatOld);
	}
	/**
	 * On equal insertionTime the first match is kept, because the comparison is strict.
	 */
	private ThreadPoolAsyncTask getYoungest(){
		ThreadPoolAsyncTask tpatYoung = null;
		long youngest=0;
		for (int i=0; i< attesa.size();i++) {
			ThreadPoolAsyncTask tpat = attesa.get(i);
			if(tpat.insertionTime>youngest){
				youngest = tpat.insertionTime;
				tpatYoung = tpat;
			}
		}
		return tpatYoung;
	}

	@Override
	public void run() {
		if (attesa.size() > 0) {		
			// The most recently queued task is promoted first, so waiting tasks run newest first.
			final ThreadPoolAsyncTask tpat = getYoungest();
			if(tpat!=null){
				// At most one task is promoted per tick, so at most 100 per second with DELAY at
				// 10 ms.
				if(online.size() < MAX_THREADS_ACTIVE){
					MyDebugger.print("SPOSTATO IN ONLINE E ESEGUITO "+online.size()+" "+attesa.size());
					attesa.remove(tpat);
					online.push(tpat);
					tpat.execute(new Void[0]);
				}
				
			}
		}
		handler.postDelayed(this, DELAY);

	}
}
