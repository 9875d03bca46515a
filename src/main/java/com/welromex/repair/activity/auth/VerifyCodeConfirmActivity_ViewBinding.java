/*
 * Connects VerifyCodeConfirmActivity's view fields and its back click to the layout. The
 * constructor looks up each view by id under the given root, assigns it straight into the
 * activity's fields, and then wires the back view. unbind clears those same fields and the
 * listener, and it may run only once.
 */
package com.welromex.repair.activity.auth;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welromex.repair.R;

/**
 * Binds VerifyCodeConfirmActivity's view fields and its back click.
 */
public class VerifyCodeConfirmActivity_ViewBinding implements Unbinder {
  private VerifyCodeConfirmActivity target;

  private View backView;

  public VerifyCodeConfirmActivity_ViewBinding(VerifyCodeConfirmActivity target) {
    // When no explicit root is given, views are searched for in the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public VerifyCodeConfirmActivity_ViewBinding(final VerifyCodeConfirmActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an error naming the quoted field if the id is missing or
    // the view has a different type.
    target.phoneNumView = Utils.findRequiredViewAsType(source, R.id.phone_num, "field 'phoneNumView'", TextView.class);
    target.validateCodeView = Utils.findRequiredViewAsType(source, R.id.validate_code, "field 'validateCodeView'", EditText.class);
    target.resendView = Utils.findRequiredViewAsType(source, R.id.resend, "field 'resendView'", TextView.class);
    target.timerView = Utils.findRequiredViewAsType(source, R.id.time_left, "field 'timerView'", TextView.class);
    target.okButton = Utils.findRequiredViewAsType(source, R.id.ok, "field 'okButton'", Button.class);
    target.validateCodeImageView = Utils.findRequiredViewAsType(source, R.id.valid_code_img, "field 'validateCodeImageView'", ImageView.class);
    // This field is taken as a plain View, so any view type is accepted.
    target.validateCodeImgLayout = Utils.findRequiredView(source, R.id.valid_code_layout, "field 'validateCodeImgLayout'");
    target.imgValidateCodeView = Utils.findRequiredViewAsType(source, R.id.valid_code, "field 'imgValidateCodeView'", EditText.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    // Kept so that unbind can remove the listener.
    backView = view;
    // The debouncing listener drops clicks that follow too closely after an accepted one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    VerifyCodeConfirmActivity target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumView = null;
    target.validateCodeView = null;
    target.resendView = null;
    target.timerView = null;
    target.okButton = null;
    target.validateCodeImageView = null;
    target.validateCodeImgLayout = null;
    target.imgValidateCodeView = null;
    target.scrollView = null;

    // Removing the listener drops its reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
