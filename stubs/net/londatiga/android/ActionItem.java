// Stand-in for ActionItem of the QuickAction popup library (net.londatiga.android; not served): one
// entry of a QuickAction, with the members the app calls. Own code written from the callers
// (IEActivity1, SmartPaperBookContentActivity_v3).
package net.londatiga.android;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ActionItem {

	private final int m_nActionId;
	private final String m_strTitle;
	private final Drawable m_icon;
	private Bitmap m_thumb = null;

	/** actionId is what the click listener receives; icon may be null. */
	public ActionItem(int actionId, String title, Drawable icon) {
		m_nActionId = actionId;
		m_strTitle = title;
		m_icon = icon;
	}

	/** A picture shown in place of the icon. */
	public void setThumb(Bitmap thumb) {
		m_thumb = thumb;
	}

	int getActionId() {
		return m_nActionId;
	}

	String getTitle() {
		return m_strTitle;
	}

	Drawable getIcon() {
		return m_icon;
	}

	Bitmap getThumb() {
		return m_thumb;
	}
}
