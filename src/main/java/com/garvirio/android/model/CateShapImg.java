/*
 * Stores a square and a rectangle image URL and returns one of them chosen by a shape name.
 */
package com.garvirio.android.model;

public class CateShapImg {
	private String squareUrl;
	private String rectangleUrl;
	
	public CateShapImg(String square, String rectangle){
		squareUrl = square;
		rectangleUrl = rectangle;
	}
	
	/**
	 * Matching ignores case, so Square picks squareUrl; any other name gives the empty string, and
	 * a null shape throws.
	 */
	public String getImgUrl(String shape) {
		String imgUrlString = "";
		if (shape.equalsIgnoreCase("square")) {
			imgUrlString = squareUrl;
		}else if (shape.equalsIgnoreCase("rectangle")) {
			imgUrlString = rectangleUrl;
		}
		
		return imgUrlString;
	}
	
	public String toString() {
		return squareUrl + "::" + rectangleUrl;
	}
	
}
