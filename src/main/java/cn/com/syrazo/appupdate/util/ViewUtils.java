/*
 * Helpers for views and dialogs: currency text styled with FormatUtils, sp and dp conversion, a
 * spinner dialog, a family of confirm dialogs, keyboard hiding, tinting, and walks over view trees
 * that enable views or collect them by tag. The confirm overloads fill in default text and pass
 * down to two builders that make the dialog but leave showing it to the caller, while
 * newProgressDialog shows its dialog before returning.
 */
package cn.com.syrazo.appupdate.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.com.syrazo.appupdate.R;

import java.util.ArrayList;

public final class ViewUtils {

    public static void styleCurrency(Context context, TextView view, double amount) {
        SpannableString currency = new SpannableString(FormatUtils.getCurrency(amount));
        // Shrinks the ¥ at index 0 and the two decimals at the end to 12sp, so for 1234.50 only
        // the integer part keeps the view's own size.
        currency.setSpan(new AbsoluteSizeSpan(pixelOfScaled(context, 12)), 0, 1, 0);
        currency.setSpan(new AbsoluteSizeSpan(pixelOfScaled(context, 12)), currency.length() - 2, currency.length(), 0);
        view.setText(currency);
    }


    public static void styleCurrencyNegative(Context context, TextView view, double amount) {
        SpannableString currency = new SpannableString("-" + FormatUtils.getCurrency(amount));
        // The added minus sits at index 0, so the ¥ is at 1; only the symbol and the decimals are
        // shrunk, and the minus keeps the view's size.
        currency.setSpan(new AbsoluteSizeSpan(pixelOfScaled(context, 12)), 1, 2, 0);
        currency.setSpan(new AbsoluteSizeSpan(pixelOfScaled(context, 12)), currency.length() - 2, currency.length(), 0);
        view.setText(currency);
    }

    public static int pixelOfScaled(Context context, int size) {
        // Scales by the display's density and the user's font scale, then truncates toward zero,
        // so 12sp at a scaled density of 2.75 gives 33.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }

    public static int pixelOfDp(Context context, int size) {
        // Unlike pixelOfScaled this ignores the font scale; at density 1.5, 10dp gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }


    public static Dialog newProgressDialog(Context context, boolean cancelAble) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
        ProgressBar pb = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.progress, null);
        // The spinner is tinted and the window background made transparent so only the spinner
        // shows; the dialog is already on screen when returned, so the caller must dismiss it.
        pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.blue_transparent), PorterDuff.Mode.SRC_IN);
        builder.setView(pb).setCancelable(cancelAble);

        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        return dialog;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isEmpty(String source) {

        // getTrimmedLength skips leading and trailing characters up to the space character, so
        // null, empty and whitespace-only strings all count as empty.
        return source == null || TextUtils.getTrimmedLength(source) <= 0;
    }

    public static boolean isEmpty(EditText et) {
        return isEmpty(et.getText().toString());
    }

    public static void tint(@NonNull ImageView imageView, @ColorInt int color) {
        // A single empty state set matches every state, so the color applies whatever state the
        // view is in.
        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{new int[0]},
                new int[]{color}
        );
        Drawable wrapDrawable = DrawableCompat.wrap(imageView.getDrawable());
        // mutate keeps the tint from spreading to other views that share the same drawable state.
        wrapDrawable.mutate();
        DrawableCompat.setTintList(wrapDrawable, colorStateList);
        imageView.setImageDrawable(wrapDrawable);
    }

    public static Dialog newConfirmDialog(Context context, @StringRes int messageId, DialogInterface.OnClickListener listener) {
        // Every confirm overload ends in a builder that does not show the dialog; callers call
        // show themselves.
        return newConfirmDialog(context, messageId, R.string.ok, listener);
    }

    public static Dialog newConfirmDialog(Context context, @StringRes int messageId, @StringRes int positiveId, DialogInterface.OnClickListener listener) {
        return newConfirmDialog(context, context.getString(messageId), positiveId, listener);
    }

    public static Dialog newConfirmDialog(Context context, String message, @StringRes int positiveId, DialogInterface.OnClickListener listener) {
        return newConfirmDialog(context, message, positiveId, R.string.cancel, listener);
    }

    public static Dialog newConfirmDialog(Context context, @StringRes int messageId, @StringRes int positiveId, @StringRes int negativeId, DialogInterface.OnClickListener listener) {
        return newConfirmDialog(context, context.getString(messageId), positiveId, negativeId, listener);
    }

    public static Dialog newConfirmDialog(Context context, String message, @StringRes int positiveId, @StringRes int negativeId, DialogInterface.OnClickListener listener) {
        // The positive button runs the listener and then dismisses; the negative button only
        // dismisses. The back key and an outside touch also close the dialog without calling the
        // listener.
        Dialog dialog = new AlertDialog.Builder(context)
                .setPositiveButton(positiveId, (dialog1, which) -> {
                    listener.onClick(dialog1, which);
                    dialog1.dismiss();
                })
                .setNegativeButton(negativeId, (dialog1, which) -> dialog1.dismiss())
                .setMessage(message)
                .setCancelable(true)
                .create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    public static Dialog newConfirmDialog(Context context, String message, @StringRes int positiveId, @StringRes int negativeId,
                                          DialogInterface.OnClickListener positiveClick,
                                          DialogInterface.OnClickListener negativeClick) {
        // Here the negative button gets its own listener, which showUpgradeConfirmDialog in
        // AppVersionChecker uses to finish the activity on a forced upgrade.
        Dialog dialog = new AlertDialog.Builder(context)
                .setPositiveButton(positiveId, (dialog1, which) -> {
                    positiveClick.onClick(dialog1, which);
                    dialog1.dismiss();
                })
                .setNegativeButton(negativeId, negativeClick)
                .setMessage(message)
                .setCancelable(true)
                .create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    public static Dialog newNonCancelableConfirmDialog(Context context, @StringRes int messageId, @StringRes int positiveId, DialogInterface.OnClickListener listener) {
        // There is no negative button and cancel is off, so the positive button is the only way to
        // close the dialog.
        Dialog dialog = new AlertDialog.Builder(context)
                .setPositiveButton(positiveId, (dialog1, which) -> {
                    listener.onClick(dialog1, which);
                    dialog1.dismiss();
                })
                .setMessage(messageId)
                .setCancelable(false)
                .create();

        return dialog;
    }

    public static Dialog newNonCancelableConfirmDialog(Context context, @StringRes int messageId, @StringRes int positiveId) {
        // The positive button only dismisses; no listener is called.
        Dialog dialog = new AlertDialog.Builder(context)
                .setPositiveButton(positiveId, (dialog1, which) -> dialog1.dismiss())
                .setMessage(messageId)
                .create();
        return dialog;
    }

    public static void setEnabledRecursively(ViewGroup container, boolean enabled) {

        // Only descendants change; the container's own enabled state is left as it is.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                //若为容器类视图，则做递归调用
                setEnabledRecursively((ViewGroup) child, enabled);
            }
        }

    }

    /**
     * App中在任何分辨率以及字体大小设置下，以dp/sp为单位定义的控件大小不变。
     *
     * @param fontScale 字体scale，standard 1.0f , small 0.85f , large 1.15f , huge 1.3f
     */
    public static Configuration fixFontScale(Context context, float fontScale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = fontScale;  //1为标准大小，0.85为小，1.15为大，1.3为超大
        // updateConfiguration applies the new scale to this context's resources, so with 1.0f an
        // sp converts to the same pixels as a dp whatever the system font size.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return configuration;
    }

    /**
     * Searches depth first and does not check parentView itself. A view whose tag equals the
     * string is collected and its children are not searched, while any other ViewGroup is
     * searched.
     */
    public static ArrayList<View> findViewsByTag(ViewGroup parentView, String tag) {
        ArrayList<View> childList = new ArrayList<>();
        int count = parentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parentView.getChildAt(i);
            Object tagValue = child.getTag();
            if (tagValue != null && tagValue.equals(tag)) {
                childList.add(child);
            } else if (child instanceof ViewGroup) {
                childList.addAll(findViewsByTag((ViewGroup) child, tag));
            }
        }
        return childList;
    }
}
