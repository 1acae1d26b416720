/*
 * Holds the image-type enum that loadDrawable takes; Avatar is its only value.
 */
package com.zy.student.jpushmessage;

public class ImageCacher {

	public enum EnumImageType {
		Avatar
	}
}
