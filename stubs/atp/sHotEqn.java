/*
 * Stand-in for atp.sHotEqn, the Swing component of the HotEqn formula viewer, which no registry
 * serves. It draws the LaTeX equation through jlatexmath (org.scilab.forge:jlatexmath). Dragging
 * the mouse across it marks part of the formula; getSelectedArea gives that part's source.
 */
package atp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;

import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXIcon;

public class sHotEqn extends JComponent {

	private static final long serialVersionUID = 1L;
	private static final int MARGIN = 3;
	private static final float SIZE = 16;

	private String equation = "";
	private TeXIcon icon;
	private String error, message;
	private boolean debug;
	private int type = TeXFormula.SERIF;

	// selection: token bounds of the equation's body {start, end, left x, right x, row}
	private Vector tokens;
	private int rows, dragX, dragY, selFirst = -1, selLast = -1;

	public sHotEqn(String eq) {
		setOpaque(true);
		setBackground(Color.white);
		setFont(new Font("SansSerif", Font.PLAIN, 12));
		setEquation(eq);
		MouseAdapter drag = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				dragX = e.getX();
				dragY = e.getY();
				select(e.getX());
			}

			public void mouseDragged(MouseEvent e) {
				select(e.getX());
			}
		};
		addMouseListener(drag);
		addMouseMotionListener(drag);
	}

	//----------------------------------------------------------------------- equation

	public void setEquation(String eq) {
		equation = eq == null ? "" : eq;
		icon = createIcon(equation);
		message = error;
		tokens = null;
		selFirst = selLast = -1;
		revalidate();
		repaint();
	}

	public void setDebug(boolean b) {
		debug = b;
	}

	public void setFontname(String s) {
		type = s != null && s.toLowerCase().startsWith("sans") ? TeXFormula.SANSSERIF : TeXFormula.SERIF;
		setEquation(equation);
	}

	/** Size the component needs to show eq. */
	public Dimension getSizeof(String eq) {
		TeXIcon i = createIcon(eq);
		if (i == null)
			return new Dimension(getFontMetrics(getFont()).stringWidth(error) + 2 * MARGIN, 20 + 2 * MARGIN);
		return new Dimension(i.getIconWidth() + 2 * MARGIN, i.getIconHeight() + 2 * MARGIN);
	}

	public Dimension getPreferredSize() {
		return isPreferredSizeSet() ? super.getPreferredSize() : getSizeof(equation);
	}

	/** HotEqn environments jlatexmath lacks: equation becomes displaymath, starred forms unstarred. */
	private TeXIcon createIcon(String eq) {
		eq = eq.replaceAll("\\\\(begin|end)\\{equation\\*?\\}", "\\\\$1{displaymath}")
				.replaceAll("\\\\(begin|end)\\{(\\w+)\\*\\}", "\\\\$1{$2}");
		try {
			error = null;
			return new TeXFormula(eq).createTeXIcon(TeXConstants.STYLE_DISPLAY, SIZE, type);
		} catch (Exception e) {
			error = String.valueOf(e.getMessage());
			if (debug)
				System.err.println("sHotEqn: " + eq + ": " + error);
			return null;
		}
	}

	//----------------------------------------------------------------------- painting

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Color fg = getForeground() == null ? Color.black : getForeground();
		if (icon == null) {
			g2.setColor(Color.red);
			g2.drawString(message, MARGIN, getHeight() / 2);
			return;
		}
		if (selFirst != -1) {
			int[] a = (int[]) tokens.elementAt(selFirst), b = (int[]) tokens.elementAt(selLast);
			int h = icon.getIconHeight() / rows;
			g2.setColor(new Color(0, 0, 255, 60));
			g2.fillRect(left() + a[2], top() + a[4] * h, b[3] - a[2], h);
		}
		icon.setForeground(fg);
		icon.paintIcon(this, g2, left(), top());
	}

	private int left() {
		return (getWidth() - icon.getIconWidth()) / 2;
	}

	private int top() {
		return (getHeight() - icon.getIconHeight()) / 2;
	}

	//----------------------------------------------------------------------- selection

	/** The equation source of the tokens dragged over, or "". */
	public String getSelectedArea() {
		if (selFirst == -1)
			return "";
		return equation.substring(((int[]) tokens.elementAt(selFirst))[0], ((int[]) tokens.elementAt(selLast))[1]);
	}

	/** Marks the tokens of the pressed row whose middle lies between the press and x. */
	private void select(int x) {
		selFirst = selLast = -1;
		if (icon == null)
			return;
		if (tokens == null)
			measureTokens();
		int row = Math.min(rows - 1, Math.max(0, (dragY - top()) * rows / Math.max(1, icon.getIconHeight())));
		int from = Math.min(dragX, x) - left(), to = Math.max(dragX, x) - left();
		for (int i = 0; i < tokens.size(); i++) {
			int[] t = (int[]) tokens.elementAt(i);
			int mid = (t[2] + t[3]) / 2;
			if (t[4] == row && mid >= from && mid <= to) {
				if (selFirst == -1)
					selFirst = i;
				selLast = i;
			}
		}
		repaint();
	}

	/**
	 * Splits the body of the equation (inside \begin{..}..\end{..}) into tokens: a command with
	 * its braced arguments, a braced group or one character, each with attached ^ and _ parts.
	 * Each token's x range is the width of its row rendered up to it; "\\" starts a new row.
	 */
	private void measureTokens() {
		tokens = new Vector();
		rows = 1;
		int start = 0, end = equation.length();
		if (equation.startsWith("\\begin{")) {
			start = equation.indexOf('}') + 1;
			if (equation.lastIndexOf("\\end{") >= start)
				end = equation.lastIndexOf("\\end{");
		}
		int rowStart = start, lastX = 0;
		for (int p = start; p < end;) {
			int q = tokenEnd(p, end);
			while (q < end && (equation.charAt(q) == '^' || equation.charAt(q) == '_'))
				q = tokenEnd(q + 1, end);
			String tok = equation.substring(p, q);
			if (tok.equals("\\\\")) {
				rows++;
				rowStart = q;
				lastX = 0;
			} else if (tok.trim().length() > 0) {
				TeXIcon i = createIcon(equation.substring(rowStart, q).replace('&', ' '));
				int x = i == null ? lastX : i.getIconWidth();
				tokens.addElement(new int[] { p, q, lastX, x, rows - 1 });
				lastX = x;
			}
			p = q;
		}
	}

	private int tokenEnd(int p, int end) {
		if (p >= end)
			return end;
		char c = equation.charAt(p);
		if (c == '\\') {
			int q = p + 1;
			while (q < end && Character.isLetter(equation.charAt(q)))
				q++;
			if (q == p + 1)
				return Math.min(end, p + 2);
			while (q < end && equation.charAt(q) == '{')
				q = groupEnd(q, end);
			return q;
		}
		return c == '{' ? groupEnd(p, end) : p + 1;
	}

	private int groupEnd(int p, int end) {
		int depth = 0;
		for (int q = p; q < end; q++) {
			char c = equation.charAt(q);
			if (c == '\\')
				q++;
			else if (c == '{')
				depth++;
			else if (c == '}' && --depth == 0)
				return q + 1;
		}
		return end;
	}
}
