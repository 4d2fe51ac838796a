// SKELETON: to be replaced
import jdvi.JDviViewerPanel;
public class JDvi {
	public JDviViewerPanel dvi;
}
