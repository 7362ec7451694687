package org.videolan.libvlc;

/**
 * Stand-in for libVLC's LibVlcException: the checked exception the app catches around
 * Util.getLibVlcInstance(). The stand-in never throws it.
 */
public class LibVlcException extends Exception {
	private static final long serialVersionUID = 1L;
}
