package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D1–D5: goods detail, its pictures and text, reviews and sharing. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	@Test
	public void d3PictureAndTextDetailsLoadTheDescription() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailWeb.class).putExtra("web", "")
				.putExtra("name", "图文详情").putExtra("goods_id", "101");
		GoodsDetailWeb web = Host.start(GoodsDetailWeb.class, intent);
		assertEquals("101", Host.server.last("getGoodsDesc").get("goods_id"));
		WebView page = (WebView) web.findViewById(R.id.webkitWebView1);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("东北产区当季新米"));
		assertTrue(Host.texts(web).contains("图文详情"));
	}
}
