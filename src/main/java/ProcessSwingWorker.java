public class ProcessSwingWorker extends SwingWorker{
	
	TeachTool mainFrame;
	
	Process pr;
	int stopProcess;
	
	public ProcessSwingWorker(final TeachTool mainFrame, final Process pr) {
		this.mainFrame = mainFrame;
		this.pr = pr;
		stopProcess = 0;
	}

	public void reset(){
		stopProcess = 0;
	}

	//Compute the value to be returned by the get method.
	public Object construct() {
		stopProcess = 0;
		//wait to see if application will stop itself
		try {
			// Waits up to 300 one-second steps, then kills the process; reset restarts the count.
			while(stopProcess < 300){
				Thread.sleep(1000);
				stopProcess++;
			}
		} catch (InterruptedException e1) {
		}
		pr.destroy();	
		return null;
	}
}
