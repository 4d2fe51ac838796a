import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and the files with one of the given extensions (any case).
 */
public class MPFileFilter extends FileFilter {

	String description;
	String[] extensions;

	public MPFileFilter(String description, String[] extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return false;
		String ext = name.substring(dot + 1);
		for (int i = 0; i < extensions.length; i++)
			if (ext.equalsIgnoreCase(extensions[i]))
				return true;
		return false;
	}

	public String getDescription() {
		return description;
	}
}
