/*
 * A two-button support dialog with a title and a message from simple_support_dialog_layout.
 * onCreate sets the layout, binds the views, copies any non-null texts onto them, then attaches
 * click handlers. Either button first runs its listener if one is set and then dismisses the
 * dialog.
 */
package com.rennovex.andisplay.android.j;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennovex.quickshare.R;

public class SupportDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button yesButton;
    private Button noButton;
    private String titleText;
    private String messageText;
    private String yesText;
    private String noText;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    public SupportDialog(Context context) {
        super(context, R.style.simple_dialog_style);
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
        setContentView(R.layout.simple_support_dialog_layout);
        // Tapping outside does not close the dialog.
        setCanceledOnTouchOutside(false);
        // Binding must come after setContentView and before updateTexts and bindListeners, which
        // use the bound views.
        bindViews();
        updateTexts();
        bindListeners();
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

    private void bindListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                // dismiss runs after the listener, so the callback still sees the dialog showing;
                // it runs even when no listener is set.
                dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });
    }

    /**
     * This takes effect only before onCreate, because the title view is updated there alone.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

}
