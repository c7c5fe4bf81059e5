/*
 * Runs tasks in two stages: submit hands each Runnable to a cached thread pool, whose thread
 * passes it on to an executor built by Universal Image Loader's DefaultConfigurationFactory. Both
 * executors are created together, and submit rebuilds both when the second one reports it has been
 * shut down, so the object stays usable after shutDown.
 */
package com.cynorio.util;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorUtils {
	private Executor mTaskExecutor;
	private ExecutorService mTaskDistributor;

	public ExecutorUtils() {
		this.createTaskExecutor();
	}

	public void shutDown() {
		if (mTaskDistributor != null) {
			mTaskDistributor.shutdown();
		}
		if (mTaskExecutor != null) {
			((ExecutorService) mTaskExecutor).shutdown();
		}
	}

	private void createTaskExecutor() {
		mTaskDistributor = Executors.newCachedThreadPool();
		mTaskExecutor = DefaultConfigurationFactory.createExecutor(3, 3,
				ImageLoaderConfiguration.Builder.DEFAULT_TASK_PROCESSING_TYPE);
	}

	private void initExecutorsIfNeed() {
		// Only mTaskExecutor's shutdown state is checked.
		if (((ExecutorService) mTaskExecutor).isShutdown()) {
			createTaskExecutor();
		}
	}

	public void submit(final Runnable task) {
		initExecutorsIfNeed();
		mTaskDistributor.execute(new Runnable() {
			@Override
			public void run() {
				mTaskExecutor.execute(task);
			}
		});
	}
}
