package com.peldatra.libreria.threadpool;

import java.util.Stack;

/**
 * 
 * This class implements a pool of thread executed one at time. The logic to
 * adjust asynctask as the asynctask finish is inside asynctask.
 * 
 * 
 * 1)When asynctask starts it is removed from the stack 2)If you delete a
 * asynctask from the list, AT THIS MOMENT the job is definitiveli deleted
 * because the asynctask is in the stack
 * 
 */
public class SingleThreadPool extends Stack<SingleThreadPoolAsyncTask> {
	private static final long serialVersionUID = 1L;
	private static SingleThreadPool instance;
	private Stack<SingleThreadPoolAsyncTask> asyncStack;
	private SingleThreadPoolAsyncTask task;
	
	private OnTaskListChangedListener onTaskListChanged = null;
	private OnTaskListChangedHomeListener onTaskListChangedHome = null;

	private boolean executing = false;
	private boolean pausa = false;

	/**
	 * The inherited Stack storage stays unused; waiting tasks are held in asyncStack instead.
	 */
	private SingleThreadPool() {
		asyncStack = new Stack<SingleThreadPoolAsyncTask>();
	}

	public static SingleThreadPool getInstance() {
		if (instance == null)
			instance = new SingleThreadPool();
		return instance;
	}

	/**
	 * notify a start to the pool. normally this is called by asyncTask's
	 * onPreExecute method
	 */
	void notifyStart() {
		// Called from onPreExecute, which AsyncTask runs before execute() returns, so the pool
		// counts as busy at once.
		executing = true;
	}

	/**
	 * notify the end of an asynchronous task. Called by onPostExecute; unless
	 * the pool is paused, this starts the NEXT asyncTask from the stack
	 */
	void notifyEnd() {
		// While paused, waiting tasks stay queued and executing drops to false, so
		// riprendiTrasferimenti can restart the queue.
		if (!asyncStack.isEmpty() && pausa == false) {
			executing = true;
			// Taking index 0 runs waiting tasks in the order they were pushed, despite the Stack
			// type.
			task = asyncStack.remove(0);			
			// task always tracks the last started task, which is the one interrompi cancels.
			task.execute(new Void[0]);
			if (onTaskListChanged != null)
				onTaskListChanged.onTaskRemoved();
			if (onTaskListChangedHome != null)
				onTaskListChangedHome.onTaskRemoved();
		} else {
			executing = false;
		}
	}

	/**
	 * Inserts an element in the stack(in a FIFO mode) and executes it IF is the
	 * only task in the queue(asyncStack is empty) and nothing is executing. In
	 * fact if some other tasks are waiting, onPostExecute will execute the
	 * queued asynctask
	 */
	@Override
	public SingleThreadPoolAsyncTask push(SingleThreadPoolAsyncTask asyncTask) {

		// Only an idle pool with nothing waiting starts the task at once; otherwise it waits for
		// the running task's notifyEnd.
		if (asyncStack.isEmpty() && executing == false) {
			// Pushing onto an idle, empty pool clears any pause.
			pausa = false;//mi assicuro che la pila sia in corretto funzionamento
			task = asyncTask;
			task.execute(new Void[0]);
		} else {
			asyncStack.push(asyncTask);
			if (onTaskListChanged != null)
				onTaskListChanged.onTaskAdded();
			if (onTaskListChangedHome != null)
				onTaskListChangedHome.onTaskAdded();
		}

		return asyncTask;
	}

	/**
	 * Returns the asyncstack
	 * 
	 * @return
	 */
	public Stack<SingleThreadPoolAsyncTask> getAsyncStack() {
		// This is the live queue; changes made through it do not notify the listeners.
		return this.asyncStack;
	}

	/**
	 * Interrompe l'ultima asynctack avviata
	 * @return 
	 */
	public boolean interrompi() {		
		// Returns false if no task has been started yet.
		return (task == null) ? false : task.cancellaTrasferimento();
	}

	/**
	 * Defines a listener for update
	 * 
	 * @param onTaskListChanged
	 */
	public void setOnTaskListChanged(OnTaskListChangedListener onTaskListChanged) {		
		this.onTaskListChanged = onTaskListChanged;
	}
	public void setOnTaskListChangedHome(OnTaskListChangedHomeListener onTaskListChangedHome) {		
		this.onTaskListChangedHome = onTaskListChangedHome;
	}

	/**
	 * Remove an asynctask
	 */
	@Override
	public synchronized boolean remove(Object os) {
		final boolean rimosso = asyncStack.remove(os);
		System.out.println("riuovo: " + rimosso);
		if (onTaskListChanged != null)
			onTaskListChanged.onTaskRemoved();
		if (onTaskListChangedHome != null)
			onTaskListChangedHome.onTaskRemoved();
		return rimosso;
	}
	public void pausaTrasferimenti(){
		pausa = true;
	}
	public void riprendiTrasferimenti(){
		pausa = false;
		// If a task is still running, its onPostExecute resumes the queue instead.
		if(!executing)this.notifyEnd();//se non sta' scaricando riparte
	}
	/**
	 * Drops waiting tasks only; the running task continues.
	 */
	public void svuotaPila(){
		asyncStack.clear();
		if (onTaskListChanged != null)
			onTaskListChanged.onTaskRemoved();
		if (onTaskListChangedHome != null)
			onTaskListChangedHome.onTaskRemoved();
	}

	public boolean getPausa() {
		return pausa;
	}
	/**
	 * Toggles the flag but never restarts an idle queue, unlike riprendiTrasferimenti.
	 */
	public void setPausa(){
		pausa = !pausa;
	}
	public boolean getExecuting(){
		return executing;
	}
}
