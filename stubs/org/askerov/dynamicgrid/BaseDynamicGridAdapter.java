// Stand-in for BaseDynamicGridAdapter of the DynamicGrid library (org.askerov.dynamicgrid; not served),
// with the members ContentListAdapter and SmartPaperBookContentActivity_v3 use. Own code written from
// the callers: the adapter keeps its own copy of the item list (set() replaces it), and
// reorderItems moves one item to a new place; each change is announced with notifyDataSetChanged.
// Subclasses supply getView. The column count is taken for the calls' form only: the GridView lays
// its cells out by its own numColumns.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

	private final ArrayList<Object> m_items = new ArrayList<Object>();

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		m_items.addAll(items);
	}

	public void set(List<?> items) {
		m_items.clear();
		m_items.addAll(items);
		notifyDataSetChanged();
	}

	public void setColumnCount(int columnCount) {
	}

	/** Takes the item out of originalPosition and puts it at newPosition; the items between shift by one. */
	public void reorderItems(int originalPosition, int newPosition) {
		if (originalPosition == newPosition || originalPosition < 0 || newPosition < 0
				|| originalPosition >= m_items.size() || newPosition >= m_items.size())
			return;
		m_items.add(newPosition, m_items.remove(originalPosition));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public Object getItem(int position) {
		return m_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position as id; the library gives each item a stable id that moves with it.
		return position;
	}
}
