/*
 * Static helpers for Android views and dialogs. Most methods act only on the context and views
 * they are given and keep no state of their own; fixFontScale is the exception and changes the
 * context's shared resource configuration. The confirm-dialog overloads chain down, resolving
 * message resources and defaulting the buttons to ok and cancel, to one builder form. That form
 * runs the listener and dismisses on the positive button. The progress dialog is shown before it
 * is returned, while confirm dialogs are returned unshown.
 */
package com.welromex.repair.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.welromex.repair.R;

import java.util.ArrayList;

public final class ViewUtils {

  public static int pixelOfScaled(Context context, int sp) {
    // applyDimension returns a float and the cast truncates: 14 sp at density 2 and font scale 1
    // gives 28, while 1.5 px would become 1.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
        sp, context.getResources().getDisplayMetrics());
  }

  /**
   * Same truncation: 10 dp at density 2.75 gives 27.5, returned as 27.
   */
  public static int pixelOfDp(Context context, int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        dp, context.getResources().getDisplayMetrics());
  }

  public static Dialog newProgressDialog(Context context, boolean cancelable) {
    // Only the builder is themed with DialogTheme; the spinner inflates from the plain context.
    AlertDialog.Builder dialogBuilder =
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
    ProgressBar progressBar = (ProgressBar) LayoutInflater.from(context)
        .inflate(R.layout.progress, null);
    // SRC_IN paints the spinner in the resource color while keeping its own alpha shape.
    progressBar.getIndeterminateDrawable()
        .setColorFilter(ContextCompat.getColor(context, R.color.blue_transparent),
            PorterDuff.Mode.SRC_IN);

    dialogBuilder
        .setView(progressBar)
        .setCancelable(cancelable);
    Dialog dialog = dialogBuilder.create();
    // A transparent window background leaves only the spinner visible instead of a dialog panel;
    // getWindow is available once create has run.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    // The dialog is already showing on return; callers only need to dismiss it.
    dialog.show();
    return dialog;
  }

  /**
   * 隐藏软键盘：需要时调用
   */
  public static void hideKeyboard(Context context, View v) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    // With flags 0 the keyboard hides however it was shown; hideSoftInput below passes
    // HIDE_NOT_ALWAYS, which keeps a keyboard shown with SHOW_FORCED.
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  public static boolean isEmpty(String s) {
    // Whitespace-only text counts as empty: three spaces have trimmed length 0.
    return s == null || TextUtils.getTrimmedLength(s) <= 0;
  }

  public static boolean isEmpty(EditText e) {
    return isEmpty(e.getText().toString());
  }

  public static void tint(ImageView imageView, int color) {
    // One state set with no required states matches every state, so the single color applies
    // whatever state the view is in.
    ColorStateList colorStateList = new ColorStateList(
        new int[][]{new int[]{}},
        new int[]{color}
    );
    Drawable wrappedDrawable = DrawableCompat.wrap(imageView.getDrawable());
    // mutate keeps the tint from reaching other views that share this drawable's state.
    wrappedDrawable.mutate();
    DrawableCompat.setTintList(wrappedDrawable, colorStateList);
    imageView.setImageDrawable(wrappedDrawable);
  }

  public static Dialog newConfirmDialog(Context context, int message,
      DialogInterface.OnClickListener listener) {
    // Defaults the positive button to R.string.ok; a later overload adds R.string.cancel as the
    // negative button.
    return newConfirmDialog(context, message, R.string.ok, listener);
  }

  public static Dialog newConfirmDialog(Context context, int message, int positiveButton,
      DialogInterface.OnClickListener listener) {
    return newConfirmDialog(context, context.getString(message), positiveButton, listener);
  }

  public static Dialog newConfirmDialog(Context context, String message, int positiveButton,
      DialogInterface.OnClickListener listener) {
    return newConfirmDialog(context, message, positiveButton, R.string.cancel, listener);
  }

  public static Dialog newConfirmDialog(Context context, int message, int positiveButton,
      int negativeButton, DialogInterface.OnClickListener listener) {
    return newConfirmDialog(context, context.getString(message), positiveButton, negativeButton, listener);
  }

  public static Dialog newConfirmDialog(Context context, String message, int positiveButton,
      int negativeButton, DialogInterface.OnClickListener listener) {
    Dialog dialog = new AlertDialog.Builder(context)
        .setPositiveButton(positiveButton, (d, w) -> {
          listener.onClick(d, w);
          d.dismiss();
        })
        .setNegativeButton(negativeButton, (d, w) -> {
          d.dismiss();
        })
        .setMessage(message)
        .setCancelable(true)
        .create();
    // Back and an outside touch also close it without calling the listener.
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

    /**
     * The negative button runs negativeListener directly. The dialog can also be closed by back or an
     * outside touch, and then neither listener runs.
     */
    public static Dialog newConfirmDialog(Context context, String message, int positiveButton,
                                      int negativeButton, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener negativeListener) {
    Dialog dialog = new AlertDialog.Builder(context)
            .setPositiveButton(positiveButton, (d, w) -> {
                listener.onClick(d, w);
                d.dismiss();
            })
            .setNegativeButton(negativeButton, negativeListener)
            .setMessage(message)
            .setCancelable(true)
            .create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


    public static Dialog newNonCancelableConfirmDialog(Context context, int message, int positiveButton,
                                                       DialogInterface.OnClickListener listener) {
        // With cancelable false, neither back nor an outside touch closes it, so the positive
        // button is the only way out.
        Dialog dialog = new AlertDialog.Builder(context)
                .setPositiveButton(positiveButton, (d, w) -> {
                    listener.onClick(d, w);
                    d.dismiss();
                })
                .setMessage(message)
                .setCancelable(false)
                .create();
        return dialog;
    }

    public static Dialog newNonCancelableConfirmDialog(Context context, int message, int positiveButton) {
        // Keeps the builder's default cancelable behavior, so back closes it; the button only
        // dismisses.
        Dialog dialog = new AlertDialog.Builder(context)
                .setPositiveButton(positiveButton, (d, w) -> {
                    d.dismiss();
                })
                .setMessage(message)
                .create();
        return dialog;
    }
    
    /**
     * Depth-first over all descendants; the container's own enabled state is left as is.
     */
    public static void setEnabledRecursively(ViewGroup container, boolean enable) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                setEnabledRecursively((ViewGroup) child, enable);
            }
        }
    }

    /**
     * Changes the resources' Configuration object in place, so later sp lookups through these
     * resources use this scale; 1.0 ignores the system font size.
     */
    public static Configuration fixFontScale(Context context, float fontScale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = fontScale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return configuration;
    }

    public static ArrayList<View> findViewsByTag(ViewGroup root, String tagValue) {
        ArrayList<View> foundViews = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            Object tag = child.getTag();
            // A matching view's children are not searched, so tagged views nested inside a tagged
            // view are missed; root itself is never checked.
            if (tag != null &&  tag.equals(tagValue)) {
                foundViews.add(child);
            } else if (child instanceof ViewGroup) {
                foundViews.addAll(findViewsByTag((ViewGroup) child, tagValue));
            }
        }
        return foundViews;
    }

    public static void hideSoftInput (Context context, View view) {
      InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showSoftInput(Context context, View view) {
      InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
      // SHOW_IMPLICIT marks the request as not made by the user directly; the view must hold input
      // focus for the keyboard to appear.
      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
