package org.videolan.libvlc;

/**
 * Stand-in for libVLC's IVideoPlayer: the screen that LibVLC.attachSurface is given, told the
 * size of the video it shows.
 */
public interface IVideoPlayer {
	void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
