/*
 * Looks up the views with ids group, content and email through Utils.findRequiredViewAsType and
 * stores them in the activity's bound fields; unbind clears those fields again.
 */
package com.welromex.repair.activity.feedback;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welromex.repair.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    target.typeGroupView =
        Utils.findRequiredViewAsType(source, R.id.group, "field 'typeGroupView'",
            RadioGroup.class);
    target.contentView =
        Utils.findRequiredViewAsType(source, R.id.content, "field 'contentView'", EditText.class);
    target.emailView =
        Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", EditText.class);
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second unbind throws instead of passing silently, because the target was cleared by the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeGroupView = null;
    target.contentView = null;
    target.emailView = null;
  }
}
