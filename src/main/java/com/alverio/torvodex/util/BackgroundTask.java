package com.alverio.torvodex.util;

/**
 * 后台任务: a job handed to ThreadPools.executor; callers override run().
 */
public abstract class BackgroundTask implements Runnable {

	/** Does nothing; subclasses end their run() with super.run(). */
	@Override
	public void run() {
	}
}
