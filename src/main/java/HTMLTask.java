// SKELETON: to be replaced
public class HTMLTask {
	public HTMLTask(TeachTool mainFrame, boolean forSCORM) {}
	public int getLengthOfTask() { return 0; }
	public int getCurrent() { return 0; }
	public String getMessage() { return ""; }
	public boolean isDone() { return true; }
	public void stop() {}
	public void go() {}
	public boolean incCurrent(String message) { return true; }
}
