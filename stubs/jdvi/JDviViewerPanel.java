// SKELETON: to be replaced
package jdvi;
import java.awt.Graphics;
import java.net.URL;
public class JDviViewerPanel {
	public Page page = new Page();
	public JDviViewerPanel(Object owner) {}
	public void loadDocument(URL url, String name) {}
	public static class Page { public Renderer renderer = new Renderer(); }
	public static class Renderer { public void renderPage(Graphics g, double zx, double zy, int n) {} }
}
