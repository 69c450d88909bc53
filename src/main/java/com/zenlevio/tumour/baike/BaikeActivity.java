/*
 * Shows a grid of categories, first from a JSON copy kept in private shared preferences and then
 * from a fresh server response, and opens a detail screen for the tapped category. onCreate wires
 * the title bar and the grid to an adapter that shares the list field, then calls
 * loadBaikeCategory. parseData refills that list in place and saveData overwrites the stored copy,
 * so the next launch starts from the last response.
 */
package com.zenlevio.tumour.baike;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaikeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private TitleView title;
	private LoadingView ldv;
	private GridView gv;
	
	private BaikeCategoryAdapter adapter;
	/**
	 * The adapter is built on this exact list instance, so it must be cleared and refilled, never
	 * replaced, for the grid to see new data.
	 */
	private List<BaikeCategory> list = new ArrayList<BaikeCategory>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baike);
		
		ViewAttacher.attach(this);
		
		title.setTitleString(new Copywriting("fun_name_edu").toString());
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void OnLeftClick(int whichComp) {
				finish();
			}
			
			@Override
			public void onRightClick(int whichComp) {
				
			}
		});
		
		// An end of 0 makes the adapter keep this list by reference instead of taking a sublist.
		adapter = new BaikeCategoryAdapter(this, list, 0, 0);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		
		loadBaikeCategory();
	}

	private void loadBaikeCategory() {
		JSONObject jo = getSavedData();
		// With a stored copy the grid fills at once and no loading view appears; the request below
		// runs either way and replaces the data when it returns.
		if (null != jo) {
			parseData(jo);
		} else {
			ldv.switchToLoading();
		}
		
		APIService.getInstance().getBaikeCategory(this, new HttpHandler() {
			
			@Override
			public void onFailure(String status, String errInfo) {
				super.onFailure(status, errInfo);
			}
			
			@Override
			public void onError() {
				super.onError();
			}

			@Override
			public void onEnd(String status, String errInfo, JSONObject resultJo) {
				super.onEnd(status, errInfo, resultJo);
				// The new response is shown first and only then written over the stored copy.
				parseData(resultJo);
				saveData(resultJo);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Switches from the loading view back to the grid; this also runs when a stored
				// copy was already on screen, where it changes nothing visible.
				ldv.switchToContent();
			}
		});
	}
	
	/**
	 * Returns null when the key is absent, holds an empty string, or cannot be parsed as a JSON
	 * object, so the caller falls back to the loading view.
	 */
	private JSONObject getSavedData() {
		SharedPreferences sp = getSharedPreferences("cancer_type", MODE_PRIVATE);
		if (sp.contains("data")) {
			String data = sp.getString("data", null);
			if (!TextUtils.isEmpty(data)) {
				try {
					return new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}
		}
		return null;
	}
	
	private void saveData(JSONObject resultJo) {
		SharedPreferences sp = getSharedPreferences("cancer_type", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// The whole response is stored as one string, and commit writes it synchronously before
		// returning.
		ed.putString("data", resultJo.toString());
		ed.commit();
	}

	private void parseData(JSONObject resultJo) {
		// A response without a "list" array leaves the current items and the grid untouched.
		JSONArray ja = resultJo.optJSONArray("list");
		if (null != ja) {
			Gson g = new Gson();
			Type t = new TypeToken<ArrayList<BaikeCategory>>(){}.getType();
			ArrayList<BaikeCategory> listTemp = new ArrayList<BaikeCategory>();
			listTemp = g.fromJson(ja.toString(), t);
			list.clear();
			list.addAll(listTemp);
			
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_baike, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaikeCategory cate = (BaikeCategory) parent.getAdapter().getItem(position);
		// Padding cells past the real items return null from the adapter, so taps on them do
		// nothing.
		if (null != cate) {
			MobclickAgent.onEvent(this, "eduction_category_click", cate.getId());
			
			Intent it = new Intent(this, BaikePhaseActivity.class);
			it.putExtra("category", cate);
			startActivity(it);
		}
	}

	// BaseActivity's template; this older screen sets its own layout in onCreate (a layout with
	// fragments can't be inflated twice)
	@Override
	protected int getLayoutID() {
		return R.layout.other_blank;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshData() {
	}
}
