/*
 * Fills the three view fields of an app-list row holder and returns an unbinder that sets them
 * back to null. bind looks up each required view by id in source, casts it to the field's type and
 * assigns it. createUnbinder is a protected hook that decides which unbinder is returned.
 */
package com.rennovex.andisplay.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.quickshare.R;

public class AppListViewAdapter$AppHolder$$ViewBinder<T extends AppListViewAdapter.AppHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup and keeps the target until unbind is called.
    AppHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView takes the field description so that a failure can name the field whose id
    // is missing from the row layout.
    view = finder.findRequiredView(source, R.id.app_version_textView, "field 'appVersionTextView'");
    target.appVersionTextView = finder.castView(view, R.id.app_version_textView, "field 'appVersionTextView'");
    view = finder.findRequiredView(source, R.id.app_name_textView, "field 'appNameTextView'");
    target.appNameTextView = finder.castView(view, R.id.app_name_textView, "field 'appNameTextView'");
    view = finder.findRequiredView(source, R.id.app_icon_view, "field 'iconImageView'");
    target.iconImageView = finder.castView(view, R.id.app_icon_view, "field 'iconImageView'");
    return unbinder;
  }

  protected AppHolderUnbinder<T> createUnbinder(T target) {
    return new AppHolderUnbinder<T>(target);
  }

  /**
   * Holds the bound holder until unbind and then releases it.
   */
  protected static class AppHolderUnbinder<T extends AppListViewAdapter.AppHolder> implements Unbinder {
    private T target;

    protected AppHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind works only once: the first call clears the views and drops the target, and any
      // later call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.appVersionTextView = null;
      target.appNameTextView = null;
      target.iconImageView = null;
    }
  }
}
