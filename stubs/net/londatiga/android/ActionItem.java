// Stand-in for ActionItem of the QuickAction popup library (net.londatiga.android; not served): one
// entry of a QuickAction, with the members the app calls. Own code written from the callers
// (IEActivity1, SmartPaperBookContentActivity_v3).
package net.londatiga.android;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ActionItem {

	private final int m_nActionId;
	private final String m_strTitle;
	private Bitmap m_thumb = null;

	/** actionId is what the click listener receives. Every caller passes a null icon, so none is kept. */
	public ActionItem(int actionId, String title, Drawable icon) {
		m_nActionId = actionId;
		m_strTitle = title;
	}

	/** A picture shown before the title. */
	public void setThumb(Bitmap thumb) {
		m_thumb = thumb;
	}

	int getActionId() {
		return m_nActionId;
	}

	String getTitle() {
		return m_strTitle;
	}

	Bitmap getThumb() {
		return m_thumb;
	}
}
