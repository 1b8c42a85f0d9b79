/*
 * A dialog that shows a title, a message and two buttons from simple_progress_dialog_layout. Only
 * the title has a setter. updateTexts copies each non-null text field onto its view, and any other
 * view keeps the layout's text. No click handlers are attached here, and tapping outside does not
 * close the dialog.
 */
package com.rennovex.andisplay.android.j;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.rennovex.quickshare.R;

public class SimpleProgressDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;

    private Button yesButton;
    private Button noButton;

    private String titleText;
    private String messageText;

    private String yesText;
    private String noText;

    public SimpleProgressDialog(Context context) {
        super(context, R.style.simple_dialog_style);
    }

    private void updateTexts() {
        if (titleText != null) {
            titleView.setText(titleText);
        }
        if (messageText != null) {
            messageView.setText(messageText);
        }
        if (yesText != null) {
            yesButton.setText(yesText);
        }
        if (noText != null) {
            noButton.setText(noText);
        }
    }

    private void bindViews() {
        yesButton = (Button) findViewById(R.id.yes);
        noButton = (Button) findViewById(R.id.no);

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_progress_dialog_layout);
        setCanceledOnTouchOutside(false);

        // Views can only be found after setContentView, and updateTexts needs them bound first.
        bindViews();
        updateTexts();
    }

    /**
     * This works only when called before onCreate, since the title view is filled there and
     * nowhere else.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

}
