// Stand-in for the G4P library's GCScheme (package guicomponents): the colours a component is drawn in.
package guicomponents;

import processing.core.PApplet;

public class GCScheme {
	// base colour of each scheme: blue, green, red, purple, yellow, cyan, grey
	static final int[][] SCHEMES = { { 60, 100, 200 }, { 50, 160, 60 }, { 200, 60, 60 }, { 140, 70, 180 },
			{ 220, 190, 40 }, { 40, 170, 190 }, { 130, 130, 130 } };

	final int fill, border, text;

	GCScheme(PApplet parent, int[] base) {
		fill = parent.color(base[0], base[1], base[2]);
		border = parent.color(base[0] / 2, base[1] / 2, base[2] / 2);
		text = parent.color(255);
	}

	public static GCScheme getColor(PApplet parent, int scheme) {
		return new GCScheme(parent, SCHEMES[PApplet.constrain(scheme, 0, SCHEMES.length - 1)]);
	}
}
