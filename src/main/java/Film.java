import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Applet of a film: shows the images Bild1, Bild2, ... one after the other, "Speed" images a
 * second, and starts again with the first while "Loop" is "on". FilmEditor previews with it and
 * reads the fields speed and loop back, as changed with the controls below the images.
 */
public class Film extends Applet implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;

	/** Images per second */
	int speed = 2;

	/** "on" or "off" */
	String loop = "on";

	Vector images = new Vector();
	int current = 0;
	Timer timer;
	Label speedLabel = new Label();
	Button slowerButton = new Button("-");
	Button fasterButton = new Button("+");
	Checkbox loopCheckbox = new Checkbox("Loop");

	//-----------------------------------------------------------------------

	public void init() {
		try {
			speed = Math.max(1, Integer.parseInt(getParameter("Speed")));
		} catch (NumberFormatException e) {}
		if ("off".equals(getParameter("Loop"))) loop = "off";
		String imagePath;
		for (int i = 1; (imagePath = getParameter("Bild" + i)) != null; i++)
			images.add(getImage(getCodeBase(), imagePath));
		// Placed in a layout, the applet keeps the size it was given.
		setPreferredSize(getSize());
		setLayout(new BorderLayout());
		Panel controlPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
		controlPanel.add(slowerButton);
		controlPanel.add(speedLabel);
		controlPanel.add(fasterButton);
		controlPanel.add(loopCheckbox);
		add(controlPanel, BorderLayout.SOUTH);
		slowerButton.addActionListener(this);
		fasterButton.addActionListener(this);
		loopCheckbox.setState(loop.equals("on"));
		loopCheckbox.addItemListener(this);
		timer = new Timer(1000 / speed, this);
		setSpeedLabel();
	}

	public void start() {
		timer.start();
	}

	public void stop() {
		timer.stop();
	}

	public void paint(Graphics g) {
		if (images.size() > 0) g.drawImage((Image)images.get(current), 5, 5, this);
	}

	//-----------------------------------------------------------------------

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == timer) {
			// Without loop the last image stays.
			if (current < images.size() - 1) current++;
			else if (loop.equals("on")) current = 0;
			repaint();
			return;
		}
		if (e.getSource() == fasterButton) speed++;
		else if (speed > 1) speed--;
		timer.setDelay(1000 / speed);
		setSpeedLabel();
	}

	public void itemStateChanged(ItemEvent e) {
		loop = loopCheckbox.getState() ? "on" : "off";
	}

	private void setSpeedLabel() {
		speedLabel.setText("Speed: " + speed + "/s");
		validate();
	}
}
