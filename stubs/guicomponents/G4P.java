// Stand-in for the G4P library (package guicomponents): the switch for its console messages.
package guicomponents;

public class G4P {
	// this stand-in prints no messages of its own, so there is nothing to switch off
	public static void messagesEnabled(boolean enabled) {
	}
}
