/*
 * Static file helpers that copy files and directory trees through one stream-copy method, convert
 * GIFs to PNG while copying, check that an output file can be written, delete trees, rename with a
 * parent-directory fallback and collect image files. The recursive walkers pass the original base
 * path down so each file's path relative to the base is appended to the destination, keeping the
 * subdirectory layout. Failures are reported as false or null rather than thrown; checkOutputFile
 * also shows a Swing dialog.
 */
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class FileUtils {

   /**
    * Creates missing parent directories and an empty target first. Returns false if opening fails,
    * including a dest without a parent (null getParentFile), or if the byte copy fails.
    */
   public static boolean copy(String src, String dest) {
      try {
         File destFile = new File(dest);
         if (!destFile.exists()) {
            destFile.getParentFile().mkdirs();
            destFile.createNewFile();
         }
         if (!FileUtils.copy(new FileInputStream(src), new FileOutputStream(destFile))) return false;
      } catch (Exception exc) {
         return false;
      }
      return true;
   }

   /**
    * Same steps as the String overload; a missing dest without a parent throws inside the try and
    * yields false.
    */
   public static boolean copy(File src, File dest) {
      try {
         if (!dest.exists()) {
            dest.getParentFile().mkdirs();
            dest.createNewFile();
         }
         if (!FileUtils.copy(new FileInputStream(src), new FileOutputStream(dest))) return false;
      } catch (Exception exc) {
         return false;
      }
      return true;
   }
      
   /**
    * Always closes both streams, even on failure, so callers must not reuse them. Copies in chunks
    * of up to 65535 bytes. Returns false if reading or writing fails part way.
    */
   public static boolean copy(InputStream fis, OutputStream fos) {
      try {
         int nbytes;
         byte[] buffer = new byte[65535];
         // Here we read all input
         while ((nbytes = fis.read(buffer)) != -1) {
            fos.write(buffer, 0, nbytes);
         }
      } catch (Exception exc) {
            exc.printStackTrace();
            return false;
      } finally {
         if (fis != null) {
            try {
               fis.close();
            } catch (IOException exc) {
            }
         };
         try {
            if (fos != null) fos.close();
         } catch (Exception exc) {
         };
      }
      return true;
   }
   
   /**
    * Returns false if src is not a directory; otherwise starts the walk with src as its own base.
    */
   public static boolean copyDir(String src, String dest) {
      File srcDir = new File(src);
      if (!srcDir.isDirectory()) return false;
      return FileUtils.copyDir(src, src, dest);
   }

   /**
    * Subdirectories recurse with the same base and dest; a file in "/a/x" with base "/a" and dest
    * "/b" goes to "/b/x/" plus its name, and copy creates the parents. Directories holding no
    * files are not recreated, and the first failed copy stops the walk, leaving earlier copies in
    * place.
    */
   private static boolean copyDir(String baseSrc, String src, String dest) {
      File srcDir = new File(src);
      String[] srcDirList = srcDir.list();
      for (int i = 0; i < srcDirList.length; i++) {
         File listItem = new File(src + File.separator + srcDirList[i]);
         if (listItem.isDirectory()) {
            if (!FileUtils.copyDir(baseSrc, listItem.getPath(), dest)) return false;
         } else {
            if (!FileUtils.copy(listItem.getPath(), dest + src.substring(baseSrc.length()) + File.separator + srcDirList[i])) return false;
         }
      }
      return true;
   }
   
   /**
    * Checks run in order and the first problem shows a dialog and returns false. As side effects,
    * missing parent directories and an empty target file are created. If mkdirs fails silently,
    * the next check reports the directory as write protected, since canWrite is false for a
    * missing directory.
    */
   public static boolean checkOutputFile(File file, Component component) {
      if (file.getParent() == null) {
         JOptionPane.showMessageDialog(component, new JLabel("Path of \"" + file.getPath() + "\" doesn't exist!"));
         return false;
      }
      if (!file.getParentFile().exists()) {
         try {
            file.getParentFile().mkdirs();
         } catch (Exception exc1) {
            JOptionPane.showMessageDialog(component, new JLabel("Path of \"" + file.getPath() + "\" can't be created!"));
            return false;
         }
      }
      if (!file.getParentFile().canWrite()) {
         JOptionPane.showMessageDialog(component, new JLabel("Directory \"" + file.getParent() + "\" is write protected!"));
         return false;
      }
      if (file.exists() && !file.canWrite()) {
         JOptionPane.showMessageDialog(component, new JLabel(file.toString() + " is write protected!"));
         return false;
      }
      if (!file.exists()) {
         try {
            if (!file.createNewFile()) {
               JOptionPane.showMessageDialog(component, "Could not create file: "+file.toString());
               return false;
            }
         } catch (Exception exc2) {
            JOptionPane.showMessageDialog(component, "Could not create file: "+file.toString());
            return false;
         }
      }
      return true;
   }
   
   public static String getAbsoluteFilename(String fileString, TeachTool mainFrame) {
      if (fileString.startsWith("file:///")) {
         return fileString.substring(File.separator.equals("\\") ? 8 : 7);
      } else if (fileString.startsWith("../") && mainFrame.latexFile != null) {
         // The rest of the path is appended to moduleDir with no separator inserted, and only when
         // latexFile is set.
         return mainFrame.moduleDir + (fileString.substring(3));
      }
      
      // An empty string means the name could not be resolved.
      return "";
   }
   
   public static boolean copyImagesDir(String src, String dest) {
      File srcDir = new File(src);
      if (!srcDir.isDirectory()) return false;
      return FileUtils.copyImagesDir(src, src, dest);
   }

   /**
    * Works like copyDir, except that names ending in lowercase ".gif" are decoded and written as
    * PNG under the same base name; an existing PNG target is left untouched.
    */
   private static boolean copyImagesDir(String baseSrc, String src, String dest) {
      File srcDir = new File(src);
      String[] srcDirList = srcDir.list();
      for (int i = 0; i < srcDirList.length; i++) {
         File listItem = new File(src + File.separator + srcDirList[i]);
         if (listItem.isDirectory()) {
            if (!FileUtils.copyImagesDir(baseSrc, listItem.getPath(), dest)) return false;
         } else {
            if (srcDirList[i].endsWith(".gif")) {
               // Cuts at the last dot, so "a.b.gif" becomes "a.b.png"; the array entry is
               // rewritten so the output path uses it.
               srcDirList[i]=srcDirList[i].substring(0, srcDirList[i].lastIndexOf("."))+".png";
               try {
                  File outFile=new File(dest + src.substring(baseSrc.length()) + File.separator + srcDirList[i]);
                  if (!outFile.exists()) {
                     if (!outFile.getParentFile().exists()) {
                        outFile.getParentFile().mkdirs();
                     }
                     outFile.createNewFile();
                     BufferedImage bufferedImage=ImageIO.read(listItem);
                     ImageIO.write(bufferedImage, "png", outFile);
                  }
                 } catch (Exception e) {
                     // ImageIO.read returns null for an image it cannot decode, and write then
                     // throws IllegalArgumentException; that case is ignored so the walk
                     // continues.
                     if (!(e instanceof IllegalArgumentException)) {
                         e.printStackTrace();
                         return false;
                     }
                 }
            } else {
               if (!FileUtils.copy(listItem.getPath(), dest + src.substring(baseSrc.length()) + File.separator + srcDirList[i])) return false;
            }
         }
      }
      return true;
   }

   /**
    * Children are deleted before their directory, depth first; the result of each delete is
    * ignored.
    */
   public static void deleteTree(File path) {
      File[] files = path.listFiles();
      for (int i = 0; i < files.length; i++) {
         if (files[i].isDirectory()) {
            FileUtils.deleteTree(files[i]);
         }
         files[i].delete();
      }
      path.delete();
   }

   public static void deleteTree(String path) {
      FileUtils.deleteTree(new File(path));
   }
   
   public static File renameFile(File origFile, File newFile) {
      // Refuses to overwrite. Returns newFile when the file ends up renamed; otherwise
      // returns null.
      if (newFile == null || newFile.exists())  {
         return null;
      }
      try {
         if (origFile.renameTo(newFile)) {
            return newFile;
         }
         // Fallback: renames the parent directory to newFile's parent, then rebuilds origFile
         // under the renamed parent, so "/a/x/f.txt" with new parent "/a/y" becomes "/a/y/f.txt"
         // before retrying.
         File newParentFile = FileUtils.renameFile(origFile.getParentFile(), newFile.getParentFile());
         origFile = new File(newParentFile + origFile.getPath().substring(origFile.getParent().length()));
         if (origFile.renameTo(newFile)) {
            return newFile;
         }
      } catch (Exception exc) {
         return null;
      }
      return null;
   }
   

	/**
	 * Returns null when src is not a directory, otherwise a Vector of File objects.
	 */
	public static Vector findImagesInModul(String src) {
		Vector fileVector = new Vector();
		File srcDir = new File(src);
		if (!srcDir.isDirectory()) return null;
		return FileUtils.findImagesInModul(src, src, fileVector);
	}

	/**
	 * The one fileVector is shared across the recursion, which is why the recursive call's return
	 * value is ignored.
	 */
	private static Vector findImagesInModul(String baseSrc, String src,
			Vector fileVector) {
		File srcDir = new File(src);
		String[] srcDirList = srcDir.list();
		for (int i = 0; i < srcDirList.length; i++) {
			File listItem = new File(src + File.separator + srcDirList[i]);
			if (listItem.isDirectory()) {
				// skip the module's own top-level infrastructure directories
				if (src.equals(baseSrc)
						&& (srcDirList[i].equals("Applets")
								|| srcDirList[i].equals("Eqn")
								|| srcDirList[i].equals("Images")
								|| srcDirList[i].equals("Navi")
								|| srcDirList[i].equals("pages")
								|| srcDirList[i].equals("Plotter")
								|| srcDirList[i].equals("Puzzle") || srcDirList[i]
								.equals("unusedImages")))
					continue;
				FileUtils.findImagesInModul(baseSrc, listItem.getPath(),
						fileVector);
			} else {
				// Names are lowercased before the suffix test, so GIF, JPG, JPEG, TIF and TIFF in
				// any letter case are collected.
				if (srcDirList[i].toLowerCase().endsWith("gif")
						|| srcDirList[i].toLowerCase().endsWith("jpg")
						|| srcDirList[i].toLowerCase().endsWith("jpeg")
						|| srcDirList[i].toLowerCase().endsWith("tif")
						|| srcDirList[i].toLowerCase().endsWith("tiff"))
					fileVector.add(listItem);
			}
		}

		return fileVector;
	}
}
