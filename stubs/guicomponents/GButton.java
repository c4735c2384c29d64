// Stand-in for the G4P library's GButton (package guicomponents): a click on it sets eventType to
// CLICKED and calls the sketch's handleButtonEvents(GButton).
package guicomponents;

import processing.core.PApplet;

public class GButton extends GComponent {
	public static final int CLICKED = 769;

	public GButton(PApplet app, String text, int x, int y, int width, int height) {
		super(app, text, x, y, width, height);
	}

	void display() {
		app.stroke(localColor.border);
		app.fill(localColor.fill);
		app.rect(left(), top(), width, height);
		displayText(localColor.text, top() + height / 2);
	}

	void clicked() {
		eventType = CLICKED;
		try {
			app.getClass().getMethod("handleButtonEvents", GButton.class).invoke(app, this);
		}
		catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}
}
