import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class HotspotEditor extends JPanel {
    private static final long serialVersionUID = 1L;
    TeachTool mainFrame;
    /**
     * Working copy of the image strings; the source panel's vector stays unchanged unless the
     * caller adopts this one.
     */
    Vector imagesVector = new Vector();
    JPanel previewPanel = new JPanel();
    JSpinner pointsSpinner;
    /**
     * The correct image is identified by its string rather than its index, so duplicate entries
     * resolve to the first match.
     */
    String answerImageName = "";

    String txt;

    public HotspotEditor(TeachTool mplatex, HotspotPanel sourcePanel) {
        mainFrame = mplatex;
        setLayout(new GridLayout(1, 1));

        for (int i = 0; i < sourcePanel.imagesVector.size(); i++) {
            imagesVector.add(sourcePanel.imagesVector.get(i));
        }
        // answer is 1-based, so answer 3 with three images selects index 2. Out-of-range values
        // leave the name empty, and refreshPreviewPanel then falls back to the first image.
        if (sourcePanel.answer > 0 && sourcePanel.answer - 1 < imagesVector.size()) {
            answerImageName = (String) imagesVector.get(sourcePanel.answer - 1);
        }
        // Must run before the spinner is set below, since it creates pointsSpinner.
        addImagesPanel();

        try {
            // A non-numeric or null points string throws NumberFormatException and leaves the
            // spinner at the model's default of 0.
            pointsSpinner.setValue(new Integer(sourcePanel.pointsString));
        } catch (NumberFormatException nfex) {
        }

        refreshPreviewPanel();
    }

    private void addImagesPanel() {
        JPanel imgsPanel = new JPanel(new BorderLayout(2, 2));

        TablePanel imgsTablePanel = new TablePanel(mainFrame, mainFrame.loc("Images"), imagesVector, new ImageIcon(
                "images/image.gif"), new ImageIcon("images/delImage.gif"), true) {
            private static final long serialVersionUID = 1L;

            // Shows the file name for resolvable entries, otherwise the raw stored string, both
            // cut to the last 15 characters.
            Object getNameForRow(int row) {
                File file = getFile((String) imagesVector.get(row));
                if (file != null && file.isFile()) {
                    return cutNameForTable(file.getName());
                }
                return cutNameForTable((String) imagesVector.get(row));
            }

            void showSelectedItem() {
                refreshPreviewPanel();
            }

            // Returns false when the chooser is cancelled or none of the chosen files exist;
            // otherwise inserts the files in order starting at posToInsert, so two files inserted
            // at position 1 land at 1 and 2.
            boolean insertItem(int posToInsert) {
                JFileChooser fc = new JFileChooser();
                fc.setCurrentDirectory(mainFrame.currentImageDir);
                fc.setFileFilter(new MPFileFilter("Images", new String[] { "tiff", "tif", "jpeg", "jpg",
                        "gif" }));
                fc.setAccessory(new ImagePreview(fc));
                fc.setMultiSelectionEnabled(true);
                int returnVal = fc.showDialog(this, mainFrame.loc("select Image"));

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // Remembered on the main frame so the next chooser opens in the same
                    // directory.
                    mainFrame.currentImageDir = fc.getCurrentDirectory();
                    // try to find out what the image names are and rearrange filenames
                    // (e.g. if numbers are in between)

                    Vector fileVector = rearrangeFiles(fc.getSelectedFiles());
                    if (fileVector.size() == 0) {
                        return false;
                    }

                    for (int i = 0; i < fileVector.size(); i++) {
                        imagesVector.add(posToInsert, fileToString((File) fileVector.get(i)));
                        posToInsert++;
                    }
                } else {
                    return false;
                }
                return true;
            }
        };

        imgsTablePanel.setPreferredSize(new Dimension(120, 300));
        imgsPanel.add(imgsTablePanel, BorderLayout.WEST);

        previewPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 3));
        previewPanel.setBackground(mainFrame.interactionBackgroundColor);
        previewPanel.setBorder(null);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(previewPanel);

        JScrollPane previewScrollPane = new JScrollPane(panel);
        previewScrollPane.setPreferredSize(new Dimension(550, 300));
        imgsPanel.add(previewScrollPane, BorderLayout.CENTER);

        JPanel pointsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pointsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(mainFrame
                .loc("Option")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        pointsPanel.add(new JLabel(mainFrame.loc("Points:")));
        // The default model starts at 0 with no minimum; only the maximum of 50 is set.
        SpinnerNumberModel snm = new SpinnerNumberModel();
        snm.setMaximum(new Integer(50));
        pointsSpinner = new JSpinner(snm);
        pointsPanel.add(pointsSpinner);
        imgsPanel.add(pointsPanel, BorderLayout.NORTH);

        add(imgsPanel);
    }

    final File getFile(String fileString) {
        String fileName;

        if ((fileString.startsWith("../")) || (fileString.startsWith("file:///"))) {
            if (fileString.startsWith("../")) {
                fileName = mainFrame.moduleDir + fileString.substring(3);
            } else {
                fileName = fileString.substring(System.getProperty("file.separator").equals("\\") ? 8 : 7);
            }
            if (System.getProperty("file.separator").equals("\\")) {
                fileName = fileName.replace('/', '\\');
            }
            return new File(fileName);
        } else {
            return null;
        }
    }

    /**
     * Names over 15 characters keep only their last 15 behind '... ', so a 20-character name
     * becomes 19 characters.
     */
    final String cutNameForTable(String name) {
        if (name.length() > 15) {
            return "... " + name.substring(name.length() - 15);
        } else {
            return name;
        }
    }

    /**
     * Keeps the chosen files that exist and, if the first chosen name has a number just before its
     * first dot, orders numbered siblings numerically. Example: first name 'pic3.gif' gives prefix
     * 'pic' and extension '.gif'; the loop looks for 'pic0.gif', 'pic1.gif' and so on up to
     * 'pic999.gif', moving each match to the next front slot, so pic2, pic10, pic1 becomes pic1,
     * pic2, pic10. Unmatched files keep their order after the matched ones; 'pic01.gif' never
     * matches.
     */
    final Vector rearrangeFiles(File[] files) {
        Vector fileVector = new Vector();
        int beginOfNumber = -1;

        for (int i = 0; i < files.length; i++) {
            if (files[i] != null && files[i].exists()) {
                fileVector.add(files[i]);
            }
        }

        if (files.length == 0) {
            return fileVector;
        }

        // Try to sort all files
        String fileName = files[0].getName();

        // find where the trailing number before the extension begins
        for (int i = 0; i < fileName.length(); i++) {
            char c = fileName.charAt(i);
            // Digits 0-9; any other non-dot character resets the run, so only the run ending at
            // the first dot counts, e.g. 'a1b22.gif' gives position 3.
            if (c >= 48 && c <= 57) {
                if (beginOfNumber == -1) {
                    beginOfNumber = i;
                }
            } else if (c == '.') {
                break;
            } else {
                beginOfNumber = -1;
            }
        }

        // No number before the dot: the existing order is returned unchanged.
        if (beginOfNumber == -1) {
            return fileVector;
        }

        String prefix = fileName.substring(0, beginOfNumber);

        String extension;
        if (fileName.indexOf(".") != -1) {
            // Takes everything from the first dot, so 'a1.tar.gz' yields '.tar.gz'.
            extension = fileName.substring(fileName.indexOf("."));
        } else {
            extension = "";
        }

        int posToInsert = 0;
        // Stops early once every file has been placed.
        for (int i = 0; (i < 1000) && (posToInsert < fileVector.size()); i++) {
            for (int j = posToInsert; j < fileVector.size(); j++) {
                if (((File) fileVector.get(j)).getName().equals(prefix + i + extension)) {
                    // Inserts a copy at the front slot, then removes the old entry, which the
                    // insert shifted one place right to j + 1.
                    fileVector.add(posToInsert, fileVector.get(j));
                    fileVector.remove(j + 1);
                    posToInsert++;
                    break;
                }
            }

        }

        return fileVector;
    }

    /**
     * Files inside moduleDir are stored as '../' plus the path relative to it with forward
     * slashes, the inverse of getFile; others go through mainFrame.copyFile and are stored as
     * '../ModImgs/' plus the returned name.
     */
    final String fileToString(File file) {
        String retString = "";
        if ((file.getParent().indexOf(mainFrame.moduleDir) == 0) && (!mainFrame.moduleDir.equals(""))) {
            retString = "../" + file.toString().substring(mainFrame.moduleDir.length()).replace('\\', '/');
        } else {
            String fileName = mainFrame.copyFile(file, "Image", this);
            retString = "../ModImgs/" + fileName;
        }
        return retString;
    }

    final void refreshPreviewPanel() {
        previewPanel.removeAll();

        // if no image is selected as correct answer, just set the first one
        if ((imagesVector.indexOf(answerImageName) == -1) && (imagesVector.size() > 0)) {
            answerImageName = (String) imagesVector.get(0);
        }

        for (int i = 0; i < imagesVector.size(); i++) {
            JLabel label = new JLabel();
            // Each label's listener carries its own image string, so a click selects that image.
            label.addMouseListener(new ImageMouseListener(this, (String) imagesVector.get(i)));
            // Frames only the first entry equal to answerImageName with a gray 3-pixel line; the
            // others get an empty border of the same width so the layout does not shift.
            if (i != imagesVector.indexOf(answerImageName)) {
                label.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            } else {
                label.setBorder(BorderFactory.createLineBorder(Color.gray, 3));
            }
            ImageIcon ii;
            File imageFile;
            if ((imageFile = getFile((String) imagesVector.get(i))) != null) {
                ii = new ImageIcon(imageFile.getPath());
            } else {
                ii = null;
            }
            // A missing file or failed load gives a tiny or negative size, so anything 5 pixels or
            // less in either direction shows the bad-image icon.
            if ((ii == null) || (ii.getIconWidth() <= 5) || (ii.getIconHeight() <= 5)) {
                label.setIcon(new ImageIcon("Latex2mp/Images/aw_bad.gif"));
            } else {
                label.setIcon(ii);
            }
            previewPanel.add(label);
        }
        if (imagesVector.size() == 0) {
            previewPanel.add(new JLabel(mainFrame.loc("Please insert Images! Click on one Image to select the right choice.")));
        }

        // Lays out again after the labels were replaced.
        validate();
    }

    /**
     * Pressing a preview makes it the answer; the panel is redrawn only when the choice changes.
     */
    public static class ImageMouseListener extends MouseAdapter {
        String answerName;
        final HotspotEditor hotspotEditor;

        public ImageMouseListener(HotspotEditor editor, String answerName) {
            hotspotEditor = editor;
            this.answerName = answerName;
        }

        public void mousePressed(MouseEvent me) {
            if (!answerName.equals(hotspotEditor.answerImageName)) {
                hotspotEditor.answerImageName = answerName;
                hotspotEditor.refreshPreviewPanel();
            }
        }
    }
}
