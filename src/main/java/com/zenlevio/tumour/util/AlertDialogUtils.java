/*
 * Shows a non-cancelable loading dialog, built on AlertDialog, with an animated image and a text
 * field for progress. The content view is inflated only after the first show() inside showDialog,
 * so setPercentage and setPercentText need showDialog to have run first. hideDialog dismisses the
 * dialog and stops the frame animation.
 */
package com.zenlevio.tumour.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;

public class AlertDialogUtils extends AlertDialog {
    private Context context;

    private TextView percentage;

    private AnimationDrawable loadingAnimation;

    /**
     * The context is kept so initView can inflate the layout later.
     */
    public AlertDialogUtils(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public AlertDialogUtils(Context context) {
        // Uses the app's dialog style by default.
        this(context, R.style.dialog);
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_view_loading_percent, null);

        percentage = (TextView) view.findViewById(R.id.percentage);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewAnim);
        // The image's background must be an AnimationDrawable, because showDialog and hideDialog
        // start and stop its frames.
        loadingAnimation = (AnimationDrawable) imageView.getBackground();
        setContentView(view);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setPercentage(int progress) {
        // Writes a loading label followed by the number and a percent sign, so 42 ends in "42%".
        percentage.setText("正在加载" + progress + "%");
    }

    public void setPercentText(String str) {
        this.percentage.setText(str);
    }

    public void showDialog() {
        if (!isShowing()) {
            // show() comes before initView because the layout is set on a dialog that is already
            // showing; a call while showing skips both steps.
            show();
            initView();
        }

        // Runs on every call, so a repeated call restarts a stopped animation without rebuilding
        // the view.
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
    }

    public void hideDialog() {
        if (isShowing()) {
            dismiss();
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        }
    }
}
