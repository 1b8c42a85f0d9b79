/*
 * Acts as the ButterKnife ViewBinder for AudioListAdapter.ContentHolder. bind looks up the title,
 * folder icon and arrow views by id in the row and stores them on the holder. It then returns an
 * Unbinder, made before the lookups, that later nulls the same three fields and can be used only
 * once.
 */
package com.rennovex.andisplay.dlna.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.quickshare.R;

public class AudioListAdapter$ContentHolder$$ViewBinder<T extends AudioListAdapter.ContentHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ContentHolderUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails if the id is absent from the layout, and castView fails if the view
    // has another type; the quoted field name goes into that error message.
    target.filename = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.content_title_tv,
        "field 'filename'"), R.id.content_title_tv, "field 'filename'");
    target.folder = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.icon_folder,
        "field 'folder'"), R.id.icon_folder, "field 'folder'");
    target.arrow = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.icon_arrow,
        "field 'arrow'"), R.id.icon_arrow, "field 'arrow'");
    return unbinder;
  }

  /**
   * A subclass may override this to return its own ContentHolderUnbinder whose unbindViews clears
   * more fields.
   */
  protected ContentHolderUnbinder<T> createUnbinder(T target) {
    return new ContentHolderUnbinder<T>(target);
  }

  protected static class ContentHolderUnbinder<T extends AudioListAdapter.ContentHolder> implements Unbinder {
    private T target;

    protected ContentHolderUnbinder(T target) {
      this.target = target;
    }

    protected void unbindViews(T target) {
      target.filename = null;
      target.folder = null;
      target.arrow = null;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws, so each Unbinder works exactly once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      this.target = null;
    }
  }
}
