// Stand-in for the G4P library's GFont (package guicomponents): the font components draw their text in.
package guicomponents;

import processing.core.PApplet;
import processing.core.PFont;

public class GFont {
	public static PFont getFont(PApplet parent, String name, int size) {
		return parent.createFont(name, size);
	}
}
