/*
 * Stand-in for JDvi, the applet of the JDvi DVI viewer, which no registry serves. teachTool only
 * uses it as the owner that holds the viewer panel.
 */
import jdvi.JDviViewerPanel;

public class JDvi {
	public JDviViewerPanel dvi;
}
