// Stand-in for the Weibo SDK: a web page to share. Nothing is ever sent, so the thumbnail is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;

	public void setThumbImage(Bitmap bitmap) {
	}
}
