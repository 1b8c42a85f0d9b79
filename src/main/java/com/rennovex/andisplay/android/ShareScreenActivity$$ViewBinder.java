/*
 * Connects ShareScreenActivity to its layout: bind looks up each required view by id in source and
 * stores it in the activity's field, most through a cast to the field's type and four as plain
 * View. The returned unbinder nulls every one of those fields when unbind is called, and only
 * once. Both halves must cover the same fields, so adding a view means adding a lookup in bind and
 * a null in releaseViews.
 */
package com.rennovex.andisplay.android;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.quickshare.R;

public class ShareScreenActivity$$ViewBinder<T extends ShareScreenActivity> implements ViewBinder<T> {
  /**
   * Creates the unbinder first, then runs lookups in a fixed order; if one id is missing, the
   * error carries the quoted field description and every field set before it stays set.
   */
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    ShareScreenUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The view variable is reused for each lookup and matters only until the next cast.
    view = finder.findRequiredView(source, R.id.status_textView, "field 'mStatusTextView'");
    target.mStatusTextView = finder.castView(view, R.id.status_textView, "field 'mStatusTextView'");
    view = finder.findRequiredView(source, R.id.device_name_textView, "field 'mDeviceNameTextView'");
    target.mDeviceNameTextView = finder.castView(view, R.id.device_name_textView, "field 'mDeviceNameTextView'");
    view = finder.findRequiredView(source, R.id.device_ip_textView, "field 'mDeviceIpTextView'");
    target.mDeviceIpTextView = finder.castView(view, R.id.device_ip_textView, "field 'mDeviceIpTextView'");
    view = finder.findRequiredView(source, R.id.action_button, "field 'mActionButton'");
    target.mActionButton = finder.castView(view, R.id.action_button, "field 'mActionButton'");
    view = finder.findRequiredView(source, R.id.mirror_button, "field 'mMirrorButton'");
    target.mMirrorButton = finder.castView(view, R.id.mirror_button, "field 'mMirrorButton'");
    view = finder.findRequiredView(source, R.id.capture_button, "field 'mCaptureButton'");
    target.mCaptureButton = finder.castView(view, R.id.capture_button, "field 'mCaptureButton'");
    view = finder.findRequiredView(source, R.id.rc_button, "field 'mRemoteButton'");
    target.mRemoteButton = finder.castView(view, R.id.rc_button, "field 'mRemoteButton'");
    view = finder.findRequiredView(source, R.id.refresh_button, "field 'mRefreshButton'");
    target.mRefreshButton = finder.castView(view, R.id.refresh_button, "field 'mRefreshButton'");
    view = finder.findRequiredView(source, R.id.start_mirror_button, "field 'mStartMirrorButton'");
    target.mStartMirrorButton = finder.castView(view, R.id.start_mirror_button, "field 'mStartMirrorButton'");
    view = finder.findRequiredView(source, R.id.tool_document_button, "field 'mDocumentButton'");
    target.mDocumentButton = finder.castView(view, R.id.tool_document_button, "field 'mDocumentButton'");
    view = finder.findRequiredView(source, R.id.tool_audio_button, "field 'mAudioButton'");
    target.mAudioButton = finder.castView(view, R.id.tool_audio_button, "field 'mAudioButton'");
    view = finder.findRequiredView(source, R.id.tool_video_button, "field 'mVideoButton'");
    target.mVideoButton = finder.castView(view, R.id.tool_video_button, "field 'mVideoButton'");
    view = finder.findRequiredView(source, R.id.tool_picture_button, "field 'mPictureButton'");
    target.mPictureButton = finder.castView(view, R.id.tool_picture_button, "field 'mPictureButton'");
    view = finder.findRequiredView(source, R.id.tool_remote_control_button, "field 'mToolRemoteButton'");
    target.mToolRemoteButton = finder.castView(view, R.id.tool_remote_control_button, "field 'mToolRemoteButton'");
    view = finder.findRequiredView(source, R.id.snap_button, "field 'mToolSnapButton'");
    target.mToolSnapButton = finder.castView(view, R.id.snap_button, "field 'mToolSnapButton'");
    // Assigned without castView, so this field takes a plain View; the same holds for the media,
    // module and operation layouts.
    view = finder.findRequiredView(source, R.id.snap_container, "field 'mSnapContainer'");
    target.mSnapContainer = view;
    view = finder.findRequiredView(source, R.id.media_layout, "field 'mMediaLayout'");
    target.mMediaLayout = view;
    view = finder.findRequiredView(source, R.id.content_list, "field 'mContentLv'");
    target.mContentLv = finder.castView(view, R.id.content_list, "field 'mContentLv'");
    view = finder.findRequiredView(source, R.id.dev_name_tv, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.dev_name_tv, "field 'mTitleView'");
    // A mismatch between this view and the field's type fails at castView with the description.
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
    view = finder.findRequiredView(source, R.id.mode_radio_group, "field 'modeRadioGroup'");
    target.modeRadioGroup = finder.castView(view, R.id.mode_radio_group, "field 'modeRadioGroup'");
    view = finder.findRequiredView(source, R.id.module_layout, "field 'mModuleView'");
    target.mModuleView = view;
    view = finder.findRequiredView(source, R.id.opration_layout, "field 'mOperationView'");
    target.mOperationView = view;
    // The same unbinder created at the start, now pointing at a fully bound target.
    return unbinder;
  }

  /**
   * Overriding this hook lets a subclass return its own unbinder.
   */
  protected ShareScreenUnbinder<T> createUnbinder(T target) {
    return new ShareScreenUnbinder<T>(target);
  }

  /**
   * Holds the target only until unbind, so the activity can be collected after that.
   */
  protected static class ShareScreenUnbinder<T extends ShareScreenActivity> implements Unbinder {
    private T target;

    protected ShareScreenUnbinder(T target) {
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

    /**
     * Nulls the same 28 fields bind set, in the same order.
     */
    protected void releaseViews(T target) {
      target.mStatusTextView = null;
      target.mDeviceNameTextView = null;
      target.mDeviceIpTextView = null;
      target.mActionButton = null;
      target.mMirrorButton = null;
      target.mCaptureButton = null;
      target.mRemoteButton = null;
      target.mRefreshButton = null;
      target.mStartMirrorButton = null;
      target.mDocumentButton = null;
      target.mAudioButton = null;
      target.mVideoButton = null;
      target.mPictureButton = null;
      target.mToolRemoteButton = null;
      target.mToolSnapButton = null;
      target.mSnapContainer = null;
      target.mMediaLayout = null;
      target.mContentLv = null;
      target.mTitleView = null;
      target.mProgressBarPreparing = null;
      target.imageRadioBtn = null;
      target.audioRadioBtn = null;
      target.videoRadioBtn = null;
      target.docRadioBtn = null;
      target.contentRadioGroup = null;
      target.modeRadioGroup = null;
      target.mModuleView = null;
      target.mOperationView = null;
    }
  }
}
