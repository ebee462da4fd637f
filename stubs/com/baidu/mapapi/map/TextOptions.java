// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
	private String text;
	private LatLng position;
	private int bgColor;
	private int fontColor = 0xFF000000;
	private int fontSize = 12;

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public TextOptions bgColor(int color) {
		bgColor = color;
		return this;
	}

	public TextOptions fontColor(int color) {
		fontColor = color;
		return this;
	}

	public TextOptions fontSize(int size) {
		fontSize = size;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (text == null || text.length() == 0 || position == null) {
			throw new IllegalArgumentException("when you add a text overlay, you must set its text and position");
		}
		// The background colour, font colour and font size are not copied to the Text in this
		// stub, unlike the SDK's Text.
		Text t = new Text();
		t.text = text;
		t.position = position;
		return t;
	}
}
