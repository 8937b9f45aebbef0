// Stand-in for the Weibo SDK: an image to share. Nothing is ever sent, so the image is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

	public void setThumbImage(Bitmap bitmap) {
	}
}
