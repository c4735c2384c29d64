// Stand-in for the oscP5 library's OscMessage: an address pattern and its arguments,
// read from and written to OSC packets (strings and floats/ints, big-endian, padded to 4 bytes).
package oscP5;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds an address and numeric arguments, writing every argument as a float and reading only float
 * and int type tags; oscP5's OscMessage also adds ints, strings and other types, which this stub
 * cannot.
 */
public class OscMessage {
	final String address;
	final List<Number> arguments = new ArrayList<Number>();

	public OscMessage(String address) {
		this.address = address;
	}

	public void add(float value) {
		arguments.add(value);
	}

	public String addrPattern() {
		return address;
	}

	public OscArgument get(int index) {
		return new OscArgument(arguments.get(index));
	}

	byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder typeTags = new StringBuilder(",");
		for (int i = 0; i < arguments.size(); i++) {
			typeTags.append('f');
		}
		writeString(out, address);
		writeString(out, typeTags.toString());
		for (Number argument : arguments) {
			out.writeBytes(ByteBuffer.allocate(4).putFloat(argument.floatValue()).array());
		}
		return out.toByteArray();
	}

	static OscMessage fromBytes(ByteBuffer packet) {
		OscMessage message = new OscMessage(readString(packet));
		String typeTags = packet.hasRemaining() ? readString(packet) : ",";
		for (char type : typeTags.substring(1).toCharArray()) {
			if (type == 'f') {
				message.arguments.add(packet.getFloat());
			}
			else if (type == 'i') {
				message.arguments.add(packet.getInt());
			}
			else {
				throw new IllegalArgumentException("OSC type " + type + " is not read");
			}
		}
		return message;
	}

	static void writeString(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(bytes);
		out.writeBytes(new byte[4 - bytes.length % 4]);
	}

	static String readString(ByteBuffer packet) {
		int start = packet.position();
		while (packet.get() != 0) {
		}
		String text = new String(packet.array(), start, packet.position() - 1 - start, StandardCharsets.US_ASCII);
		packet.position((packet.position() + 3) / 4 * 4);
		return text;
	}
}
