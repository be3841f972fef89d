package com.talrivel.accountkit.data;

import android.graphics.Bitmap;

/**
 * What a share hands on: the picture, its path, the texts, the channel and the share kind.
 */
public class JXShareArg {
	public Bitmap bitmap;
	public String imgPath;
	public String text1;
	public String text2;
	public String text3;
	public String channel;
	public int shareType;
	public int shareUiType;

	public JXShareArg(Bitmap bitmap, String imgPath, String text1, String text2, String text3, String channel,
			int shareType, int shareUiType) {
		this.bitmap = bitmap;
		this.imgPath = imgPath;
		this.text1 = text1;
		this.text2 = text2;
		this.text3 = text3;
		this.channel = channel;
		this.shareType = shareType;
		this.shareUiType = shareUiType;
	}
}
