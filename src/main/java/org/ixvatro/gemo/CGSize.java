/*
 * Width and height whose setters clamp negative values to 0; e.g. new CGSize(-5, 10) holds 0 by
 * 10.
 */
package org.ixvatro.gemo;

public class CGSize {

	private int width;
	private int height;

	public CGSize(int w, int h) {
		this.setWidth(w);
		this.setHeight(h);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width >= 0 ? width : 0;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height >= 0 ? height : 0;
	}
}
