/*
 * Connects the eight view fields of LocalContentActivity to their views for ButterKnife and later
 * releases them. bind looks up each view by id through the Finder, casts it to the field's type,
 * assigns it, and returns a ViewUnbinder built by createUnbinder. That unbinder keeps the activity
 * until unbind, which sets the same eight fields back to null. unbind works once; a second call
 * throws because the stored target is already null.
 */
package com.rennovex.andisplay.dlna.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.quickshare.R;

public class LocalContentActivity$$ViewBinder<T extends LocalContentActivity> implements ViewBinder<T> {
  /**
   * bind gets its Unbinder through this hook, so a subclass can return its own ViewUnbinder that
   * clears extra fields.
   */
  protected ViewUnbinder<T> createUnbinder(T target){
    return new ViewUnbinder<>(target);
  }

  @Override public Unbinder bind(final Finder finder, T target, Object source) {
    ViewUnbinder<T> viewBinding = createUnbinder(target);
    View view;
    // findRequiredView fails if the id is not in the source, and the quoted field name goes into
    // that error, so a layout without this id stops binding here.
    view = finder.findRequiredView(source, R.id.content_list, "field 'mContentLv'");
    // castView casts to the type of the field it is assigned to, which here is RecyclerView.
    target.mContentLv = finder.castView(view, R.id.content_list, "field 'mContentLv'");
    view = finder.findRequiredView(source, R.id.dev_name_tv, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.dev_name_tv, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.player_prepairing, "field 'mProgressBarPreparing'");
    target.mProgressBarPreparing = finder.castView(view, R.id.player_prepairing, "field 'mProgressBarPreparing'");
    view = finder.findRequiredView(source, R.id.pic_radio, "field 'imageRadioBtn'");
    target.imageRadioBtn = finder.castView(view, R.id.pic_radio, "field 'imageRadioBtn'");
    view = finder.findRequiredView(source, R.id.music_radio, "field 'audioRadioBtn'");
    target.audioRadioBtn = finder.castView(view, R.id.music_radio, "field 'audioRadioBtn'");
    view = finder.findRequiredView(source, R.id.video_radio, "field 'videoRadioBtn'");
    target.videoRadioBtn = finder.castView(view, R.id.video_radio, "field 'videoRadioBtn'");
    view = finder.findRequiredView(source, R.id.doc_radio, "field 'docRadioBtn'");
    target.docRadioBtn = finder.castView(view, R.id.doc_radio, "field 'docRadioBtn'");
    view = finder.findRequiredView(source, R.id.content_group, "field 'contentRadioGroup'");
    target.contentRadioGroup = finder.castView(view, R.id.content_group, "field 'contentRadioGroup'");
    return viewBinding;
  }

  /**
   * Holds the bound activity until unbind, and clears exactly the fields that bind set.
   */
  protected static class ViewUnbinder<T extends LocalContentActivity> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {this.target = target;}

    /**
     * Nulls every field assigned in bind, so the released views are no longer referenced through
     * the activity.
     */
    protected void clearBindings(T target){
      target.mContentLv = null;
      target.mTitleView = null;
      target.mProgressBarPreparing = null;
      target.imageRadioBtn = null;
      target.audioRadioBtn = null;
      target.videoRadioBtn = null;
      target.docRadioBtn = null;
      target.contentRadioGroup = null;
    }
    @Override public final void unbind() {
      // A null target marks an unbinder that has already run, so a second unbind throws instead of
      // clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearBindings(target);
      target = null;
    }
  }
}
