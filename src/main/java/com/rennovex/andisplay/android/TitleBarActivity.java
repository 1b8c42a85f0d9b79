package com.rennovex.andisplay.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovex.quickshare.R;

import java.io.File;

import butterknife.ButterKnife;

/**
 * A screen with a title bar above its content. The subclass's layout holds the bar
 * (R.id.tv_title_bar); the bar shows getTitleText().
 */
public abstract class TitleBarActivity extends Activity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        ((TextView) findViewById(R.id.tv_title_bar)).setText(getTitleText());
        applyTitleStyle(0xFF1565C0);
        applyContentStyle(0xFFFFFFFF);
    }

    protected String getTitleText() {
        return getTitle().toString();
    }

    protected void applyTitleStyle(int color) {
        findViewById(R.id.tv_title_bar).setBackgroundColor(color);
    }

    protected void applyContentStyle(int color) {
        getWindow().getDecorView().setBackgroundColor(color);
    }

    public Context getContext() {
        return this;
    }

    public void showTip(String tip) {
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    public void showConfirmDialog(String message, String positive, DialogInterface.OnClickListener onPositive,
                                  String negative, DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .show();
    }

    /**
     * A path worth sending names a readable file with content (a missing file may have been
     * created empty while its size was read).
     */
    public boolean isPathValid(String path) {
        File file = new File(path);
        return file.isFile() && file.canRead() && file.length() > 0;
    }
}
