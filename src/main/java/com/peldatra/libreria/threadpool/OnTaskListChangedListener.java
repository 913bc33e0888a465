package com.peldatra.libreria.threadpool;

/**
 * Two argument-free callbacks: one for a removed task, one for an added one.
 */
public interface OnTaskListChangedListener
{
	void onTaskRemoved();

	void onTaskAdded();
}
