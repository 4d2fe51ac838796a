// SKELETON: to be replaced
package atp;
import java.awt.Dimension;
import javax.swing.JComponent;
public class sHotEqn extends JComponent {
	public sHotEqn(String eq) {}
	public void setEquation(String eq) {}
	public Dimension getSizeof(String eq) { return new Dimension(10, 10); }
	public String getSelectedArea() { return ""; }
	public void setDebug(boolean b) {}
	public void setFontname(String s) {}
}
