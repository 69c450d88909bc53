/*
 * Joins several child BaseAdapters end to end into one list adapter, so a list shows the rows of
 * each child in turn. Each insert, remove, enable toggle or child change notice reruns generate
 * from the first affected child. generate rebuilds the per-child row counts and their running
 * totals. The read methods then map a global position to a child index and a local position by
 * scanning those totals. View types are handed out in slots, and each child's types are shifted
 * past the types of earlier slots; a disabled child stays in the list but counts as zero rows.
 */
package com.zenlevio.tumour.view;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LinkAdapter extends BaseAdapter {

	private static final String TAG = "LinkAdapter";
	/**
	 * Child adapters in display order; indices into this list are the keys of countArr,
	 * countSumArr and enableArr.
	 */
	private ArrayList<BaseAdapter> list = new ArrayList<BaseAdapter>();
	/**
	 * Running row total by child index: entry i is the sum of countArr from 0 to i, so the last
	 * entry is what getCount returns.
	 */
	private SparseIntArray countSumArr = new SparseIntArray();
	/**
	 * Running view type total by type slot, not by child index: entry s is the number of types of
	 * slots 0 to s.
	 */
	private SparseIntArray viewTypeCountSumArr = new SparseIntArray();
	/**
	 * Only children whose flag was set hold an entry here; a missing key reads as enabled.
	 */
	private SparseBooleanArray enableArr = new SparseBooleanArray();
	private AdapterTypeManager typeManager = new AdapterTypeManager();
	private SparseIntArray countArr = new SparseIntArray();
	private SparseIntArray viewTypeCountArr = new SparseIntArray();

	/**
	 * Assigns type slots in first-seen order. Adapters of one class share a slot because the Class
	 * is stored, while each instance of a class in excludes gets its own slot because the adapter
	 * itself is stored.
	 */
	private class AdapterTypeManager {
		private List<Object> typeList = new ArrayList<Object>();
		public Class[] excludes = new Class[] { LinkAdapter.class,
				SingleItemFragmentAdapter.class };

		public int size() {
			return typeList.size();
		}

		private boolean isExclude(BaseAdapter adapter) {
			boolean focusEachGroup = false;
			for (Class clz : excludes) {
				if (clz == adapter.getClass()) {
					focusEachGroup = true;
					break;
				}
			}
			return focusEachGroup;
		}

		public void add(BaseAdapter adapter) {
			if (isExclude(adapter)) {
				typeList.add(adapter);
			} else {
				typeList.add(adapter.getClass());
			}
		}

		public int indexOf(BaseAdapter adapter) {
			int viewTypeCount = -1;
			if (isExclude(adapter)) {
				viewTypeCount = typeList.indexOf(adapter);
			} else {
				viewTypeCount = typeList.indexOf(adapter.getClass());
			}
			return viewTypeCount;
		}

		public boolean contains(BaseAdapter adapter) {
			boolean contains = false;
			if (isExclude(adapter)) {
				contains = typeList.contains(adapter);
			} else {
				contains = typeList.contains(adapter.getClass());
			}
			return contains;
		}

	}

	public LinkAdapter() {

	}

	public LinkAdapter(BaseAdapter first, BaseAdapter second) {
		insertAdapter(first, 0);
		insertAdapter(second, 1);
	}

	public LinkAdapter(List<BaseAdapter> adapters) {
		insertAdapter(adapters, 0);
	}

	public LinkAdapter(BaseAdapter[] adapters) {
		insertAdapter(adapters, 0);
	}

	/**
	 * Rebuilds counts from this child onward when it reports a change; nothing happens if the
	 * child is no longer in the list.
	 */
	private void generateAfterAdapter(BaseAdapter adapter) {
		int index = list.indexOf(adapter);
		if (index != -1) {
			generate(index, list.size());
		}
	}

	/**
	 * Moves enable flags at or after index by delta. A negative delta drops the flags of the
	 * removed children.
	 */
	private void shiftEnable(int index, int delta) {
		SparseBooleanArray shifted = new SparseBooleanArray();
		for (int i = 0; i < enableArr.size(); i++) {
			int key = enableArr.keyAt(i);
			if (key < index) {
				shifted.put(key, enableArr.valueAt(i));
			} else if (key >= index - Math.min(0, delta)) {
				shifted.put(key + delta, enableArr.valueAt(i));
			}
		}
		enableArr = shifted;
	}

	/**
	 * Recomputes countArr and countSumArr for children startIndex to endIndex-1, seeding the
	 * running total from the entry before startIndex, so entries before it must already be
	 * current. It also gives a type slot to any child whose class or instance has none yet; slots
	 * are only appended, so earlier type offsets never move.
	 */
	private void generate(int startIndex, int endIndex) {
		if (list.size() != 0) {
			if (startIndex < list.size()) {
				if (endIndex >= 0) {
					if (startIndex < 0) {
						startIndex = 0;
					}
					if (endIndex > list.size()) {
						endIndex = list.size();
					}
					int countSum = 0;
					int viewTypeCountSum = 0;
					if (startIndex > 0) {
						// Example: counts 3 and 0 before index 2 give a seed of 3.
						countSum = countSumArr.get(startIndex - 1);
					}
					for (int indext = startIndex; indext < endIndex; indext++) {
						BaseAdapter baseAdapter = list.get(indext);
						int count = 0;
						// A disabled child adds zero rows but keeps its entry, so indices still
						// line up with list.
						if (enableArr.get(indext, true)) {
							count = baseAdapter.getCount();
						}
						countArr.put(indext, count);
						countSum = countSum + count;
						countSumArr.put(indext, countSum);
						if (!typeManager.contains(baseAdapter)) { // 该adapter不存在
							// A new slot's total starts from the last slot's total, so its types
							// follow all earlier ones.
							if (typeManager.size() > 0) {
								viewTypeCountSum = viewTypeCountSumArr
										.get(typeManager.size() - 1);
							}
							typeManager.add(baseAdapter);
							int viewTypeCount = baseAdapter.getViewTypeCount();

							viewTypeCountArr.put(typeManager.size() - 1,
									viewTypeCount);
							viewTypeCountSum += viewTypeCount;
							viewTypeCountSumArr.put(
									typeManager.size() - 1,
									viewTypeCountSum);
						}
					}
				}
			}
		}
	}

	public void addAdapter(BaseAdapter adapter) {
		insertAdapter(adapter, list.size());
	}

	/**
	 * Indices outside 0 to size are ignored. Enable flags are shifted before regenerating, so the
	 * new child reads as enabled and later flags stay with their children.
	 */
	public void insertAdapter(final BaseAdapter adapter, int index) {
		if (index >= 0 && index <= list.size()) {
			list.add(index, adapter);
			shiftEnable(index, 1);
			// This observer rebuilds counts from the child's current index and then only notifies
			// the views, without the full rebuild in notifyDataSetChanged.
			adapter.registerDataSetObserver(new DataSetObserver() {

				@Override
				public void onChanged() {
					super.onChanged();
					generateAfterAdapter(adapter);

					notifyDataSetChangedInternal();
				}

			});
			generate(index, list.size());
		}
	}
	
	public void notifyDataSetChangedInternal(){
		super.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		generate(0, list.size());
		super.notifyDataSetChanged();
	}

	public void insertAdapter(final List<? extends BaseAdapter> adapters,
			int index) {
		if (index >= 0 && index <= list.size()) {
			for (final BaseAdapter adapter : adapters) {
				// Each child's observer here calls the full notifyDataSetChanged, so every count
				// is rebuilt after the partial rebuild.
				adapter.registerDataSetObserver(new DataSetObserver() {

					@Override
					public void onChanged() {
						super.onChanged();
						generateAfterAdapter(adapter);
						notifyDataSetChanged();
					}

				});
			}
			list.addAll(index, adapters);
			shiftEnable(index, adapters.size());
			generate(index, list.size());
		}
	}

	public void insertAdapter(final BaseAdapter[] adapters, int index) {
		if (index >= 0 && index <= list.size()) {
			int k = 0;
			for (final BaseAdapter adapter : adapters) {
				adapter.registerDataSetObserver(new DataSetObserver() {

					@Override
					public void onChanged() {
						super.onChanged();
						generateAfterAdapter(adapter);
						notifyDataSetChanged();
					}

				});
				// Adding at index + k keeps the array order among the inserted children.
				list.add(index + k, adapter);
				k++;
			}
			shiftEnable(index, adapters.length);
			generate(index, list.size());
		}
	}

	/**
	 * Removes children start to end-1 after clamping to the list. Each pass removes at start
	 * because later children slide down. An empty or reversed range removes nothing and leaves the
	 * flags as they are.
	 */
	public void removeAdapter(int start, int end) {
		if (list.size() != 0) {
			if (start < 0) {
				start = 0;
			}
			if (end > list.size()) {
				end = list.size();
			}
			for (int i = start; i < end; i++) {
				list.remove(start);
			}
			shiftEnable(start, -Math.max(0, end - start));
			generate(start, list.size());
		}
	}

	/**
	 * Only the first occurrence is removed, and later enable flags shift down by one.
	 */
	public void removeAdapter(BaseAdapter adapter) {
		if (list.contains(adapter)) {
			int index = list.indexOf(adapter);
			list.remove(index);
			shiftEnable(index, -1);
			generate(index, list.size());
		}
	}

	/**
	 * enableArr is cleared here as well; type slots and their totals stay, so view type ids
	 * stay stable.
	 */
	public void removeAll() {
		list.clear();
		enableArr.clear();
		countArr.clear();
		countSumArr.clear();
	}

	/**
	 * @param enable
	 *            true is enable , else not
	 */
	public void setEnable(BaseAdapter adapter, boolean enable) {
		int index = list.indexOf(adapter);
		if (index != -1) {
			setEnable(index, enable);
		}
	}

	/**
	 * @param enable
	 *            true is enable , else not
	 */
	public void setEnable(int index, boolean enable) {
		// Counts are rebuilt only when the flag actually changes; a disabled child keeps its type
		// slot.
		if (index >= 0 && index < list.size()) {
			boolean preEnable = enableArr.get(index, true);
			if (enable != preEnable) {
				enableArr.put(index, enable);
				generate(index, list.size());
			}
		}
	}

	public boolean getEnable(BaseAdapter adapter) {
		int index = list.indexOf(adapter);
		if (index != -1) {
			return getEnable(index);
		}
		return false;
	}

	public boolean getEnable(int index) {
		// Out-of-range indices read as disabled, while a child that was never toggled reads as
		// enabled.
		if (index >= 0 && index < list.size()) {
			return enableArr.get(index, true);
		}
		return false;
	}

	public int getSize() {
		return list == null ? 0 : list.size();
	}

	public BaseAdapter getAdapterOfIndex(int index) {
		if (index >= 0 && index < list.size()) {
			return list.get(index);
		}
		return null;
	}

	public int getIndexOfAdapter(BaseAdapter adapter) {
		return list.indexOf(adapter);
	}

	public BaseAdapter getAdapterOfPosition(int position) {
		int index = getIndexOfPosition(position);
		if (index != -1) {
			return getAdapterOfIndex(index);
		}
		return null;
	}

	public int getPositionOfAdapter(BaseAdapter adapter) {
		int index = list.indexOf(adapter);
		return getPositionOfIndex(index);
	}

	/**
	 * Returns the first child whose running total exceeds position, which skips empty and disabled
	 * children. Example: counts 3, 0 and 2 give totals 3, 3 and 5; position 3 maps to index 2, and
	 * position 5 maps to -1.
	 */
	public int getIndexOfPosition(int position) {
		int len = list.size();
		for (int i = 0; i < len; i++) {
			if (countSumArr.get(i) > position) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A child's start position is its running total minus its own count; with the totals above,
	 * index 2 starts at 5 - 2 = 3.
	 */
	public int getPositionOfIndex(int index) {
		if (index >= 0 && index < list.size()) {
			return countSumArr.get(index) - countArr.get(index);
		}
		return -1;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (list != null && list.size() != 0) {
			// The last running total is the sum of the rows of all children.
			count = countSumArr.get(list.size() - 1);
			LogUtil.d(TAG, countSumArr.toString() + " so get count : " + count);
		} else {
			LogUtil.d(TAG, "list is empty so get count : " + count);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		int index = getIndexOfPosition(position);
		BaseAdapter adapter = getAdapterOfIndex(index);
		if (adapter != null) {
			int preCount = getPositionOfIndex(index);
			// The position is made local to the child by subtracting that child's start position.
			object = adapter.getItem(position - preCount);
		}

		return object;
	}

	@Override
	public long getItemId(int position) {
		// The global position doubles as the id, so ids follow rows when children are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View childView = null;
		int index = getIndexOfPosition(position);
		BaseAdapter adapter = getAdapterOfIndex(index);
		if (adapter != null) {
			int preCount = getPositionOfIndex(index);
			childView = adapter.getView(position - preCount, convertView,
					parent);
		}

		return childView;
	}

	@Override
	public int getViewTypeCount() {
		// Reports at least 16. With no slots the lookup at -1 returns 0 and the floor applies, and
		// the value stays constant as long as all slots together need 16 types or fewer.
		int viewCount = Math.max(16, viewTypeCountSumArr
				.get(typeManager.size() - 1));
		LogUtil.d(TAG, viewTypeCountSumArr.toString() + "  so getViewTypeCount : " + viewCount);
		return viewCount;
	}

	@Override
	public int getItemViewType(int position) {
		int viewTypeCount = 0;
		int index = getIndexOfPosition(position);
		BaseAdapter adapter = getAdapterOfIndex(index);
		int preCount = 0;
		int clzPosition = typeManager.indexOf(adapter);
		if (clzPosition > -1) {
			// The start position is looked up by the adapter's first occurrence in the list.
			preCount = getPositionOfAdapter(adapter);
			viewTypeCount = adapter.getItemViewType(position - preCount);
			if (clzPosition > 0) {
				viewTypeCount += viewTypeCountSumArr.get(clzPosition - 1);
			}
			LogUtil.d(TAG, "getItemViewType " + position + "-->" + viewTypeCount);
		}
		return viewTypeCount;
	}
}
