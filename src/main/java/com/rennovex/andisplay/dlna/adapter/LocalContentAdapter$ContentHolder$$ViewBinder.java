/*
 * Acts as the ButterKnife ViewBinder for LocalContentAdapter.ContentHolder. bind looks up the
 * title, icon, arrow and duration views by id in the row and stores them on the holder, then
 * returns an Unbinder made before the lookups. That unbinder nulls the same four fields and works
 * once; a second unbind throws IllegalStateException.
 */
package com.rennovex.andisplay.dlna.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.quickshare.R;

public class LocalContentAdapter$ContentHolder$$ViewBinder<T extends LocalContentAdapter.ContentHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ContentHolderUnbinder<T> unbinder = createUnbinder(target);
    // Each lookup fails if the id is missing from the layout or names a view of another type, with
    // the quoted field name in the error. A failure partway through leaves the fields assigned
    // before it still set.
    target.filename = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.content_title_tv,
        "field 'filename'"), R.id.content_title_tv, "field 'filename'");
    target.folder = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.icon_folder,
        "field 'folder'"), R.id.icon_folder, "field 'folder'");
    target.arrow = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.icon_arrow,
        "field 'arrow'"), R.id.icon_arrow, "field 'arrow'");
    target.duration = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.video_duration_tv,
        "field 'duration'"), R.id.video_duration_tv, "field 'duration'");
    return unbinder;
  }

  protected ContentHolderUnbinder<T> createUnbinder(T target) {
    return new ContentHolderUnbinder<T>(target);
  }

  protected static class ContentHolderUnbinder<T extends LocalContentAdapter.ContentHolder> implements Unbinder {
    private T target;

    protected ContentHolderUnbinder(T target) {
      this.target = target;
    }

    protected void unbindViews(T target) {
      target.filename = null;
      target.folder = null;
      target.arrow = null;
      target.duration = null;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      this.target = null;
    }
  }
}
