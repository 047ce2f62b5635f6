package sengine;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks in three steps: prepareSync on the caller's thread, processAsync on a worker thread
 * (or on the caller's thread when not async), then completeSync on the GL thread, once per frame,
 * until it returns true.
 */
public class Processor {
	static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "Processor");
			t.setDaemon(true);
			return t;
		}
	});
	/** Tasks whose processAsync has ended; filled by any thread. */
	static final ArrayList<Task> ready = new ArrayList<Task>();
	/** Tasks waiting for completeSync; GL thread only. */
	static final ArrayList<Task> syncing = new ArrayList<Task>();

	public static abstract class Task {
		static final String TAG = "Processor.Task";

		protected boolean async = false;
		/** An exception thrown by processAsync while this is true ends the task without completeSync. */
		protected boolean ignoreException = false;

		boolean processed = false;
		boolean failed = false;
		Throwable error = null;
		volatile boolean complete = false;

		protected void prepareSync() {
		}

		protected void processAsync() {
		}

		/**
		 * Called on the GL thread until it returns true.
		 */
		protected abstract boolean completeSync();

		public void start() {
			prepareSync();
			if (async) {
				worker.execute(new Runnable() {
					@Override
					public void run() {
						processTask();
					}
				});
			} else
				processTask();
		}

		void processTask() {
			try {
				processAsync();
			} catch (Throwable e) {
				if (ignoreException)
					Sys.error(TAG, "Task failed: " + this, e);
				else
					error = e;
				failed = true;
			}
			synchronized (this) {
				processed = true;
				notifyAll();
			}
			synchronized (ready) {
				ready.add(this);
			}
		}

		boolean completeStep() {
			if (!complete) {
				if (error != null)
					throw new RuntimeException("Task failed: " + this, error);
				if (failed || completeSync())
					complete = true;
			}
			return complete;
		}

		public boolean isComplete() {
			return complete;
		}

		/**
		 * Blocks until processAsync has ended, then runs completeSync until done. GL thread only.
		 */
		public void finish() {
			synchronized (this) {
				while (!processed) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
			while (!completeStep())
				;
		}
	}

	/**
	 * Runs one completeSync step of every processed task. Called by Sys every frame.
	 */
	static void completeTasks() {
		synchronized (ready) {
			syncing.addAll(ready);
			ready.clear();
		}
		for (int i = 0; i < syncing.size();) {
			if (syncing.get(i).completeStep())
				syncing.remove(i);
			else
				i++;
		}
	}
}
