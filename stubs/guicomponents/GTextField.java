// Stand-in for the G4P library's GTextField (package guicomponents): a click gives it the focus,
// typed characters go into the focused field and backspace removes the last one; hiding it takes the focus away.
package guicomponents;

import processing.core.PApplet;
import processing.event.KeyEvent;

public class GTextField extends GComponent {
	static GTextField focused;

	public GTextField(PApplet app, String text, int x, int y, int width, int height) {
		super(app, text, x, y, width, height);
		app.registerMethod("keyEvent", this);
	}

	public String getText() {
		return text;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!visible && focused == this) {
			focused = null;
		}
	}

	void display() {
		app.stroke(focused == this ? localColor.fill : localColor.border);
		app.fill(255);
		app.rect(left(), top(), width, height);
		displayText(app.color(0), top() + height / 2);
	}

	void clicked() {
		focused = this;
	}

	public void keyEvent(KeyEvent event) {
		if (focused != this || !isShown() || event.getAction() != KeyEvent.PRESS) {
			return;
		}
		if (event.getKey() == PApplet.BACKSPACE) {
			text = text.substring(0, Math.max(0, text.length() - 1));
		}
		else if (event.getKey() >= ' ' && event.getKey() != PApplet.CODED) {
			text += event.getKey();
		}
	}
}
