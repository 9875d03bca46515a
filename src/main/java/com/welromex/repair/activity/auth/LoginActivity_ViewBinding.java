/*
 * Connects LoginActivity's view fields to the views with matching ids and wires the close view to
 * onCloseClick. Each required lookup throws if the id is missing or the view has a different type,
 * so a mismatch surfaces at bind time rather than later as a null field. unbind reverses this by
 * clearing the fields and the click listener.
 */
package com.welromex.repair.activity.auth;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welromex.repair.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View closeView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.validCodeImageView = Utils.findRequiredViewAsType(source, R.id.valid_code_img, "field 'validCodeImageView'", ImageView.class);
    target.validCodeView = Utils.findRequiredViewAsType(source, R.id.valid_code, "field 'validCodeView'", EditText.class);
    target.phoneNumView = Utils.findRequiredViewAsType(source, R.id.phone_num, "field 'phoneNumView'", EditText.class);
    target.agreeProtocolView = Utils.findRequiredViewAsType(source, R.id.agree_protocol, "field 'agreeProtocolView'", CheckBox.class);
    target.agreeProtocolTextView = Utils.findRequiredViewAsType(source, R.id.agree_protocol_tv, "field 'agreeProtocolTextView'", TextView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.next, "field 'nextButton'", Button.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClick'");
    closeView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap does not call onCloseClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.validCodeImageView = null;
    target.validCodeView = null;
    target.phoneNumView = null;
    target.agreeProtocolView = null;
    target.agreeProtocolTextView = null;
    target.nextButton = null;
    target.scrollView = null;

    // Removes the listener so the close view no longer reaches the activity through it.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
