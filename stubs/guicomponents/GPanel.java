// Stand-in for the G4P library's GPanel (package guicomponents): a titled panel that draws the
// components added to it, placed below its title bar, while it and they are visible.
package guicomponents;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class GPanel extends GComponent {
	static final int TITLE_HEIGHT = 16;

	final List<GComponent> components = new ArrayList<GComponent>();
	boolean collapsed = true;
	boolean opaque;
	int alpha = 255;

	public GPanel(PApplet app, String text, int x, int y, int width, int height) {
		super(app, text, x, y, width, height - TITLE_HEIGHT);
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void add(GComponent component) {
		component.panel = this;
		components.add(component);
	}

	void display() {
		app.stroke(localColor.border);
		app.fill(localColor.fill);
		app.rect(left(), top(), width, TITLE_HEIGHT);
		displayText(localColor.text, top() + TITLE_HEIGHT / 2);
		if (collapsed) {
			return;
		}
		if (opaque) {
			app.fill(localColor.fill, alpha);
			app.rect(left(), top() + TITLE_HEIGHT, width, height);
		}
		for (GComponent component : components) {
			if (component.visible) {
				component.display();
			}
		}
	}
}
