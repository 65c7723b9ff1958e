package com.zoho.security.zseclogger;

/**
 * to calculate and keep the time duration
 *
 */
public class ExecutionTimer 
{
	private long startTime;
	/**
	 * Stays -1 until stop() runs, so isStopped() reports false for a timer that was only started.
	 */
	private long stopTime=-1;
	private long executionTime;

	/**
	 * To track the execution time for particular block of code
	 * @return {@link ExecutionTimer}
	 */
	public ExecutionTimer start()
	{
		startTime = System.nanoTime();
		return this;
	}
	/**
	 * To stop the execution timer
	 */
	public void stop()
	{
		stopTime = System.nanoTime();
		// Duration in nanoseconds. Calling stop() again re-measures from the same start.
		executionTime = stopTime - startTime;
	}
	
	/**
	 * to check whether the execution of a particular block ends or not
	 * @return whether the execution is stopped
	 */
	public boolean isStopped()
	{
		return stopTime != -1;
	}
	/**
	 * @return return execution time 
	 */
	public long getExecutionTime()
	{
		return executionTime;
	}
}
