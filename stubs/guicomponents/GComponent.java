// Stand-in for the G4P library's GComponent (package guicomponents): a component drawn on the
// sketch after its draw(), at its position, that answers a mouse click on it while it is shown.
package guicomponents;

import processing.core.PApplet;
import processing.event.MouseEvent;

public abstract class GComponent {
	public static GCScheme globalColor;
	public static processing.core.PFont globalFont;

	// text alignment codes 0, 1, 2: left, centre, right
	static final int[] TEXT_ALIGNS = { PApplet.LEFT, PApplet.CENTER, PApplet.RIGHT };

	public String tag;
	public int eventType;

	final PApplet app;
	String text;
	final int x, y, width, height;
	GCScheme localColor = globalColor;
	int textAlign = 0;
	boolean visible = true;
	GPanel panel;

	GComponent(PApplet app, String text, int x, int y, int width, int height) {
		this.app = app;
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		app.registerMethod("draw", this);
		app.registerMethod("mouseEvent", this);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setColorScheme(int scheme) {
		localColor = GCScheme.getColor(app, scheme);
	}

	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}

	int left() {
		return panel == null ? x : panel.left() + x;
	}

	int top() {
		return panel == null ? y : panel.top() + GPanel.TITLE_HEIGHT + y;
	}

	boolean isShown() {
		return visible && (panel == null || panel.isShown() && !panel.collapsed);
	}

	public void draw() {
		if (panel == null && visible) {
			app.pushStyle();
			display();
			app.popStyle();
		}
	}

	abstract void display();

	void displayText(int textColor, int centreY) {
		app.fill(textColor);
		app.textFont(globalFont);
		app.textAlign(TEXT_ALIGNS[textAlign], PApplet.CENTER);
		app.text(text, left() + 2 + textAlign * (width - 4) / 2, centreY);
	}

	public void mouseEvent(MouseEvent event) {
		if (event.getAction() == MouseEvent.CLICK && isShown() && event.getX() >= left()
				&& event.getX() < left() + width && event.getY() >= top() && event.getY() < top() + height) {
			clicked();
		}
	}

	void clicked() {
	}
}
