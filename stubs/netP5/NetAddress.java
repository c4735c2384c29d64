// Stand-in for the oscP5 library's netP5.NetAddress: a host and port to send OSC messages to.
package netP5;

import java.net.InetSocketAddress;

public class NetAddress {
	public final InetSocketAddress socketAddress;

	public NetAddress(String host, int port) {
		socketAddress = new InetSocketAddress(host, port);
	}
}
