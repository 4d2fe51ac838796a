/*
 * Stand-in for jdvi.JDviViewerPanel of the JDvi DVI viewer, which no registry serves. It does not
 * read DVI itself: page.renderer.renderPage runs Debian's dvipng on the loaded DVI file and draws
 * the page (paper size from jdvi.paper.width/height in inches, jdvi.resolution as base font
 * resolution, zoom in pixels per inch) onto the Graphics with a transparent background; the
 * antialiased glyph edges are blended against white, the page colour.
 */
package jdvi;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class JDviViewerPanel {

	public Page page = new Page();
	private File dviFile;

	/** owner: the JDvi applet (in the default package, so only known here as an Object). */
	public JDviViewerPanel(Object owner) {
	}

	public void loadDocument(URL url, String name) throws IOException {
		dviFile = new File(url.getPath());
		if (!dviFile.isFile())
			throw new IOException("no DVI file " + dviFile);
	}

	public class Page {
		public Renderer renderer = new Renderer();
	}

	public class Renderer {

		/** Draws page number pageNo (from 0) at zoomX by zoomY pixels per inch. */
		public void renderPage(Graphics g, double zoomX, double zoomY, int pageNo) throws IOException,
				InterruptedException {
			double width = Double.parseDouble(System.getProperty("jdvi.paper.width", "8.26"));
			double height = Double.parseDouble(System.getProperty("jdvi.paper.height", "11.69"));
			File png = File.createTempFile("jdvi", ".png");
			try {
				Process pr = new ProcessBuilder("dvipng", "--bdpi", System.getProperty("jdvi.resolution", "600"),
						"-D", Math.round(zoomX) + "", "-T", width + "in," + height + "in", "-bg", "transparent",
						"-p", "=" + (pageNo + 1), "-l", "=" + (pageNo + 1), "-o", png.getPath(), dviFile.getName())
						.directory(dviFile.getAbsoluteFile().getParentFile()).redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				if (pr.waitFor() != 0 || png.length() == 0)
					throw new IOException("dvipng failed on " + dviFile);
				BufferedImage img = ImageIO.read(png);
				g.drawImage(img, 0, 0, (int) (width * zoomX), (int) (height * zoomY), null);
			} finally {
				png.delete();
			}
		}
	}
}
