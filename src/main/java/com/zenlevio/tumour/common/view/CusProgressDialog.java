/*
 * Download progress dialog with a percentage label, a 0–100 bar and a row of continue and cancel
 * actions that can be hidden. It assigns none of the base's three buttons, so its actions use
 * their own click handlers rather than the DialogInterface listeners. setAttribute makes it
 * non-cancelable and swallows the back key. Cancel is delegated to the UpdateUtil given to
 * setUpdateUtilClass.
 */
package com.zenlevio.tumour.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.upgrade.UpgradeUtils;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.util.UpdateUtil;

public class CusProgressDialog extends BaseCustomDialog {
    public CusProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.dialog_custom_progress;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        msgText = (TextView) findViewById(R.id.msg_text);
        percent=(TextView) findViewById(R.id.percent_text);
        progressBar=(ProgressBar) findViewById(R.id.download_progress);
        line=findViewById(R.id.line);
        bottomBtn = (LinearLayout) findViewById(R.id.bottom_btn);
        continueToDownload = (TextView) findViewById(R.id.continueToDownload);
        cancelDownload = (TextView) findViewById(R.id.cancelDownload);
        continueToDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when checkNetWork(true) returns true are the actions hidden and the
                // download started again through UpgradeUtils; otherwise the row stays for another
                // try.
                if(NetWorkUtils.checkNetWork(true)){
                    hideBottomBtn();
                    UpgradeUtils.downApkService(mContext, 0);
                }
            }
        });
        cancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a prior setUpdateUtilClass call this tap does nothing and the dialog
                // stays up.
                if(updateUtil!=null) {
                    updateUtil.dismissDialog(mContext,0);
                }
            }
        });
        // With max 100, setProgress takes a percentage directly.
        progressBar.setMax(100);
    }

    private TextView continueToDownload;
    private TextView cancelDownload;

    @Override
    protected void setAttribute() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consumes back for every key action, down and up, so the dialog can only close
                // from code; other keys pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private TextView percent;
    private ProgressBar progressBar;
    private View line;
    private LinearLayout bottomBtn;
    private UpdateUtil updateUtil;

    public void setUpdateUtilClass(UpdateUtil updateUtilClass) {
        this.updateUtil = updateUtilClass;
    }

    public void showBottomBtn() {
        bottomBtn.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
    }

    public void hideBottomBtn() {
        bottomBtn.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    public void setProgress(int progress) {
        if(percent!=null) {
            // For 45 the label reads "45%" and the bar fills 45 of 100; values are not clamped
            // here.
            percent.setText(progress + "%");
        }
        if(progressBar!=null) {
            progressBar.setProgress(progress);
        }
    }
}
