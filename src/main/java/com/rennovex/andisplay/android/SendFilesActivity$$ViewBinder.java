/*
 * Connects SendFilesActivity to its views: bind looks up the status TextView and the upload
 * RecyclerView by id in source and stores them in the target's fields. The returned unbinder later
 * nulls those same fields, and may do so only once.
 */
package com.rennovex.andisplay.android;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.quickshare.R;

public class SendFilesActivity$$ViewBinder<T extends SendFilesActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    SendFilesUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tv_send_files_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_send_files_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.rv_send_files, "field 'mSendFileRecyclerView'");
    target.mSendFileRecyclerView = finder.castView(view, R.id.rv_send_files, "field 'mSendFileRecyclerView'");
    return unbinder;
  }

  protected SendFilesUnbinder<T> createUnbinder(T target) {
    return new SendFilesUnbinder<T>(target);
  }

  protected static class SendFilesUnbinder<T extends SendFilesActivity> implements Unbinder {
    private T target;

    protected SendFilesUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      // Clearing the target after release is what makes a second unbind throw.
      this.target = null;
    }

    protected void releaseViews(T target) {
      target.tvStatus = null;
      target.mSendFileRecyclerView = null;
    }
  }
}
