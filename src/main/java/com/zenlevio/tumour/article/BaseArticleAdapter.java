/*
 * Leaves each row's views to a holder class that the subclass names. On the first inflation of a
 * row it builds the holder by reflection, binds the views into it and keeps it in the row's tag.
 * Every later getView reuses that holder and passes it to bindView with the row's article.
 */
package com.zenlevio.tumour.article;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.view.ViewAttacher;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * An article list's adapter: each row is the given layout, its views bound into a new holder of
 * the given class (ViewAttacher, by field name), and the subclass fills the holder from the row's
 * article.
 */
public abstract class BaseArticleAdapter extends BaseAdapter {

    private final Class<?> holderClass;
    private final int layout;
    private Context context;
    private List<ArticleInfo> list;

    public BaseArticleAdapter(Class<?> holderClass, int layout) {
        this.holderClass = holderClass;
        this.layout = layout;
    }

    protected abstract void bindView(Object holder, ArticleInfo info);

    /**
     * Must be called before the list is shown, because getView inflates rows with this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setList(List<ArticleInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setList.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, layout, null);
            try {
                // The holder class needs a no-argument constructor; setAccessible lets that
                // constructor be private.
                Constructor<?> c = holderClass.getDeclaredConstructor();
                c.setAccessible(true);
                Object holder = c.newInstance();
                ViewAttacher.attach(convertView, holder);
                convertView.setTag(holder);
            } catch (ReflectiveOperationException e) {
                // A holder class that cannot be built fails the row at once instead of leaving it
                // unbound.
                throw new IllegalStateException(e);
            }
        }
        // Recycled rows skip creation and reuse the holder already kept in their tag.
        bindView(convertView.getTag(), list.get(position));
        return convertView;
    }
}
