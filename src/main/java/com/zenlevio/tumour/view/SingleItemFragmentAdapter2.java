/*
 * Adapts a list-type view to show exactly one row whose container layout hosts one given fragment.
 * getView inflates the row once, then waits for a global layout pass before adding the fragment to
 * the container id through the supplied FragmentManager. The fragmentAdded flag and a lookup of
 * the fragment already in that container keep it from being added twice.
 */
package com.zenlevio.tumour.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;

import com.zenlevio.tumour.R;

public class SingleItemFragmentAdapter2 extends BaseAdapter{

		private Context context;
		private FragmentManager fm;
		private Fragment fragment;
		private int layout;
		private int addID;
		/**
		 * Set once the add transaction is committed and never reset, so one adapter instance adds
		 * its fragment at most once.
		 */
		private boolean fragmentAdded=false;
		public SingleItemFragmentAdapter2(Context context,
				FragmentManager fm, Fragment fragment) {
			super();
			this.context = context;
			this.fm=fm;
			this.fragment=fragment;
			layout=R.layout.li_single_item_container;
			addID=R.id.container;
			
		}
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return new Object();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(null == convertView){
				LayoutInflater li = LayoutInflater.from(context);
				convertView=li.inflate(layout, parent, false);
				// The fragment can only be added once the container is laid out
				convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

					@Override
					public void onGlobalLayout() {
						if(null != fm){
							FragmentTransaction ft=fm.beginTransaction();
							// Skips the add when the container already holds this same fragment
							// instance.
							if(fm.findFragmentById(addID)!=fragment){
								if(!fragmentAdded){
									ft.add(addID, fragment);
									ft.commit();
									fragmentAdded=true;
								}
							}
							
						}
						
					}
					
				});
			}
			
			return convertView;
		}


}
