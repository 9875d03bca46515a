package com.welromex.repair.activity.mine;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welromex.repair.R;

/**
 * Attaches MineFragment's two TextViews and eight click handlers to its inflated layout, and
 * undoes all of it in unbind.
 */
public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  /**
   * Each clickable view is kept in a field so unbind can remove its listener later.
   */
  private View view7f08009b;

  private View view7f0800b2;

  private View view7f080271;

  private View view7f0800ec;

  private View view7f080171;

  private View view7f0801d8;

  private View view7f08009e;

  private View view7f0800eb;

  private View view7f0801d9;

  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw if the id is missing from the layout or the view has the wrong
    // type, so a layout change fails here instead of at first use.
    target.loginView = Utils.findRequiredViewAsType(source, R.id.login_register, "field 'loginView'", TextView.class);
    target.phoneView = Utils.findRequiredViewAsType(source, R.id.user_phone, "field 'phoneView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.config, "method 'onConfigClick'");
    view7f08009b = view;
    // Debounced: further clicks are ignored until this one has been handled, so a quick double tap
    // opens one screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfigClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.coupon_list, "method 'onCouponClick'");
    view7f0800b2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCouponClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.zhi_bao, "method 'onQualityGuaranteeClick'");
    view7f080271 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQualityGuaranteeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onFeedbackClick'");
    view7f0800ec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_order, "method 'onMyOrderClick'");
    view7f080171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyOrderClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.service, "method 'onServiceFlowClick'");
    view7f0801d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onServiceFlowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_us, "method 'onContactUsClick'");
    view7f08009e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactUsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.faq, "method 'onFaqClick'");
    view7f0800eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFaqClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'onShareClick'");
    view7f0801d9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
  }

  /**
   * May be called only once. A second call throws because target is already null.
   */
  @Override
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other steps, so a repeat call is caught by the check above even if a
    // later step throws.
    this.target = null;

    target.loginView = null;
    target.phoneView = null;

    // Removing each listener drops its reference to target, so the fragment can be collected even
    // while the views are still alive.
    view7f08009b.setOnClickListener(null);
    view7f08009b = null;
    view7f0800b2.setOnClickListener(null);
    view7f0800b2 = null;
    view7f080271.setOnClickListener(null);
    view7f080271 = null;
    view7f0800ec.setOnClickListener(null);
    view7f0800ec = null;
    view7f080171.setOnClickListener(null);
    view7f080171 = null;
    view7f0801d8.setOnClickListener(null);
    view7f0801d8 = null;
    view7f08009e.setOnClickListener(null);
    view7f08009e = null;
    view7f0800eb.setOnClickListener(null);
    view7f0800eb = null;
    view7f0801d9.setOnClickListener(null);
    view7f0801d9 = null;
  }
}
