/*
 * Plain data holder filled through setters. TuTu reads the name for the caption and the image
 * address to download each page's picture.
 */
package com.example.lunbotu;

/**
 * 一条轮播广告:名字(标题)、编号和图片地址
 */
public class ADBean {
	private String id;
	private String adName;
	private String imgUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
