package com.zenlevio.tumour.baidu;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;

import java.text.SimpleDateFormat;

public class MessageDetailActivity extends BaseActivity {

	private ScrollView scrollView5;
	private TextView tvTime;
	private TextView tvContent;
	private TitleView title;
	
	private BaiduMessage msg;
	
	/**
	 * SimpleDateFormat is not thread-safe; this shared instance is only used on the main thread in
	 * onCreate.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		
		scrollView5 = (ScrollView) findViewById(R.id.scrollView5);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvContent = (TextView) findViewById(R.id.tvContent);
		title = (TitleView) findViewById(R.id.title);
		
		// Requires a BaiduMessage parcelable under the key "message"; without it msg is null and
		// the next line throws.
		msg = getIntent().getParcelableExtra("message");
		tvContent.setText(msg.getContent());
		// Only the date is shown, as "yyyy-MM-dd", e.g. "2015-03-07"; the time of day is dropped.
		tvTime.setText(format.format(msg.getTime()));
		
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void OnLeftClick(int whichComp) {
				finish();
			}
			
			@Override
			public void onRightClick(int whichComp) {
				
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_message_detail, menu);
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

	// BaseActivity's template; this older screen builds itself in onCreate
	@Override
	protected int getLayoutID() {
		return R.layout.activity_message_detail;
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
