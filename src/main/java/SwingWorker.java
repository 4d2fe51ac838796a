/**
 * Runs construct() on a thread of its own. Subclasses implement construct(), start() starts the
 * thread.
 */
public abstract class SwingWorker {

	/**
	 * Made once in the constructor, so each worker can be started only once; calling start() a
	 * second time throws IllegalThreadStateException.
	 */
	private Thread thread;

	//-----------------------------------------------------------------------

	/**
	 * The work to be done; runs on the worker thread.
	 */
	public abstract Object construct();

	//-----------------------------------------------------------------------

	public SwingWorker() {
		thread = new Thread(new Runnable() {
			public void run() {
				// The value returned by construct() is dropped here, and nothing keeps it.
				construct();
			}
		});
	}

	public void start() {
		// Returns at once, and construct() then runs on the worker thread.
		thread.start();
	}

	/**
	 * Interrupts the worker thread.
	 */
	public void interrupt() {
		thread.interrupt();
	}
}
