/*
 * Works out which IP families the device can use, and checks whether strings are valid IPv4 or
 * IPv6 addresses. detectIpStack scans the interfaces that are up for usable addresses other than
 * loopback. If it finds only one family, it decides from that alone. If it finds both or neither,
 * it falls back to ipv4ConnectTest and ipv6ConnectTest, which resolve the probe host fields and
 * try a zero-length UDP send through udpConnectTest2. The result, 0 to 3, is stored in a static
 * field that getIpStack returns on later calls. isIpv6Address reuses isIpv4Address to check an
 * embedded dotted tail.
 */
package com.tencent.tmf.shark.utils.net;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import shark.Logger2;

public class IpStackUtil {
	/**
	 * Result of the last detectIpStack run, from 0 to 3; each run overwrites it and nothing else
	 * resets it.
	 */
	private static int cachedIpStack;
	/**
	 * Targets of the route probes, set from the app's settings; null probes the loopback.
	 */
	public static String ipv4ProbeHost, ipv6ProbeHost;

	public static boolean isIpv4Address(String s) {
		if (TextUtils.isEmpty(s)) {
			return false;
		}
		try {
			if (s.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
				String[] sub = s.split("\\.");
				if (sub.length < 4) {
					return false;
				}

				if (Integer.parseInt(sub[0]) > 255 || Integer.parseInt(sub[1]) > 255
						|| Integer.parseInt(sub[2]) > 255 || Integer.parseInt(sub[3]) > 255) {
					return false;
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Success only means the OS accepted a zero-length datagram to addr, which needs a route for
	 * that address family. Nothing is awaited back, so whether the peer exists is not tested.
	 */
	public static boolean udpConnectTest2(InetAddress addr, int port) {
		boolean ret = false;
		DatagramSocket sock = null;
		try {
			byte[] data = new byte[0];
			// Passing null creates an unbound socket, and send binds it to an ephemeral local
			// port.
			sock = new DatagramSocket(null);
			DatagramPacket sendPacket = new DatagramPacket(data, 0, addr, port);
			sock.send(sendPacket);
			// If send throws, the socket is closed in the finally block.
			sock.close();
			ret = true;
			Logger2.info("IPStackUtil", "[shark_ipv6]udpConnectTest(), success: " + addr);
		} catch (Throwable e) {
			ret = false;
			Logger2.debug("IPStackUtil", "[shark_ipv6]udpConnectTest(), failed: " + addr + ", e: " + e, e);
		} finally {
			if (sock != null) {
				sock.close();
			}
		}
		return ret;
	}

	public static int getIpStack() {
		// A cached 0 looks the same as no cache, so a device that detects 0 runs the full
		// detection again on every call.
		if (cachedIpStack != 0) {
			return cachedIpStack;
		} else {
			return detectIpStack();
		}
	}

	@TargetApi(9)
	public static int detectIpStack() {
		boolean hasIpv4Address = false;
		boolean hasIpv6Address = false;
		boolean ipv4Connectable = false;
		boolean ipv6Connectable = false;
		int res = 0;
		// Before API 9, NetworkInterface lacks isUp and getInterfaceAddresses, so IPv4-only (1) is
		// assumed and nothing is cached.
		if (Build.VERSION.SDK_INT < 9) {
			return 1;
		}
		long timeStart = System.currentTimeMillis();
		try {
			Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();
			while (ifs.hasMoreElements()) {
				NetworkInterface thif = ifs.nextElement();
				if (!thif.isUp()) {
					continue;
				}

				List<InterfaceAddress> ifaddrs = thif.getInterfaceAddresses();
				if ((ifaddrs != null) && (ifaddrs.size() != 0)) {
					Logger2.info("IPStackUtil", "[shark_ipv6]networkInterfaceDisplayName: " + thif.getDisplayName());
					for (int i = 0; i < ifaddrs.size(); i++) {
						InterfaceAddress ifaddr = ifaddrs.get(i);
						InetAddress addr = ifaddr.getAddress();
						if (addr.isLoopbackAddress()) {
							continue;
						}

						Logger2.verbose("IPStackUtil", "[shark_ipv6] (" + i + ") address: " + addr);
						if (addr instanceof Inet4Address) {
							hasIpv4Address = true;
							Logger2.info("IPStackUtil", "[shark_ipv6]** IPv4 address **");
							continue;
						} else if (addr instanceof Inet6Address) {
							Inet6Address v6addr = (Inet6Address) addr;
							// Wildcard, loopback and link-local IPv6 addresses cannot carry
							// traffic beyond the local link, so they do not count as usable IPv6.
							if (v6addr.isAnyLocalAddress() || v6addr.isLoopbackAddress()
									|| v6addr.isLinkLocalAddress()) {
								Logger2.verbose("IPStackUtil",
										"[shark_ipv6]special IPv6 address, isAnyLocalAddress : "
												+ addr.isAnyLocalAddress() + ", isLoopbackAddress : "
												+ addr.isLoopbackAddress() + ", isLinkLocalAddress: "
												+ addr.isLinkLocalAddress());
								continue;
							}

							hasIpv6Address = true;
							Logger2.info("IPStackUtil", "[shark_ipv6]** normal IPv6 address **");
							continue;
						}
					}
				}
			}

			// Finding exactly one family decides the result directly. Finding both or neither is
			// ambiguous, so both UDP probes run and decide instead; e.g. the IPv4 probe succeeding
			// while the IPv6 probe fails gives 1.
			if ((hasIpv4Address && hasIpv6Address) || (!hasIpv4Address && !hasIpv6Address)) {
				ipv4Connectable = ipv4ConnectTest();
				ipv6Connectable = ipv6ConnectTest();
				if (ipv4Connectable && ipv6Connectable) {
					res = 3;
				} else if (ipv4Connectable) {
					res = 1;
				} else {
					if (!ipv6Connectable) {
						res = 0;
					} else {
						res = 2;
					}
				}
			} else {
				// Here only IPv4 addresses give 1 and only IPv6 addresses give 2.
				if (hasIpv4Address) {
					res = 1;
				} else {
					if (!hasIpv6Address) {
						res = 0;
					} else {
						res = 2;
					}
				}
			}
		} catch (Throwable e) {
			// An exception while listing interfaces leaves res at 0, and that 0 is cached below
			// like any other result.
			Logger2.warn("IPStackUtil", "[shark_ipv6]getLocalIPStack(), e: " + e, e);
		}
		cachedIpStack = res;
		Logger2.info("IPStackUtil",
				"[shark_ipv6_cost]getLocalIPStack(), ipStack: " + res + " cost(ms): "
						+ (System.currentTimeMillis() - timeStart));
		return res;
	}

	public static boolean isIpv6Address(String s) {
		if (TextUtils.isEmpty(s))
			return false;

		boolean zip = s.contains("::"); // IPv6 zip format, e.g. 1::1:1

		// only one "::" is allowed (e.g. 1:1:1440::3::1:1 is not allowed)
		if (zip && (s.indexOf("::") != s.lastIndexOf("::"))) {
			return false;
		}

		// A single colon at either end cannot start or end a valid address, e.g. ":1::2" is
		// rejected.
		if ((s.startsWith(":") && !s.startsWith("::")) || (s.endsWith(":") && !s.endsWith("::"))) {
			return false;
		}

		String[] sub = s.split(":");
		// String.split keeps leading empty strings and drops trailing ones. So "1::" yields ["1"]
		// and gets one empty part added, while "::1" yields ["","","1"] and loses one; either way
		// a single empty slot is left for the "::".
		if (zip) {
			List<String> list = new ArrayList<String>(Arrays.asList(sub));

			// in this case, split ignore the empty "" in the last
			if (s.endsWith("::")) {
				list.add("");
			} else if (s.startsWith("::")) {
				if (!list.isEmpty())
					list.remove(0);
			}

			sub = (String[]) list.toArray(new String[list.size()]);
		}

		if (sub.length > 8) {
			return false;
		}

		int groupNum = 0; // how many groups
		int emptyNum = 0;
		for (int i = 0; i < sub.length; ++i) {
			String g = sub[i];
			// An empty part marks the "::" and counts as one group; two empty parts in a row are
			// rejected.
			if (g.length() == 0) {
				++emptyNum;
				if (emptyNum > 1) {
					return false;
				}
				++groupNum;
				continue;
			} else {
				emptyNum = 0;
			}

			// 是不是格式为 ::ffff:192.168.x.x 这种的 ipv6字符串
			if (i == sub.length - 1 && g.contains(".")) {
				if (isIpv4Address(g)) {
					// A dotted IPv4 tail fills 32 bits, so it counts as two 16-bit groups.
					groupNum += 2;
					continue;
				} else {
					return false;
				}
			}

			if (g.length() > 4) {
				return false;
			}

			try {
				int num = Integer.parseInt(g, 16);
				// With at most four hex digits, a part can only fall out of range by being
				// negative, e.g. "-1" parses to -1 and is rejected.
				if (num < 0 || num > 65535) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}

			++groupNum;
		}

		if (groupNum > 8) {
			return false;
		}

		// Without "::" all eight groups must be present. With it, fewer are allowed because the
		// empty slot stands for the missing ones.
		if (groupNum < 8 && !zip) {
			return false;
		}

		return true;
	}

	/**
	 * InetAddress.getByName(null) gives the loopback, so an unset ipv6ProbeHost probes the
	 * loopback. A resolution failure returns false. Port 65535 is only the target of the send.
	 */
	public static boolean ipv6ConnectTest() {
		try {
			InetAddress ipv6Addr = InetAddress.getByName(ipv6ProbeHost);
			return udpConnectTest2(ipv6Addr, 65535);
		} catch (Throwable e) {
			Logger2.debug("IPStackUtil", "ipv6ConnectTest exception: ", e);
			return false;
		}
	}

	/**
	 * Same probe as ipv6ConnectTest, but it resolves ipv4ProbeHost.
	 */
	public static boolean ipv4ConnectTest() {
		try {
			InetAddress ipv4Addr = InetAddress.getByName(ipv4ProbeHost);
			return udpConnectTest2(ipv4Addr, 65535);
		} catch (Throwable e) {
			Logger2.debug("IPStackUtil", "ipv4ConnectTest exception: ", e);
			return false;
		}
	}

}
