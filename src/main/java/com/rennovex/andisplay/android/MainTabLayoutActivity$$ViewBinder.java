/*
 * Binds the activity's views and click handlers from a layout source found through a Finder. bind
 * looks up each required view by id, casts it into the target's fields, and attaches debounced
 * click listeners that call the activity's handler methods. Each view that gets a listener is kept
 * on the returned unbinder, so that unbind can detach the listeners and clear the fields. unbind
 * may run only once per bind.
 */
package com.rennovex.andisplay.android;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.quickshare.R;

public class MainTabLayoutActivity$$ViewBinder<T extends MainTabLayoutActivity> implements ViewBinder<T>  {
    @Override public Unbinder bind(Finder finder, final T target, Object source) {
        ViewUnbinder<T> unbinder = createUnbinder(target);
        target.mViewPager = finder.castView((View) finder.findRequiredView(source, R.id.tabViewPager, "field 'mViewPager'"), R.id.tabViewPager, "field 'mViewPager'");
        target.mTabLayout = finder.castView((View) finder.findRequiredView(source, R.id.tabLayout, "field 'mTabLayout'"), R.id.tabLayout, "field 'mTabLayout'");
        // One local is reused for all three lookups, so each view is stored on the unbinder before
        // it is reassigned; otherwise releaseViews could not reach that view's listener.
        View view;
        view = (View) finder.findRequiredView(source, R.id.connected_ssid_name, "field 'mSsidName' and method 'onOpenWifiSettings'");
        target.mSsidName = finder.castView(view, R.id.connected_ssid_name, "field 'mSsidName'");
        unbinder.ssidView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onOpenWifiSettings();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.help_btn, "field 'mHelpBtn' and method 'onOpenHelpPager'");
        target.mHelpBtn = finder.castView(view, R.id.help_btn, "field 'mHelpBtn'");
        unbinder.helpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onOpenHelpPager();
            }
        });
        // The settings button has no field on the target, so only its view is kept, and only so
        // that its listener can be removed later.
        view = (View) finder.findRequiredView(source, R.id.settings_btn, "method 'onClickSettings'");
        unbinder.settingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickSettings();
            }
        });
        return unbinder;
    }

    /**
     * This hook lets a subclass return its own ViewUnbinder whose releaseViews clears extra
     * bindings.
     */
    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    protected static class ViewUnbinder<T extends MainTabLayoutActivity> implements Unbinder {

        private T target;

        View ssidView;
        View helpView;
        View settingsView;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override public final void unbind() {
            // A null target marks bindings that are already cleared, so a second unbind call
            // throws instead of failing on the null target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            releaseViews(target);
            this.target = null;
        }

        /**
         * Listeners are set to null because the anonymous listeners hold the target; clearing them
         * and the fields leaves the views with no path back to the activity.
         */
        protected void releaseViews(T target) {
            target.mViewPager = null;
            target.mTabLayout = null;
            ssidView.setOnClickListener(null);
            target.mSsidName = null;
            helpView.setOnClickListener(null);
            target.mHelpBtn = null;
            settingsView.setOnClickListener(null);
        }
    }
}
