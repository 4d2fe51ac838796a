// SKELETON: to be replaced
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
public class GeneralPageInformation extends JPanel {
	MPTextField shortModuleNameTextField;
	JTextField smallIconTextField = new JTextField();
	public GeneralPageInformation(TeachTool mainFrame, JTabbedPane tabPane) {
		shortModuleNameTextField = new MPTextField(mainFrame, new javax.swing.text.PlainDocument());
	}
}
