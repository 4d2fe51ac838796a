/*
 * Checks both ways a formula becomes a picture. createFormulaImage runs latex and dvipng and
 * writes a GIF into the module's pages folder, while HotEqnPanel is painted into an image in
 * memory. inked counts the pixels that differ from a background colour taken from the top-left
 * pixel, which tells a drawn formula from an empty picture.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

/** Formula images: made with LaTeX and dvipng, or drawn by the equation panel. */
public class FormulaImageTest {

	TeachTool frame;

	@After
	public void tearDown() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	private static int inked(BufferedImage img, int background) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(x, y) != background)
					n++;
		return n;
	}

	@Test
	public void latexFormulaGivesCroppedTransparentGif() throws Exception {
		// Skipped rather than failed where latex or dvipng is not on the PATH.
		assumeTrue(TeachToolFixture.onPath("latex") && TeachToolFixture.onPath("dvipng"));
		frame = TeachToolFixture.start(TeachToolFixture.copyExample());
		frame.createFormulaImages = true;
		// The result gives the GIF's name in pages first and its width as text second, which is
		// how the next two checks read it.
		String[] img = MPLatexHTMLWriter.createFormulaImage("math", "a^2+b^2=c^2", "parano", frame, -1);

		BufferedImage gif = ImageIO.read(new File(frame.moduleDir + "pages" + File.separator + img[0]));
		assertEquals(gif.getWidth() + "", img[1]);
		// the A4 page is cropped to one line of formula, the background stays transparent
		assertTrue(gif.getWidth() + "x" + gif.getHeight(), gif.getWidth() < 150 && gif.getHeight() < 40);
		// The unsigned shift keeps only the alpha byte, which is zero for a fully transparent
		// corner.
		assertEquals(0, gif.getRGB(0, 0) >>> 24);
		assertTrue(inked(gif, gif.getRGB(0, 0)) > 50);
	}

	@Test
	public void equationPanelDrawsFormulaWithoutLatex() throws Exception {
		frame = TeachToolFixture.start(null);
		HotEqnPanel eqn = new HotEqnPanel(frame, "\\frac{a}{b}+c^2", "equation", null);
		// painted as the HTML export paints it into imgHotEqn<n>.png
		BufferedImage img = new BufferedImage(eqn.dim.width, eqn.dim.height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		// The image is made exactly eqn.dim, the size the panel computed for the formula.
		eqn.eqn.paint(g);
		g.dispose();
		assertTrue(eqn.dim.toString(), eqn.dim.height > 30);
		assertTrue(inked(img, img.getRGB(0, 0)) > 50);
	}
}
