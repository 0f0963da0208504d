// Stand-in for ShareSDK's Platform: a named share target (OnekeyShare uses one, Android's share chooser),
// and ShareParams, the text and image path a share sends, which the customize callback may change.
package cn.sharesdk.framework;

public class Platform {
	private String name;

	public Platform(String name) {
		this.name = name;
		ShareSDK.register(name);
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {
		private String text;
		private String imagePath;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
