/*
 * Collects a feedback type, a message and an email, and sends them through DataRepository. Two
 * BehaviorSubjects record whether a type is picked and whether the trimmed message is non-empty.
 * combineLatest ANDs the two values to enable or gray out the submit action view, which exists
 * only after onCreateOptionsMenu runs. Submitting shows one reused progress dialog and sends on an
 * io thread. Success toasts and closes the screen 2.5 s later, failure toasts the error message,
 * and commitDispose is shared with onStop.
 */
package com.welromex.repair.activity.feedback;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.syrazo.appupdate.util.Toasts;
import cn.com.syrazo.appupdate.util.ViewUtils;

import com.welromex.repair.R;
import com.welromex.repair.activity.ToolbarActivity;
import com.welromex.repair.api.DataRepository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

public class FeedbackActivity extends ToolbarActivity {

    @BindView(R.id.group)
    RadioGroup typeGroupView;
    @BindView(R.id.content)
    EditText contentView;
    @BindView(R.id.email)
    EditText emailView;

    /**
     * Starts true because bindView checks a type button, and the change listener only ever
     * re-emits true.
     */
    private BehaviorSubject<Boolean> typeSubject = BehaviorSubject.createDefault(true);
    private BehaviorSubject<Boolean> contentSubject = BehaviorSubject.createDefault(false);

    private Disposable commitDispose;
    private Dialog loadingDialog;
    private TextView commitMenuItem;

    /**
     * Defaults to 1, then is replaced by the checked button's tag parsed as an int, so each button
     * in the group needs a numeric tag or parseInt throws NumberFormatException.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        setTitle(R.string.feedback);

        bindView();
    }

    @Override
    protected void onStop() {
        // Cancels a pending submit so its callbacks cannot touch the dialog or finish the activity
        // after it stops. That request's result is dropped, and its loading dialog is closed.
        if (commitDispose != null && !commitDispose.isDisposed()) {
            commitDispose.dispose();
            loadingDialog.dismiss();
        }
        super.onStop();
    }

    private void bindView() {
        //默认勾选选择 咨询询价
        typeGroupView.check(R.id.type_ask);
        //选择咨询类别时 ,进行监听
        typeGroupView.setOnCheckedChangeListener((group, checkedId) -> {
            // The default check above runs before this listener is attached and does not trigger
            // it, so type keeps its default until the user picks another button.
            type = Integer.parseInt(group.findViewById(checkedId).getTag().toString());
            typeSubject.onNext(true);
        });

        //输入咨询信息时 ,进行监听
        contentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit; whitespace-only text counts as empty, e.g. "   " trims to
                // "" and emits false.
                contentSubject.onNext(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both subjects already hold values, so this emits false at once during onCreate, before
        // the menu exists; the null check below skips updates until commitMenuItem is set.
        Observable.combineLatest(typeSubject, contentSubject, (b1, b2) -> b1 && b2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commit -> {
                    if (commitMenuItem != null) {
                        enableCommit(commit);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * 是否允许提交 : True可以提交,false不可提交
     * 视图显示：提交按钮字体颜色 可提交黑色；不可提交灰色
     */
    private void enableCommit(Boolean b) {
        // Colours the whole label black when b is true and gray otherwise; setEnabled(false) keeps
        // the view's click listener from firing.
        Spannable spannableCommit = new SpannableString("提交");
        spannableCommit.setSpan(new ForegroundColorSpan(b ? Color.BLACK : Color.GRAY), 0, spannableCommit.length(), 0);
        commitMenuItem.setText(spannableCommit);
        commitMenuItem.setEnabled(b);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_feedback, menu);
        // The item shows an action view, so taps reach the listener set on that view rather than
        // onOptionsItemSelected.
        commitMenuItem = (TextView) menu.findItem(R.id.item_commit).getActionView();
        commitMenuItem.setOnClickListener(v -> commit());

        // Begins disabled; later emissions of the combined stream change the state.
        enableCommit(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.commit:
                commit();
                return true;
        }
        return false;
    }

    /**
     * 显示 加载中dialog 后台提交,成功显示谢谢反馈,失败显示错误信息
     */
    private void commit() {
        // Disposing the earlier request stops its callbacks, so two submits cannot both dismiss
        // the dialog or close the screen.
        if (commitDispose != null && !commitDispose.isDisposed()) {
            commitDispose.dispose();
        }

        if (loadingDialog == null) {
            loadingDialog = ViewUtils.newProgressDialog(this, false);
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.show();

        // The message is sent untrimmed; the trim only decides whether submit is enabled.
        commitDispose = DataRepository.getInstance().feedback(type, contentView.getText().toString(), emailView.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    loadingDialog.dismiss();
                    Toasts.show(getApplicationContext(), R.string.thank_for_feedback);
                    finishActivity();
                }, e -> {
                    loadingDialog.dismiss();
                    Toasts.show(getApplicationContext(), e.getMessage());
                });
    }

    private void finishActivity() {
        // finish is posted to the email view's queue and runs 2500 ms later, while the thank-you
        // toast is showing.
        emailView.postDelayed(this::finish, 2500);
    }

}
