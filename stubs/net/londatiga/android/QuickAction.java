// Stand-in for QuickAction of the QuickAction popup library (net.londatiga.android; not served), with
// the members the app calls. Own code written from the callers (IEActivity1,
// SmartPaperBookContentActivity_v3, the adapters that implement the listener): a PopupWindow below the
// anchor that lists the items (thumb if any, then title) in a row (HORIZONTAL) or a column (VERTICAL).
// A tap reports the item's position and action id to the OnActionItemClickListener, then closes the
// popup; every close (a tap, outside touch, back) is reported to the OnDismissListener.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class QuickAction {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context m_context;
	private final int m_nOrientation;
	private final ArrayList<ActionItem> m_items = new ArrayList<ActionItem>();
	private OnActionItemClickListener m_itemClickListener = null;
	private OnDismissListener m_dismissListener = null;
	private PopupWindow m_popup = null;

	public QuickAction(Context context, int orientation) {
		m_context = context;
		m_nOrientation = orientation;
	}

	public void addActionItem(ActionItem action) {
		m_items.add(action);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		m_itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		m_dismissListener = listener;
	}

	/** Shows the items below the anchor view (the list is built anew, so it may be shown again). */
	public void show(View anchor) {
		dismiss();
		LinearLayout list = new LinearLayout(m_context);
		list.setOrientation(m_nOrientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.argb(230, 38, 38, 38));
		int nPad = dp(10);
		for (int i = 0; i < m_items.size(); i++) {
			final int nPos = i;
			final ActionItem item = m_items.get(i);
			TextView tv = new TextView(m_context);
			tv.setText(item.getTitle());
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(nPad, nPad, nPad, nPad);
			tv.setCompoundDrawablePadding(nPad);
			if (item.getThumb() != null)
				tv.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(m_context.getResources(), item.getThumb()), null, null, null);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_itemClickListener != null)
						m_itemClickListener.onItemClick(QuickAction.this, nPos, item.getActionId());
					dismiss();
				}
			});
			list.addView(tv);
		}

		m_popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		m_popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_popup.setOutsideTouchable(true);
		m_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				m_popup = null;
				if (m_dismissListener != null)
					m_dismissListener.onDismiss();
			}
		});
		m_popup.showAsDropDown(anchor);
	}

	private void dismiss() {
		if (m_popup != null)
			m_popup.dismiss();
	}

	private int dp(int n) {
		return (int) (n * m_context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
