package com.peldatra.libreria.threadpool;

/**
 * Two argument-free callbacks, one for a task removed, one added.
 */
public interface OnTaskListChangedHomeListener
{
	void onTaskRemoved();

	void onTaskAdded();
}
