/*
 * Fills the name, connect-button and container fields of a history-list row holder and returns an
 * unbinder that nulls them again. bind looks up each view by id in source, casts it to the field
 * type and assigns it. createUnbinder decides which unbinder is returned.
 */
package com.rennovex.andisplay.android;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.quickshare.R;

public class HistoryListViewAdapter$ViewHolder$$ViewBinder<T extends HistoryListViewAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is made before the lookups and holds the target until unbind.
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The field description passed with each lookup names the field in any error about a missing
    // or wrong view.
    view = finder.findRequiredView(source, R.id.history_list_item_name_textView, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.history_list_item_name_textView, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.history_list_item_connect_btn, "field 'connectButton'");
    target.connectButton = finder.castView(view, R.id.history_list_item_connect_btn, "field 'connectButton'");
    view = finder.findRequiredView(source, R.id.history_list_layout_container, "field 'container'");
    target.container = finder.castView(view, R.id.history_list_layout_container, "field 'container'");
    return unbinder;
  }

  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<T>(target);
  }

  protected static class ViewHolderUnbinder<T extends HistoryListViewAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding is one-shot: after the first call the target is null, and any further call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Nulling the fields lets the holder drop its references to the row's views.
     */
    protected void clearViews(T target) {
      target.nameTextView = null;
      target.connectButton = null;
      target.container = null;
    }
  }
}
