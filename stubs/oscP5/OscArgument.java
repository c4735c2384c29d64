// Stand-in for the oscP5 library's OscArgument: one argument of an OSC message.
package oscP5;

public class OscArgument {
	final Number value;

	OscArgument(Number value) {
		this.value = value;
	}

	public float floatValue() {
		return value.floatValue();
	}
}
