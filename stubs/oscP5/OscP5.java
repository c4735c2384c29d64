// Stand-in for the oscP5 library's OscP5: listens for OSC messages on a UDP port on its own
// thread, hands each to the parent's public oscEvent(OscMessage), and sends OSC messages until it
// is stopped.
package oscP5;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.ByteBuffer;

import netP5.NetAddress;

public class OscP5 {
	final Object parent;
	final Thread listener = new Thread(this::listen);
	DatagramSocket socket;

	public OscP5(Object parent, int port) {
		this.parent = parent;
		try {
			socket = new DatagramSocket(port);
		}
		catch (SocketException e) {
			System.out.println("OscP5: cannot listen on port " + port + ": " + e.getMessage());
			try {
				socket = new DatagramSocket();
			}
			catch (SocketException f) {
				throw new IllegalStateException(f);
			}
			return;
		}
		listener.setName("OscP5 " + port);
		listener.setDaemon(true);
		listener.start();
	}

	void listen() {
		byte[] buffer = new byte[65536];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				OscMessage message = OscMessage.fromBytes(ByteBuffer.wrap(packet.getData(), 0, packet.getLength()));
				Method oscEvent = parent.getClass().getMethod("oscEvent", OscMessage.class);
				oscEvent.invoke(parent, message);
			}
			catch (InvocationTargetException e) {
				e.getCause().printStackTrace();
			}
			catch (IOException | ReflectiveOperationException | RuntimeException e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	// closes the socket and ends the listening thread; the port is free once the thread has left
	// its receive, so wait a moment for that (not long: it may be waiting to hand on a message)
	public void stop() {
		socket.close();
		try {
			listener.join(100);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void send(OscMessage message, NetAddress address) {
		byte[] bytes = message.toBytes();
		try {
			socket.send(new DatagramPacket(bytes, bytes.length, address.socketAddress));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
