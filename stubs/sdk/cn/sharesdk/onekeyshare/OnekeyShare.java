// Stand-in for ShareSDK's OnekeyShare: the setters store the share's content; show() runs the customize
// callback for the platform "SystemShare" and hands title, text (with the url when the text lacks it)
// and the image file, if it exists, to Android's share chooser (Intent.ACTION_SEND).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
	private static final String PLATFORM = "SystemShare";
	/**
	 * disableSSOWhenAuthorize, setNotification, setTitleUrl, setComment, setSite, setSiteUrl and
	 * setSilent only store values in this stub, and show() never reads them. ShareSDK's
	 * OnekeyShare acts on them, for example sharing without its edit page after setSilent(true).
	 */
	private boolean disableSSO = false;
	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private boolean silent = false;
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setNotification(int icon, String title) {
		this.notificationIcon = icon;
		this.notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(Context context) {
		Platform platform = new Platform(PLATFORM);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setText(text);
		params.setImagePath(imagePath);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		String body = params.getText();
		if (url != null && (body == null || !body.contains(url))) {
			body = body == null ? url : body + "\n" + url;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		File image = params.getImagePath() == null ? null : new File(params.getImagePath());
		if (image != null && image.exists()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
