// Stand-in for the G4P library's GLabel (package guicomponents): a line of text.
package guicomponents;

import processing.core.PApplet;

public class GLabel extends GComponent {
	public GLabel(PApplet app, String text, int x, int y, int width, int height) {
		super(app, text, x, y, width, height);
	}

	void display() {
		displayText(localColor.border, top() + height / 2);
	}
}
