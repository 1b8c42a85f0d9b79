/*
 * Connects MainActivity's annotated view fields and click handlers to the inflated layout, and
 * lets them be released again. bind() looks up each required view by id in the source, casts it
 * into the matching field of the target, and attaches listeners that forward clicks and item
 * events to the target's methods. It also records every view that got a listener in a
 * ViewUnbinder. Calling unbind() on that object later removes those listeners and nulls the
 * fields. Only one unbind() is allowed per bind, because a second call throws.
 */
package com.rennovex.andisplay.android;

import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.quickshare.R;

/**
 * The type bound lets a subclass of MainActivity reuse this binder. Every field and handler it
 * touches is reached directly on the target, so they must stay non-private on the activity.
 */
public class MainActivity$$ViewBinder<T extends com.rennovex.andisplay.android.MainActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so that each view given a listener below can be recorded on it
    // as binding goes on. createUnbinder is the hook a subclass binder overrides to return its own
    // unbinder type.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field and the methods that need this id. It only appears in
    // the error findRequiredView raises when the layout has no such view, so binding fails at once
    // instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.server_listView, "field 'mServerListView', method 'onServerItemClicked', and method 'onNothingSelected'");
    // castView checks the found view against the type the field expects, here a ListView, and
    // names the same field if they do not match.
    target.mServerListView = finder.castView(view, R.id.server_listView, "field 'mServerListView'");
    // The view is kept so that unbindViews can remove both adapter listeners. Views that only fill
    // a field are not recorded.
    unbinder.serverListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
          // Only the raw adapter position is passed on. That position counts the list's header
          // row, and onServerItemClicked corrects for it.
          target.onServerItemClicked(p2);
        }
      });
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        // Left empty because only the nothing-selected callback is bound for this list; the
        // interface still requires both methods.
        @Override
        public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> p0) {
          target.onNothingSelected();
        }
      });
    // The connect button fills a field but has no handler, so it is not stored on the unbinder,
    // and unbind only nulls the field.
    view = finder.findRequiredView(source, R.id.server_list_connect_button, "field 'mConnectButton'");
    target.mConnectButton = finder.castView(view, R.id.server_list_connect_button, "field 'mConnectButton'");
    view = finder.findRequiredView(source, R.id.server_list_refresh_button, "field 'mRefreshButton' and method 'onRefresh'");
    target.mRefreshButton = finder.castView(view, R.id.server_list_refresh_button, "field 'mRefreshButton'");
    unbinder.refreshButton = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still pending in the same frame, so a fast double tap reaches doClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onRefresh();
        }
      });
    view = finder.findRequiredView(source, R.id.manual_ip_button, "field 'mManualServerButton' and method 'onInputAddress'");
    target.mManualServerButton = finder.castView(view, R.id.manual_ip_button, "field 'mManualServerButton'");
    unbinder.manualServerButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onInputAddress();
        }
      });
    view = finder.findRequiredView(source, R.id.scan_upload_button, "field 'mScanUploadButton' and method 'onScanToUpload'");
    target.mScanUploadButton = finder.castView(view, R.id.scan_upload_button, "field 'mScanUploadButton'");
    unbinder.scanUploadButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onScanToUpload();
        }
      });
    view = finder.findRequiredView(source, R.id.pin_input_button, "field 'mPinShareButton' and method 'onPinShare'");
    target.mPinShareButton = finder.castView(view, R.id.pin_input_button, "field 'mPinShareButton'");
    unbinder.pinInputButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onPinShare();
        }
      });
    view = finder.findRequiredView(source, R.id.loading_container, "field 'mLoadingContainer'");
    target.mLoadingContainer = finder.castView(view, R.id.loading_container, "field 'mLoadingContainer'");
    // The history grid is an AdapterView as well, so it gets an item listener. It has no header
    // row, so its positions are passed through unchanged.
    view = finder.findRequiredView(source, R.id.history_listView, "field 'mHistoryListView' and method 'onHistoryItemClicked'");
    target.mHistoryListView = finder.castView(view, R.id.history_listView, "field 'mHistoryListView'");
    unbinder.historyListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
          target.onHistoryItemClicked(p2);
        }
      });
    // The SSID label is a TextView but is bound with a click listener, so tapping the network name
    // acts as a button.
    view = finder.findRequiredView(source, R.id.connected_ssid_name, "field 'mSsidName' and method 'onOpenWifiSettings'");
    target.mSsidName = finder.castView(view, R.id.connected_ssid_name, "field 'mSsidName'");
    unbinder.ssidNameView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onOpenWifiSettings();
        }
      });
    view = finder.findRequiredView(source, R.id.history_title_textview, "field 'mHistoryTitleView'");
    target.mHistoryTitleView = finder.castView(view, R.id.history_title_textview, "field 'mHistoryTitleView'");
    view = finder.findRequiredView(source, R.id.show_more_menu_btn, "field 'mShowMoreMenu' and method 'onShowMoreMenu'");
    target.mShowMoreMenu = finder.castView(view, R.id.show_more_menu_btn, "field 'mShowMoreMenu'");
    unbinder.showMoreMenuView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onShowMoreMenu();
        }
      });
    view = finder.findRequiredView(source, R.id.hide_more_menu_btn, "field 'mHideMoreMenu' and method 'onHideMoreMenu'");
    target.mHideMoreMenu = finder.castView(view, R.id.hide_more_menu_btn, "field 'mHideMoreMenu'");
    unbinder.hideMoreMenuView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onHideMoreMenu();
        }
      });
    // The two containers and the scan layout are declared as plain View fields, so the found view
    // is stored without castView.
    view = finder.findRequiredView(source, R.id.search_container_layout, "field 'mSearchContainer'");
    target.mSearchContainer = view;
    view = finder.findRequiredView(source, R.id.history_container_layout, "field 'mHistoryContainer'");
    target.mHistoryContainer = view;
    // mIpEdit, the two PIN fields and mWaveView are custom view types. castView makes binding fail
    // if the layout uses a different class for these ids.
    view = finder.findRequiredView(source, R.id.input_ip_edit, "field 'mIpEdit'");
    target.mIpEdit = finder.castView(view, R.id.input_ip_edit, "field 'mIpEdit'");
    view = finder.findRequiredView(source, R.id.edit_pin, "field 'mPinEdit'");
    target.mPinEdit = finder.castView(view, R.id.edit_pin, "field 'mPinEdit'");
    view = finder.findRequiredView(source, R.id.scan_animate_iv, "field 'mScanAnimateImageView'");
    target.mScanAnimateImageView = finder.castView(view, R.id.scan_animate_iv, "field 'mScanAnimateImageView'");
    view = finder.findRequiredView(source, R.id.scan_layout, "field 'mScanLayout'");
    target.mScanLayout = view;
    view = finder.findRequiredView(source, R.id.wave_view, "field 'mWaveView'");
    target.mWaveView = finder.castView(view, R.id.wave_view, "field 'mWaveView'");
    view = finder.findRequiredView(source, R.id.edit_pin8, "field 'mPin8Edit'");
    target.mPin8Edit = finder.castView(view, R.id.edit_pin8, "field 'mPin8Edit'");
    view = finder.findRequiredView(source, R.id.switch_pin_code_btn, "field 'mSwitchPinButton' and method 'onSwitchPin'");
    target.mSwitchPinButton = finder.castView(view, R.id.switch_pin_code_btn, "field 'mSwitchPinButton'");
    unbinder.switchPinButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSwitchPin();
        }
      });
    // The settings, help, search and PIN-share buttons have handlers but no fields, so they exist
    // only on the unbinder.
    view = finder.findRequiredView(source, R.id.settings_btn, "method 'onClickSettings' and method 'onLongClickSettings'");
    unbinder.settingsButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickSettings();
        }
      });
    // The long-click result is whatever the activity returns; true consumes the press, so the
    // plain click handler does not also run.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View p0) {
          return target.onLongClickSettings();
        }
      });
    view = finder.findRequiredView(source, R.id.help_btn, "method 'onClickHelp'");
    unbinder.helpButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickHelp();
        }
      });
    view = finder.findRequiredView(source, R.id.search_ip_btn, "method 'onSearchIP'");
    unbinder.searchIpButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSearchIP();
        }
      });
    view = finder.findRequiredView(source, R.id.pin_share_btn, "method 'onClickSharePin'");
    unbinder.pinShareButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickSharePin();
        }
      });
    // Returned to the caller, which releases everything attached here by calling unbind().
    return unbinder;
  }

  /**
   * A protected factory, so a subclass binder can supply a ViewUnbinder subclass that clears extra
   * bindings in unbindViews.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * Holds the bound activity and every view that received a listener, so that unbind can undo
   * exactly what bind attached.
   */
  protected static class ViewUnbinder<T extends com.rennovex.andisplay.android.MainActivity> implements Unbinder {
    /**
     * Set to null after unbind, which also serves as the flag that blocks a second unbind.
     */
    private T target;

    /**
     * These fields are package-private so bind can fill them directly. Each is set only for a view
     * that got a listener.
     */
    View serverListView;

    View refreshButton;

    View manualServerButton;

    View scanUploadButton;

    View pinInputButton;

    View historyListView;

    View ssidNameView;

    View showMoreMenuView;

    View hideMoreMenuView;

    View switchPinButton;

    View settingsButton;

    View helpButton;

    View searchIpButton;

    View pinShareButton;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target already null and throws, instead of touching listeners that
      // were already removed.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The target is passed in so that subclasses overriding unbindViews work on the same
      // instance before it is cleared.
      unbindViews(target);

      target = null;
    }

    /**
     * Removes each listener set in bind and nulls each field set in bind, in the same order. The
     * stored views themselves stay referenced by this object. The AdapterView casts mirror bind,
     * since only AdapterView has item listeners.
     */
    protected void unbindViews(T target) {
      ((AdapterView<?>) serverListView).setOnItemClickListener(null);
      ((AdapterView<?>) serverListView).setOnItemSelectedListener(null);
      target.mServerListView = null;
      target.mConnectButton = null;
      refreshButton.setOnClickListener(null);
      target.mRefreshButton = null;
      manualServerButton.setOnClickListener(null);
      target.mManualServerButton = null;
      scanUploadButton.setOnClickListener(null);
      target.mScanUploadButton = null;
      pinInputButton.setOnClickListener(null);
      target.mPinShareButton = null;
      target.mLoadingContainer = null;
      ((AdapterView<?>) historyListView).setOnItemClickListener(null);
      target.mHistoryListView = null;
      ssidNameView.setOnClickListener(null);
      target.mSsidName = null;
      target.mHistoryTitleView = null;
      showMoreMenuView.setOnClickListener(null);
      target.mShowMoreMenu = null;
      hideMoreMenuView.setOnClickListener(null);
      target.mHideMoreMenu = null;
      target.mSearchContainer = null;
      target.mHistoryContainer = null;
      target.mIpEdit = null;
      target.mPinEdit = null;
      target.mScanAnimateImageView = null;
      target.mScanLayout = null;
      target.mWaveView = null;
      target.mPin8Edit = null;
      switchPinButton.setOnClickListener(null);
      target.mSwitchPinButton = null;
      // The settings view had both a click and a long-click listener, so both are removed. It has
      // no activity field to null.
      settingsButton.setOnClickListener(null);
      settingsButton.setOnLongClickListener(null);
      helpButton.setOnClickListener(null);
      searchIpButton.setOnClickListener(null);
      pinShareButton.setOnClickListener(null);
    }
  }
}
