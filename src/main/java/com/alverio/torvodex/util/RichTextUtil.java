/*
 * Detects rich-text messages that carry an in-app share link, and opens a rich-text message in the
 * index screen with KEY_RN set.
 */
package com.alverio.torvodex.util;

import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.view.activity.IndexActivity;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;

public class RichTextUtil {

	public static boolean isShareUrl(RichTextMsg msg) {
		String url = msg.getUrl();
		// A null or empty url is never a share link; the trimmed url must contain both the fixed
		// scheme-and-host string and share type 1.
		if (null != url && !"".equals(url) && url.length() != 0) {
			url = url.trim();
			if (url.contains("torvodex://torvodex.app")
					&& url.contains("umShareType=1")) {
				return true;
			}
		}
		return false;
	}
	
	public static void openRichText(Context context, RichTextMsg richTextMsg){
		Intent intent = new Intent();
		intent.setClass(context, IndexActivity.class);
		intent.putExtra("KEY_RN", true);
		intent.putExtra("richTextMsg",richTextMsg);
		context.startActivity(intent);
	}
}
