// SKELETON: to be replaced
import javax.swing.JDialog;
public class SearchDialog extends JDialog {
	public SearchDialog(TeachTool mainFrame) {}
	public void showSearch() {}
}
