/*
 * Shows a static page on how to send expert contributions. The title and body texts come from
 * Copywriting keys, and below them is an image resource. ViewAttacher fills the view fields, so it
 * has to run after setContentView and before any field is used. The left title button closes the
 * page, and the right one does nothing.
 */
package com.zenlevio.tumour.article;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

public class ContributeActivity extends Activity {

	private TitleView title;
	private TextView tv1;
	private TextView tv2;
	private ImageView iv;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribute);
		// The fields stay null until this call binds them to the inflated layout.
		ViewAttacher.attach(this);
		title.setTitleString(new Copywriting("expert_contribute").toString());
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int src) {
				
			}
			
			@Override
			public void OnLeftClick(int src) {
				finish();
			}
		});
		
		// The two texts are joined with blank lines, and further blank lines pad the gap before
		// tv2's text.
		tv1.setText(new Copywriting("welcome_contribute").toString() + "\n\n" + new Copywriting("contribute_email").toString() + "\n\n");
		tv2.setText("\n\n" + new Copywriting("contribute_wechat").toString());
		iv.setImageResource(R.drawable.wechat_code);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contribute, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
