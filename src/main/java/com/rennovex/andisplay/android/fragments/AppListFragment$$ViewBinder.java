/*
 * Connects AppListFragment to its layout. bind finds the recycler view and eight buttons in source
 * by id and stores each one in the matching fragment field. For each button, it also records the
 * view in a ViewUnbinder and attaches a debouncing click listener that forwards to
 * sendControlEventCmd. The returned ViewUnbinder's unbind later clears those fields and listeners;
 * it requires a completed bind and may be called only once.
 */
package com.rennovex.andisplay.android.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.quickshare.R;

// Generated code from Butter Knife. Do not modify!
public class AppListFragment$$ViewBinder<T extends com.rennovex.andisplay.android.fragments.AppListFragment> implements ViewBinder<T> {
  /**
   * Protected so that a subclass binder can supply its own ViewUnbinder.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView throws if the id is absent from source, and castView throws if the view is
    // not a RecyclerView; the quoted text only names the field in the error message.
    target.appListView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.app_list_recyclerView, "field 'appListView'"), R.id.app_list_recyclerView, "field 'appListView'");
    // One local is reused for each button in turn.
    View view;
    view = finder.findRequiredView(source, R.id.power, "field 'mPowerBtn' and method 'sendControlEventCmd'");
    target.mPowerBtn = (Button) finder.castView(view, R.id.power, "field 'mPowerBtn'");
    // The unbinder keeps the View itself, so it can remove the listener even after the fragment
    // field has been changed.
    unbinder.powerView = view;
    // Butter Knife's debouncing listener ignores a click that arrives before its reset is posted
    // to the main thread, so a quick double tap forwards only one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The clicked view is cast to Button and passed on; sendControlEventCmd picks its action
        // from the button's id, which is why all eight listeners can share one method.
        target.sendControlEventCmd((Button) finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    // The same steps repeat for each remaining button; only the id, the field and the unbinder
    // slot change.
    view = finder.findRequiredView(source, R.id.apps, "field 'mAppsBtn' and method 'sendControlEventCmd'");
    target.mAppsBtn = (Button) finder.castView(view, R.id.apps, "field 'mAppsBtn'");
    unbinder.appsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd((Button) finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.vol_minus, "field 'mVolumeMinusBtn' and method 'sendControlEventCmd'");
    target.mVolumeMinusBtn = (Button) finder.castView(view, R.id.vol_minus, "field 'mVolumeMinusBtn'");
    unbinder.volumeMinusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd((Button) finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.vol_plus, "field 'mVolumePlusBtn' and method 'sendControlEventCmd'");
    target.mVolumePlusBtn = (Button) finder.castView(view, R.id.vol_plus, "field 'mVolumePlusBtn'");
    unbinder.volumePlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd((Button) finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.write, "field 'mWriteBtn' and method 'sendControlEventCmd'");
    target.mWriteBtn = (Button) finder.castView(view, R.id.write, "field 'mWriteBtn'");
    unbinder.writeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd((Button) finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.home, "field 'mHomeBtn' and method 'sendControlEventCmd'");
    target.mHomeBtn = (Button) finder.castView(view, R.id.home, "field 'mHomeBtn'");
    unbinder.homeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd((Button) finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.mute, "field 'mMuteBtn' and method 'sendControlEventCmd'");
    target.mMuteBtn = (Button) finder.castView(view, R.id.mute, "field 'mMuteBtn'");
    unbinder.muteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd((Button) finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.menu, "field 'mMenuBtn' and method 'sendControlEventCmd'");
    target.mMenuBtn = (Button) finder.castView(view, R.id.menu, "field 'mMenuBtn'");
    unbinder.menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd((Button) finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    // The caller must keep this object to clear the bindings later.
    return unbinder;
  }

  /**
   * Holds the bound fragment and the eight clickable views until unbind runs.
   */
  protected static class ViewUnbinder<T extends com.rennovex.andisplay.android.fragments.AppListFragment> implements Unbinder {
    private T target;

    /**
     * Package-private so that bind in the enclosing class can fill these slots directly.
     */
    View powerView;

    View appsView;

    View volumeMinusView;

    View volumePlusView;

    View writeView;

    View homeView;

    View muteView;

    View menuView;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    /**
     * Dereferences all eight views, so it depends on bind having set every slot. Removing the
     * listeners stops the views from calling back into the fragment.
     */
    protected void releaseViews(T target) {
      target.appListView = null;

      powerView.setOnClickListener(null);
      target.mPowerBtn = null;
      appsView.setOnClickListener(null);
      target.mAppsBtn = null;
      volumeMinusView.setOnClickListener(null);
      target.mVolumeMinusBtn = null;
      volumePlusView.setOnClickListener(null);
      target.mVolumePlusBtn = null;
      writeView.setOnClickListener(null);
      target.mWriteBtn = null;
      homeView.setOnClickListener(null);
      target.mHomeBtn = null;
      muteView.setOnClickListener(null);
      target.mMuteBtn = null;
      menuView.setOnClickListener(null);
      target.mMenuBtn = null;
    }

    @Override public final void unbind() {
      T target = this.target;
      // target is nulled after release, so a second unbind reaches this throw.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      this.target = null;
    }
  }
}
