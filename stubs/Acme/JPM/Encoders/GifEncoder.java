/*
 * Stand-in for Acme's GifEncoder (Acme.JPM.Encoders), which no registry serves: writes an image
 * as GIF through javax.imageio. Transparent pixels stay transparent.
 */
package Acme.JPM.Encoders;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class GifEncoder {

	private Image image;
	private OutputStream out;

	public GifEncoder(Image image, OutputStream out) {
		this.image = image;
		this.out = out;
	}

	public void encode() throws IOException {
		BufferedImage bi;
		if (image instanceof BufferedImage)
			bi = (BufferedImage) image;
		else {
			ImageIcon icon = new ImageIcon(image);
			bi = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			bi.getGraphics().drawImage(icon.getImage(), 0, 0, null);
		}
		if (!ImageIO.write(bi, "gif", out))
			throw new IOException("no GIF writer");
	}
}
