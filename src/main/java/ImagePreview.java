import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Accessory of a file chooser that shows a small scaled picture of the selected image file.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	ImageIcon thumbnail = null;
	File file = null;

	public ImagePreview(JFileChooser fc) {
		setPreferredSize(new Dimension(100, 50));
		fc.addPropertyChangeListener(this);
	}

	//-----------------------------------------------------------------------

	public void loadImage() {
		if (file == null) {
			thumbnail = null;
			return;
		}
		ImageIcon icon = new ImageIcon(file.getPath());
		if (icon.getIconWidth() > 90)
			icon = new ImageIcon(icon.getImage().getScaledInstance(90, -1, Image.SCALE_DEFAULT));
		thumbnail = icon.getIconWidth() > 0 ? icon : null;
	}

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
			file = null;
		} else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
			file = (File) e.getNewValue();
		} else
			return;
		thumbnail = null;
		if (isShowing()) {
			loadImage();
			repaint();
		}
	}

	protected void paintComponent(Graphics g) {
		if (thumbnail == null)
			loadImage();
		if (thumbnail != null) {
			int x = Math.max(getWidth() / 2 - thumbnail.getIconWidth() / 2, 5);
			int y = Math.max(getHeight() / 2 - thumbnail.getIconHeight() / 2, 0);
			thumbnail.paintIcon(this, g, x, y);
		}
	}
}
