package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's Symbol (old 2.x API): how a Geometry is drawn. Color is a
// non-static inner class, made with symbol.new Color(argb).
public class Symbol {
	private Color color;
	private int lineWidth;

	public class Color {
		private final int argb;

		public Color() {
			this(0xff000000);
		}

		public Color(int argb) {
			this.argb = argb;
		}

		/** The colour as 0xAARRGGBB. */
		public int getColor() {
			return argb;
		}
	}

	public void setPointSymbol(Color color) {
		this.color = color;
	}

	public void setLineSymbol(Color color, int width) {
		this.color = color;
		this.lineWidth = width;
	}

	public Color getColor() {
		return color;
	}

	public int getLineWidth() {
		return lineWidth;
	}
}
