/*
 * A PagerAdapter that uses each page's data item as its key object and recycles page views through
 * a pool. instantiateItem binds a view to the item and shows it, destroyItem returns the view to
 * unusedList, and isViewFromObject matches keys through usedMap.
 */
package com.zenlevio.tumour.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PageListAdapter<T, V extends View> extends PagerAdapter {
    private HashMap<T, V> usedMap = new HashMap<T, V>();
    private List<V> unusedList = new ArrayList<V>();

    protected Context context;

    protected PageListAdapter(Context context) {
        this.context = context;
    }

    protected abstract V createView();

    protected abstract void displayView(T data, V view);

    public abstract T getItem(int position);

    /**
     * Reuses the view already bound to an equal item, otherwise takes one from the pool, otherwise
     * creates one; equal items therefore share a single view.
     */
    private V getView(T data) {
        V view;
        if (usedMap.containsKey(data)) {
            view = usedMap.get(data);
        } else {
            if (!unusedList.isEmpty()) {
                view = unusedList.get(0);
                unusedList.remove(0);
            } else {
                view = createView();
            }
            usedMap.put(data, view);
        }
        return view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T data = getItem(position);
        if (data != null) {
            V view = getView(data);
            if (view != null) {
                container.addView(view);
                displayView(data, view);
            }
        }

        // The data item is the page key; a null item gets no view and null is returned.
        return data;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (usedMap.containsKey(object)) {
            V view = usedMap.remove(object);
            container.removeView(view);
            unusedList.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
         return usedMap.get(object) == view;
    }
    
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on each data change, so
        // displayView runs again for all of them.
        return POSITION_NONE;
    }
}
