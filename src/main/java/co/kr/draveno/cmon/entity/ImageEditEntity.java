/*
 * Pairs a slot type with its image string. The setters let one instance change type in place, so
 * the string has to be updated along with the type to keep its meaning.
 */
package co.kr.draveno.cmon.entity;

import java.io.Serializable;

/**
 * One picture slot while editing an item. Type 0 is an empty slot, 1 a server image id, 2 a local
 * file path.
 */
public class ImageEditEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	int imageType;
	String image;

	public ImageEditEntity(int imageType, String image) {
		this.imageType = imageType;
		this.image = image;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
