/*
 * Declares an empty entry point, so running it does nothing.
 */
package org.videolan.wifi;

public class Test {
	public static void main(String[] args) {
	}
}
