/*
 * The constructor looks up every view by id in the inflated source and fails if any is missing. It
 * stores each clickable view in a field and gives it a DebouncingOnClickListener that forwards to
 * the matching MineFragment method. unbind reverses all of this and may be called only once after
 * construction; a second call throws.
 */
package com.welromex.repair.activity.mine;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welromex.repair.R;

/**
 * Attaches MineFragment's two TextViews and nine click handlers to its inflated layout, and
 * undoes all of it in unbind.
 */
public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Setting it to null marks the bindings as cleared.
   */
  private MineFragment target;

  /**
   * Each of these nine view fields exists only so that unbind can remove the listener it set.
   */
  private View configView;

  private View couponListView;

  private View zhiBaoView;

  private View feedbackView;

  private View myOrderView;

  private View serviceView;

  private View contactUsView;

  private View faqView;

  private View shareView;

  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not a TextView. The
    // description string names the field in that error.
    target.loginView = Utils.findRequiredViewAsType(source, R.id.login_register, "field 'loginView'", TextView.class);
    target.phoneView = Utils.findRequiredViewAsType(source, R.id.user_phone, "field 'phoneView'", TextView.class);
    // The local view variable is reused for each clickable row in turn.
    view = Utils.findRequiredView(source, R.id.config, "method 'onConfigClick'");
    configView = view;
    // The debouncing listener filters out rapid repeat clicks before calling doClick, so a double
    // tap opens one screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfigClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.coupon_list, "method 'onCouponClick'");
    couponListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCouponClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.zhi_bao, "method 'onQualityGuaranteeClick'");
    zhiBaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQualityGuaranteeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onFeedbackClick'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_order, "method 'onMyOrderClick'");
    myOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyOrderClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.service, "method 'onServiceFlowClick'");
    serviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onServiceFlowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_us, "method 'onContactUsClick'");
    contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactUsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.faq, "method 'onFaqClick'");
    faqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFaqClick();
      }
    });
    // This is the last of the nine clickable rows; every row follows the same find, store and
    // listen steps.
    view = Utils.findRequiredView(source, R.id.share, "method 'onShareClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared before any other work, so a
    // repeated call reaches the throw.
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields stops it from holding views after its layout is gone.
    target.loginView = null;
    target.phoneView = null;

    // Removing each listener drops the anonymous class's reference to the fragment along with the
    // view.
    configView.setOnClickListener(null);
    configView = null;
    couponListView.setOnClickListener(null);
    couponListView = null;
    zhiBaoView.setOnClickListener(null);
    zhiBaoView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    myOrderView.setOnClickListener(null);
    myOrderView = null;
    serviceView.setOnClickListener(null);
    serviceView = null;
    contactUsView.setOnClickListener(null);
    contactUsView = null;
    faqView.setOnClickListener(null);
    faqView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
