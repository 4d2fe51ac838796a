import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The HTML and SCORM export as a background job. go() runs MPLatexHTMLWriter on a worker thread;
 * FileButtonPanel's TimerListener polls getCurrent(), getMessage() and isDone() and calls stop().
 */
public class HTMLTask {

	TeachTool mainFrame;

	boolean forSCORM;

	private int lengthOfTask;

	private volatile int current = 0;

	private volatile String message;

	private volatile boolean done = false;

	private volatile boolean stopped = false;

	//-----------------------------------------------------------------------

	/**
	 * Counts the files the writer announces with incCurrent: one for each worksheet, chapter,
	 * page (but the first under a chapterMulti), infopage and subpage, as getMainPathNodes counts
	 * them, then index.htm, Navigati.htm, config.txt, uebersic.htm and node0.htm, or for SCORM
	 * config.txt, uebersic.htm, imsmanifest.xml and node0.htm.
	 */
	public HTMLTask(TeachTool mainFrame, boolean forSCORM) {
		this.mainFrame = mainFrame;
		this.forSCORM = forSCORM;
		lengthOfTask = forSCORM ? 4 : 5;
		String lastCommand = "";
		DefaultMutableTreeNode node = mainFrame.docStruct.tree.rootNode;
		while ((node = node.getNextNode()) != null) {
			String command = ((MPElement)node.getUserObject()).type;
			if (!Arrays.asList("worksheet", "chapterSingle", "chapterMulti", "page", "infopage", "subpage").contains(command)) continue;
			if (!command.equals("page") || !lastCommand.equals("chapterMulti")) lengthOfTask++;
			lastCommand = command;
		}
	}

	public int getLengthOfTask() {
		return lengthOfTask;
	}

	public int getCurrent() {
		return current;
	}

	public String getMessage() {
		return message;
	}

	public boolean isDone() {
		return done;
	}

	/**
	 * Makes the next incCurrent return false, which stops the writer.
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * Called by the writer once per file.
	 */
	public boolean incCurrent(String message) {
		current++;
		this.message = message;
		return !stopped;
	}

	//-----------------------------------------------------------------------

	/**
	 * Starts the export on a worker thread and returns at once. The pages load the module
	 * template (CSS, Navi, Images) from the module directory, so its folders in Latex2mp/ of the
	 * working directory are copied there first. For SCORM, pages/ is kept in pages_SCORM_copy and the
	 * SCORM/ files are added before writing, and the module is packed into <module>_SCORM.zip
	 * afterwards, because TimerListener then restores pages/ and removes the SCORM files.
	 */
	public void go() {
		new SwingWorker() {
			public Object construct() {
				String dir = mainFrame.moduleDir.substring(0, mainFrame.moduleDir.length() - 1);
				String workDir = System.getProperty("user.dir") + File.separator;
				try {
					// The template folders are those that Zip Module leaves out as not
					// characteristic of a module.
					for (String folder : new String[] {"CSS", "Eqn", "Images", "Navi", "Plotter"})
						FileUtils.copyDir(workDir + "Latex2mp" + File.separator + folder, dir + File.separator + folder);
					if (forSCORM) {
						// An empty copy lets TimerListener leave no SCORM pages behind in a
						// module that had no pages before.
						new File(dir, "pages_SCORM_copy").mkdirs();
						FileUtils.copyDir(dir + File.separator + "pages", dir + File.separator + "pages_SCORM_copy");
						FileUtils.copyDir(workDir + "SCORM", dir);
					}
					if (new MPLatexHTMLWriter(mainFrame, HTMLTask.this, forSCORM).write() && forSCORM)
						zipModule(dir);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					done = true;
				}
				return null;
			}
		}.start();
	}

	/**
	 * Packs the module directory without pages_SCORM_copy, with paths relative to it, so that
	 * imsmanifest.xml lies at the top of the zip.
	 */
	private void zipModule(String dir) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dir + "_SCORM.zip"));
		Vector files = new Vector(Arrays.asList(new File(dir).listFiles()));
		while (files.size() > 0) {
			File file = (File)files.remove(0);
			if (file.isDirectory()) {
				if (!file.getName().equals("pages_SCORM_copy")) files.addAll(Arrays.asList(file.listFiles()));
			} else {
				out.putNextEntry(new ZipEntry(file.getPath().substring(dir.length() + 1).replace('\\', '/')));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
		out.close();
	}
}
