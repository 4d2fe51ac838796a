/*
 * Stand-in for sun.applet.AppletAudioClip, which is gone from Java 17: an AudioClip for a URL that
 * hands on to java.applet.Applet.newAudioClip.
 */
package sun.applet;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

public class AppletAudioClip implements AudioClip {

	private AudioClip clip;

	public AppletAudioClip(URL url) {
		clip = Applet.newAudioClip(url);
	}

	public void play() {
		clip.play();
	}

	public void loop() {
		clip.loop();
	}

	public void stop() {
		clip.stop();
	}
}
