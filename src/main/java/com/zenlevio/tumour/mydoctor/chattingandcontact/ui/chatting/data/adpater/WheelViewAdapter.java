/*
 * Contract for a wheel adapter that hands out Views instead of strings. It reports the item count,
 * builds or reuses a View for each index, and supplies a placeholder View for empty slots. It also
 * lets DataSetObserver instances register for changes to the underlying data.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data.adpater;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * getItem and getEmptyItem both receive a convertView to recycle and the parent ViewGroup. An
 * implementation should return convertView when it is non-null, as getItem's doc asks, rather than
 * inflating again.
 */
public interface WheelViewAdapter {

	/**
	 * 获得 item 在当前的Adapter的数目
	 */
	public int getItemsCount();

	/**
	 * 根据index 来获取对应 Item，先判断convertView 是否为空 ，如果为空再用inflate
	 * 方式 如果不等于空时，直接用返回convertView 便于优化性能
	 * 
	 * @param index
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the observer to register
	 * @see #unregisterDataSetObserver(DataSetObserver)
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer from the data changes
	 * 
	 * @param observer
	 *            Observer to unregister
	 * @see #registerDataSetObserver(DataSetObserver)
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * 获取子项为空时的Item 为不可见状态，但是在正常位置
	 * 
	 * @return an item View
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
}
