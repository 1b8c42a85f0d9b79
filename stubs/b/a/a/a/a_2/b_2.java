/*
 * Stand-in for the builder of an obfuscated dialog library that no registry serves; only the
 * members the app calls. It builds a real dialog: a title, a content layout, and a cancel and an
 * OK button; a button runs its click listener, then its action (e), then closes the dialog.
 */
package b.a.a.a.a_2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class b_2 {

    private final Context context;
    private int layoutId;
    private c_2 contentInit;
    private String title;
    private int positiveText;
    private int negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private e positiveAction;
    private e negativeAction;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private DialogInterface.OnCancelListener cancelListener;

    public b_2(Context context) {
        this.context = context;
    }

    public void a(int layoutId) {
        this.layoutId = layoutId;
    }

    public void a(c_2 contentInit) {
        this.contentInit = contentInit;
    }

    public void a(String title) {
        this.title = title;
    }

    public void b(int text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void a(int text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public void b(e action) {
        positiveAction = action;
    }

    public void a(e action) {
        negativeAction = action;
    }

    public void c(int width) {
        this.width = width;
    }

    public void a(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public Dialog a() {
        final Dialog dialog = new Dialog(context);
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        root.addView(titleView);
        final View content = LayoutInflater.from(context).inflate(layoutId, root, false);
        root.addView(content);
        if (contentInit != null) {
            contentInit.a(content);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(dialog, root, content, negativeText, negativeListener, negativeAction));
        buttons.addView(button(dialog, root, content, positiveText, positiveListener, positiveAction));
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private Button button(final Dialog dialog, final View root, final View content, int text,
                          final View.OnClickListener listener, final e action) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (action != null) {
                    action.a(root, content);
                }
                dialog.dismiss();
            }
        });
        return button;
    }
}
