// Stand-in for org.kobjects.base64.Base64 (kobjects, shipped with ksoap2; not served by any registry).
package org.kobjects.base64;

public class Base64 {

	/** Standard Base64 (RFC 4648 alphabet, with padding, no line breaks). */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
