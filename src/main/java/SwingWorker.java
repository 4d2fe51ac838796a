import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own; finished() follows on the event dispatch thread.
 * Subclasses implement construct(), start() starts the thread, get() waits for its value.
 */
public abstract class SwingWorker {

	private Object value;
	private Thread thread;

	//-----------------------------------------------------------------------

	/**
	 * Computes the value to be returned by get(); runs on the worker thread.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread after construct() has returned.
	 */
	public void finished() {
	}

	//-----------------------------------------------------------------------

	public SwingWorker() {
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					setValue(construct());
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		});
	}

	public void start() {
		thread.start();
	}

	/**
	 * Interrupts the worker thread.
	 */
	public void interrupt() {
		thread.interrupt();
	}

	/**
	 * Waits for construct() to finish and returns its value, or null when the waiting thread is
	 * interrupted.
	 */
	public Object get() {
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		return getValue();
	}

	private synchronized Object getValue() {
		return value;
	}

	private synchronized void setValue(Object x) {
		value = x;
	}
}
