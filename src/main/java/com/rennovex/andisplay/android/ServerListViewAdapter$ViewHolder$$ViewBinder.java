/*
 * Connects ServerListViewAdapter's row holder to one inflated server row: bind looks up the
 * container and the name, ip and version views by id in source and stores them in the holder. The
 * unbinder it returns nulls those four fields exactly once.
 */
package com.rennovex.andisplay.android;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.quickshare.R;

public class ServerListViewAdapter$ViewHolder$$ViewBinder<T extends ServerListViewAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.server_list_item_name_textView, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.server_list_item_name_textView, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.server_list_item_ip_textView, "field 'ipTextView'");
    target.ipTextView = finder.castView(view, R.id.server_list_item_ip_textView, "field 'ipTextView'");
    view = finder.findRequiredView(source, R.id.server_list_item_version_textView, "field 'versionTextView'");
    target.versionTextView = finder.castView(view, R.id.server_list_item_version_textView, "field 'versionTextView'");
    view = finder.findRequiredView(source, R.id.server_list_layout_container, "field 'container'");
    target.container = finder.castView(view, R.id.server_list_layout_container, "field 'container'");
    return unbinder;
  }

  /**
   * Overriding this hook lets a subclass supply its own unbinder.
   */
  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<T>(target);
  }

  protected static class ViewHolderUnbinder<T extends ServerListViewAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      // Clearing the target after release is what makes a second unbind call throw.
      this.target = null;
    }

    /**
     * Nulls exactly the four fields bind set, no more.
     */
    protected void releaseViews(T target) {
      target.nameTextView = null;
      target.ipTextView = null;
      target.versionTextView = null;
      target.container = null;
    }
  }
}
