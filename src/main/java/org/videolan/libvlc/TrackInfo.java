/*
 * Mutable record of public fields describing one media track's format and metadata; it has no
 * methods.
 */
package org.videolan.libvlc;

public class TrackInfo {
	public final static int TYPE_UNKNOWN = -1;
	public final static int TYPE_AUDIO = 0;
	public final static int TYPE_VIDEO = 1;
	public final static int TYPE_TEXT = 2;
	public final static int TYPE_META = 3;
	
	/**
	 * Holds one of the TYPE_ constants above, with -1 meaning the kind is unknown.
	 */
	public int Type;
	public int Id;
    public int Width;
    public int Height;
    public String Codec;
    public float Framerate;
    public int Channels;
    public int Samplerate;
    public String Language;    
    public String Genre;  
    public String Title;
    public String Artist;
    public String Album;
    public long Length;
    public String ArtworkURL;    
}
