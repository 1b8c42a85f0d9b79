/*
 * A yes/no confirmation dialog with a title and two message lines. The setters only store texts
 * and listeners in fields. onCreate sets the layout, looks up the views, copies any non-null texts
 * onto them and attaches click handlers, so text setters take effect only when called before
 * onCreate runs. A button click calls the matching listener if one is set and does not dismiss the
 * dialog, which is left to the caller.
 */
package com.rennovex.andisplay.android.j;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennovex.quickshare.R;

public class ConfirmDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView message2View;

    private Button yesButton;
    private Button noButton;

    private String titleText;
    private String messageText;
    private String message2Text;

    private String yesText;
    private String noText;

    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.simple_dialog_style);
        bindViews();
    }

    private void bindViews() {
        yesButton = (Button) findViewById(R.id.yes);
        noButton = (Button) findViewById(R.id.no);

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        message2View = (TextView) findViewById(R.id.message2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_dialog_layout);
        // Tapping outside the dialog does not cancel it.
        setCanceledOnTouchOutside(false);

        // This call must follow setContentView, because the ids are looked up in
        // simple_dialog_layout.
        bindViews();
        updateTexts();
        bindListeners();
    }

    private void bindListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener field is read at click time, so calling setYesButton after the
                // dialog is shown still changes what a click does.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

       noButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (cancelListener != null) {
                   cancelListener.onCancel();
               }
           }
       });
    }

    public void setNoButton(String noText, CancelListener cancelListener) {
        // A null text keeps the text set earlier, while a null listener clears the handler.
        if (noText != null) {
            this.noText = noText;
        }
        this.cancelListener = cancelListener;
    }

    public void setYesButton(String yesText, ConfirmListener confirmListener) {
        if (yesText != null) {
            this.yesText = yesText;
        }
        this.confirmListener = confirmListener;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setMessage2Text(String message2Text) {
        this.message2Text = message2Text;
    }

    /**
     * A null field leaves the layout's own text in that view.
     */
    private void updateTexts() {
        if (titleText != null) {
            titleView.setText(titleText);
        }
        if (messageText != null) {
            messageView.setText(messageText);
        }
        if (message2Text != null) {
            message2View.setText(message2Text);
        }
        if (yesText != null) {
            yesButton.setText(yesText);
        }
        if (noText != null) {
            noButton.setText(noText);
        }
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /**
     * Called when yes is tapped; the dialog stays open afterward.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener{
        void onCancel();
    }
}
