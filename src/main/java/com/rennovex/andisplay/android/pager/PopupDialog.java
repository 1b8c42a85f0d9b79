/*
 * Shows a two-page swipeable dialog whose pages come from item_pager1 and item_pager2, each
 * carrying its own row of two dots with that page's dot selected. onCreate sets the window
 * animation and layout, fills the ViewPager through createPagerAdapter and wires the dismiss image
 * to post a CancelDialogEvent instead of closing the dialog itself.
 */
package com.rennovex.andisplay.android.pager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennovex.andisplay.events.CancelDialogEvent;
import com.rennovex.quickshare.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PopupDialog extends Dialog {

    private ViewPager viewPager = null;
    private ImageView dismissButton = null;

    public PopupDialog(Context context) {
        super(context, R.style.pagerDialog);
    }

    /***
     * create pager adapter
     */
    private PagerAdapter createPagerAdapter() {
        // Pages are built once up front; the dots don't change on swipe because each page's
        // selected dot is fixed when it is built.
        List<View> views = new ArrayList<View>();
        for (int position = 0; position < 2; position++) {
            View realView = null;
            ImageView[] imageViews = new ImageView[2];
            // 7 dp and 5 dp become whole pixels by truncation; at density 1.5, 10.5 gives a width
            // of 10 and 7.5 gives a space of 7.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getContext().getResources().getDisplayMetrics());
            int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());

            // Both dots of a page share this one LayoutParams, so the margins set in the loop
            // apply to each of them.
            final LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(width, width);

            if (position == 0) {
                realView = LayoutInflater.from(getContext()).inflate(R.layout.item_pager1, null);
            }

            if (position == 1) {
                realView = LayoutInflater.from(getContext()).inflate(R.layout.item_pager2, null);
            }

            LinearLayout dotsLayout = (LinearLayout) realView.findViewById(R.id.dots_layout);
            for (int index = 0; index < 2; index++) {
                imageViews[index] = new ImageView(getContext());
                imageViews[index].setBackgroundResource(R.drawable.dialog_dot_selector);
                dotParams.leftMargin = space;
                dotParams.rightMargin = space;
                if (index == position) {
                    imageViews[index].setSelected(true);
                } else {
                    imageViews[index].setSelected(false);
                }
                imageViews[index].setLayoutParams(dotParams);
                // Inserting at index places dot 0 then dot 1 ahead of any children already in
                // dots_layout.
                dotsLayout.addView(imageViews[index], index);
            }

            views.add(realView);
        }

        PagerAdapter adapter = new ViewPagerAdapter(views);
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setWindowAnimations(R.style.popupAnimation);
        setContentView(R.layout.dialog_popup);
        viewPager = (ViewPager) this.findViewById(R.id.dialog_viewpager);
        dismissButton = (ImageView) this.findViewById(R.id.imageview_dismiss_dialog);
        viewPager.setAdapter(createPagerAdapter());
        // A limit of 2 keeps both pages instantiated, so both stay attached as the user swipes.
        viewPager.setOffscreenPageLimit(2);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an event is posted; whatever subscribes to CancelDialogEvent has to dismiss
                // the dialog.
                CancelDialogEvent evt = new CancelDialogEvent();
                EventBus.getDefault().post(evt);
            }
        });

    }

    @Override
    public void show() {
        super.show();

    }
}
