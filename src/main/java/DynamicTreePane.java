/*
 * Shows a tree in a scroll pane with two narrow strips to its left, a time line and a phase-color
 * band, drawn row by row beside the tree. setPhaseColors and setTimes walk the tree's nodes, read
 * each node's element parameters through the main frame's command table, and store the bounds of
 * every visible row in parallel vectors with a color or a time label. The paintComponent methods
 * draw only from those vectors, so the strips change only when those methods run again. The time
 * strip also carries a button that picks which time estimate is summed and stays pinned to the
 * viewport.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class DynamicTreePane extends JPanel {
	private static final long serialVersionUID = 1L;
	TeachTool mainFrame;
	DynamicTree tree;
	PhaseColorPane phaseColorPanel = new PhaseColorPane(this);
	TimeLinePane timeLinePanel;
	JPanel panel = new JPanel();

	public DynamicTreePane(TeachTool mainFrameName) {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		mainFrame = mainFrameName;
		tree = new DynamicTree(mainFrame);
		// Must come after mainFrame is assigned, since the TimeLinePane constructor reads
		// mainFrame to localise the button's tooltip.
		timeLinePanel = new TimeLinePane(this);
		setLayout(new BorderLayout());
		timeLinePanel.setBackground(Color.white);
		// Width 14 matches the skill button; the height of 1 is only a minimum, because the
		// vertical fill below stretches the strip to the tree's height.
		timeLinePanel.setPreferredSize(new Dimension(14, 1));

		phaseColorPanel.setBackground(Color.white);
		phaseColorPanel.setPreferredSize(new Dimension(7, 1));

		panel.setLayout(gridbag);

		c.weighty = 1.0;
		c.fill = GridBagConstraints.VERTICAL;

		gridbag.setConstraints(timeLinePanel, c);
		panel.add(timeLinePanel);

		gridbag.setConstraints(phaseColorPanel, c);
		panel.add(phaseColorPanel);

		// The constraints object is reused, so weighty carries over; only the tree gets horizontal
		// weight, so extra width goes to it and the strips keep their preferred widths.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;

		gridbag.setConstraints(tree, c);
		panel.add(tree);

		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.getVerticalScrollBar().setUnitIncrement(15);

		scrollPane.getViewport().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				// The time strip has a null layout, so moving the button to the view position
				// keeps it at the top of the visible area instead of scrolling away.
				timeLinePanel.skillButton.setLocation(((JViewport) event.getSource()).getViewPosition());
			}
		});

		add(scrollPane, "Center");

	}

	/**
	 * phaseRects and phaseRectsColor are parallel lists filled by setPhaseColors: index i of one
	 * belongs to index i of the other.
	 */
	public static class PhaseColorPane extends JPanel {
		private static final long serialVersionUID = 1L;

		public Vector phaseRects;

		public Vector phaseRectsColor;

		final DynamicTreePane dynamicTreePane;

		public PhaseColorPane(DynamicTreePane pane) {

			dynamicTreePane = pane;

			phaseRects = new Vector();

			phaseRectsColor = new Vector();

		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);

			g.setColor(Color.white);
			g.fillRect(0, 0, getPreferredSize().width, getSize().height);

			for (int i = 0; i < phaseRects.size(); i++) {
				Color col = (Color) phaseRectsColor.elementAt(i);
				g.setColor(col);
				Rectangle rect = (Rectangle) phaseRects.elementAt(i);
				// A null bound is skipped, but its color stays listed so the indices stay aligned.
				if (rect != null) {
					g.fillRect(0, rect.y,
							getPreferredSize().width, rect.height);
				}
			}
		}

		/**
		 * getNextNode runs before the first use, so the root never gets a band; later nodes are
		 * visited in preorder. The phase value is read from the element at the same index as the
		 * parameter named "Phase" in the command's parameter names.
		 */
		public void setPhaseColors() {
			DefaultMutableTreeNode node = dynamicTreePane.tree.rootNode;
			MPLatexCommands mplCommands = dynamicTreePane.mainFrame.mplCommands;
			dynamicTreePane.phaseColorPanel.phaseRects.removeAllElements();
			dynamicTreePane.phaseColorPanel.phaseRectsColor.removeAllElements();

			int row = 1;
			while ((node = node.getNextNode()) != null) {
				Rectangle rect = dynamicTreePane.tree.getRowBounds(dynamicTreePane.tree.getRowForPath(new TreePath(node.getPath())));
				MPElement element = (MPElement) node.getUserObject();
				int commandPos = mplCommands.getCommandIndex(element.type);

				// Stays white when the type has no command or no "Phase" parameter; an unknown
				// phase value gives black.
				Color col = Color.white;
				if (commandPos != -1
						&& mplCommands.didParameter[commandPos].length > 0) {
					for (int i = 0; i < mplCommands.didParameter[commandPos].length; i++) {
						if (mplCommands.didParameter[commandPos][i]
								.equals("Phase")) {

							if (element.didParameter[i]
									.equals("Einstiegsphase"))
								col = Color.orange;
							else if (element.didParameter[i].equals("Erarbeitungsphase"))
								col = Color.blue.brighter();
							else if (element.didParameter[i].equals("Auswertungsphase"))
								col = Color.orange.darker();
							else if (element.didParameter[i].equals("Kontrollphase"))
								col = Color.gray;
							else if (element.didParameter[i].equals("Vertiefungsphase"))
								col = Color.blue.darker();
							else
								col = Color.black;
							break;
						}
					}

				}

				if (dynamicTreePane.tree.isVisible(new TreePath(
						node.getPath()))) {
					dynamicTreePane.phaseColorPanel.phaseRects.add(rect);
					dynamicTreePane.phaseColorPanel.phaseRectsColor
							.add(col);
				}
				row++;

			}
			this.repaint();
		}

	}

	/**
	 * timeRects and times are parallel lists filled by setTimes; a non-empty time marks a row
	 * where the running total passes a multiple of ten minutes.
	 */
	public static class TimeLinePane extends JPanel {

		private static final long serialVersionUID = 1L;

		public Vector timeRects;

		public Vector times;

		public String learnersSkill;

		JButton skillButton;

		final DynamicTreePane dynamicTreePane;

		TimeLinePane(DynamicTreePane pane) {

			dynamicTreePane = pane;

			timeRects = new Vector();

			times = new Vector();

			learnersSkill = "average";

			skillButton = new JButton(new ImageIcon("images/learnerAverage.gif"));

			skillButton.setToolTipText(pane.mainFrame.loc("Press Button to change to max. Times"));

			setLayout(null);

			skillButton.setMargin(new Insets(0, 0, 0, 0));
			skillButton.setSize(14, skillButton.getPreferredSize().height);

			skillButton.addActionListener(new ActionListener() {
				// Cycles average, worst, best and back to average, then recomputes the labels for
				// the new choice.
				public void actionPerformed(ActionEvent e) {
					if (learnersSkill.equals("best")) {
						learnersSkill = "average";
						((JButton) e.getSource()).setIcon(new ImageIcon("images/learnerAverage.gif"));
						((JButton) e.getSource()).setToolTipText(dynamicTreePane.mainFrame.loc("Press Button to change to max. Times"));
					} else if (learnersSkill.equals("average")) {
						learnersSkill = "worst";
						((JButton) e.getSource()).setIcon(new ImageIcon("images/learnerWorst.gif"));
						((JButton) e.getSource()).setToolTipText(dynamicTreePane.mainFrame.loc("Press Button to change to min. Times"));
					} else if (learnersSkill.equals("worst")) {
						learnersSkill = "best";
						((JButton) e.getSource()).setIcon(new ImageIcon("images/learnerBest.gif"));
						((JButton) e.getSource()).setToolTipText(dynamicTreePane.mainFrame.loc("Press Button to change to average Times"));
					}
					setTimes();
				}
			});

			this.add(skillButton);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.setColor(Color.white);
			g.fillRect(0, 0, getPreferredSize().width, getSize().height);

			// Time Line:
			g.setColor(Color.black);
			for (int i = 0; i < timeRects.size(); i++) {
				String timeString = (String) times.elementAt(i);
				Rectangle rect = (Rectangle) timeRects.elementAt(i);
				// The first row's border lines start at y 0, so the area above the first row is
				// framed too.
				if (i == 0) {
					g.drawLine(0, 0, 0, rect.y + rect.height);
					g.drawLine(getPreferredSize().width - 1, 0,
							getPreferredSize().width - 1, rect.y + rect.height);
				} else if (rect != null) {
					g.drawLine(0, rect.y, 0, rect.y + rect.height);
					g.drawLine(getPreferredSize().width - 1, rect.y,
							getPreferredSize().width - 1, rect.y + rect.height);
				}
				if (!timeString.equals("") && rect != null) {
					g.drawLine(0, rect.y + rect.height,
							getPreferredSize().width, rect.y + rect.height);
					// Labels of three or more characters, such as "100", get a 7 point font to fit
					// the 14-pixel strip.
					if (timeString.length() > 2) {
						g.setFont(new Font("sansserif", Font.PLAIN, 7));
						g.drawString(timeString, 1, rect.y + rect.height - 2);
					} else {
						g.setFont(new Font("sansserif", Font.PLAIN, 9));
						g.drawString(timeString, 2, rect.y + rect.height - 2);
					}
				}
			}
		}

		/**
		 * Only nodes at depth below 4 with a "Time (min.)" parameter add to the total, and hidden
		 * rows add to it too, since the sum is updated before the visibility check.
		 */
		public void setTimes() {
			DefaultMutableTreeNode node = dynamicTreePane.tree.rootNode;
			MPLatexCommands mplCommands = dynamicTreePane.mainFrame.mplCommands;
			int timeSum = 0;
			dynamicTreePane.timeLinePanel.timeRects.removeAllElements();
			dynamicTreePane.timeLinePanel.times.removeAllElements();

			int row = 1;
			while ((node = node.getNextNode()) != null) {
				Rectangle rect = dynamicTreePane.tree.getRowBounds(dynamicTreePane.tree.getRowForPath(new TreePath(node.getPath())));
				MPElement element = (MPElement) node.getUserObject();
				int commandPos = mplCommands.getCommandIndex(element.type);

				String timeString = "";
				if (commandPos != -1 && node.getLevel() < 4
						&& mplCommands.didParameter[commandPos].length > 0) {
					for (int i = 0; i < mplCommands.didParameter[commandPos].length; i++) {
						if (mplCommands.didParameter[commandPos][i].equals("Time (min.)")) {

							int pos = 0;
							String currentTimeString = element.didParameter[i];
							String timeFromString = "";
							String timeTillString = "";
							// "10-15" splits at the first dash into from 10 and till 15; without a
							// dash only from is set, and unparsable parts stay 0.
							if ((pos = currentTimeString.indexOf("-")) != -1) {
								timeFromString = currentTimeString.substring(0, pos);
								timeTillString = currentTimeString.substring(pos + 1);
							} else {
								timeFromString = currentTimeString;
							}

							int timeFrom = 0, timeTill = 0, currentTime = 0;
							try {
								timeFrom = Integer.parseInt(timeFromString);
							} catch (Exception exc) {
							}
							try {
								timeTill = Integer.parseInt(timeTillString);
							} catch (Exception exc) {
							}
							// A single value such as "7" thus becomes the range 7 to 7.
							if (timeTill < timeFrom) timeTill = timeFrom;

							if (learnersSkill.equals("best")) currentTime = timeFrom;
							// Integer division: "10-15" gives 12 for average, 10 for best, 15 for
							// worst.
							if (learnersSkill.equals("average"))
								currentTime = (timeFrom + timeTill) / 2;
							if (learnersSkill.equals("worst")) currentTime = timeTill;

							// A label appears when the total moves into a higher decade: 8 plus 5
							// gives "10", and 8 plus 25 gives "30", skipping 10 and 20.
							if (Math.floor(1.0 * (timeSum + currentTime) / 10.0) * 10.0 - Math.floor(1.0 * timeSum / 10.0) * 10.0 >= 10.0)
								timeString = new StringBuffer().append(
									(int) Math.floor(1.0 * (timeSum + currentTime) / 10.0) * 10).toString();

							timeSum += currentTime;
							break;
						}
					}

				}

				if (dynamicTreePane.tree.isVisible(new TreePath(node.getPath()))) {
					dynamicTreePane.timeLinePanel.timeRects.add(rect);
					dynamicTreePane.timeLinePanel.times.add(timeString);
				}
				row++;

			}

			repaint();

		}

	}

}
