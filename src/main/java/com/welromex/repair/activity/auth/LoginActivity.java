/*
 * Collects a phone number and an image code, asks the server to send an SMS code, and then opens
 * VerifyCodeConfirmActivity for the result. The two text fields and the agreement checkbox feed
 * three behavior subjects. One subscription fetches a new image code whenever the phone number
 * reaches 11 characters, and a combineLatest over all three subjects enables the next button.
 * Opening the screen first signs out through AuthCenter.startLogin. When the verify screen returns
 * RESULT_OK this activity also returns RESULT_OK, so its caller sees a single success.
 */
package com.welromex.repair.activity.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.syrazo.appupdate.util.Toasts;

import com.welromex.repair.R;
import com.welromex.repair.api.DataRepository;
import com.welromex.repair.common.SpannableBuilder;
import com.baidu.mobstat.StatService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

public class LoginActivity extends AppCompatActivity {

    public static final int REQUEST_VERIFY_CODE = 0x1001;

    @BindView(R.id.scrollview)
    NestedScrollView scrollView;
    @BindView(R.id.valid_code_img)
    ImageView validCodeImageView;
    @BindView(R.id.valid_code)
    EditText validCodeView;
    @BindView(R.id.phone_num)
    EditText phoneNumView;
    @BindView(R.id.agree_protocol)
    CheckBox agreeProtocolView;
    @BindView(R.id.agree_protocol_tv)
    TextView agreeProtocolTextView;
    @BindView(R.id.next)
    Button nextButton;
    /**
     * Seeded so combineLatest emits at once: an empty phone number and an empty code give false,
     * so the next button starts disabled.
     */
    private BehaviorSubject<String> phoneNumSubject = BehaviorSubject.createDefault("");
    private BehaviorSubject<String> validCodeSubject = BehaviorSubject.createDefault("");
    /**
     * Starts true to match the checkbox that onCreate checks.
     */
    private BehaviorSubject<Boolean> agreeProtocolSubject = BehaviorSubject.createDefault(true);
    /**
     * Kept so a newer image request can cancel an older one and onDestroy can cancel both.
     */
    private Disposable getImageValidCodeDisposable;
    private int screenHeight;
    private boolean lastKeyboardShowing = false;
    private Disposable sendSmsCodeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Clears the stored user, token and cookies before any input, so each login starts signed
        // out.
        AuthCenter.getInstance().startLogin(getApplicationContext());
        bindView();
        // Runs after bindView. If the box was unchecked, the listener forwards true; otherwise the
        // subject's initial true already matches.
        agreeProtocolView.setChecked(true);
    }

    private void bindView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Full display height, the baseline for the keyboard check below.
        screenHeight = dm.heightPixels;
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        int screenHeight = rect.bottom - rect.top;
                        // The keyboard counts as shown when it covers more than a third of the screen
                        boolean showing = LoginActivity.this.screenHeight - screenHeight > LoginActivity.this.screenHeight / 3;
                        // Scrolls only when the keyboard changes from hidden to shown. For
                        // example, a full height of 1920 and a visible frame of 1000 give 920 >
                        // 640, so it counts as shown. Later layouts while it is still shown do not
                        // scroll again.
                        if (showing && !lastKeyboardShowing) {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                        lastKeyboardShowing = showing;
                    }
                });
        SpannableBuilder spannableBuilder = new SpannableBuilder(this);

        spannableBuilder.append("阅读并同意 ")
                .link("服务协议", R.color.link_highlight, "https://www.company.example/ServiceAgreement.shtml", true)
                .append(" 和 ")
                .link("隐私政策", R.color.link_highlight, "https://www.company.example/UserPrivacys.shtml", true);
        agreeProtocolTextView.setText(spannableBuilder);
        agreeProtocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Edits arrive from the TextWatcher on the main thread, since subscribeOn moves only the
        // subscription. The initial empty value fails the length check, so nothing is fetched at
        // start. Each change that leaves exactly 11 characters fetches a new image; for example,
        // deleting a 12th character fetches again.
        phoneNumSubject.subscribeOn(Schedulers.computation())
                .subscribe(phoneNum -> {
                    if (isValidPhoneNum(phoneNum)) {
                        getValidCode(phoneNum);
                    }
                });
        // The button is enabled only when the phone number has 11 characters, the image code is
        // non-empty and the agreement is checked. The result is observed on the main thread
        // because it touches the view.
        Observable.combineLatest(phoneNumSubject.map(s -> isValidPhoneNum(s)),
                validCodeSubject.map(s -> !TextUtils.isEmpty(s)),
                agreeProtocolSubject,
                (isPhoneNumValid, isValidCodeNonEmpty, isAgreeProtocol) -> isPhoneNumValid && isValidCodeNonEmpty && isAgreeProtocol)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> nextButton.setEnabled(enabled));

        // Returning true consumes every event so ACTION_UP is delivered; a tap reloads the image
        // only for an 11-character number.
        validCodeImageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isValidPhoneNum(phoneNumView.getText().toString())) {
                    getValidCode(phoneNumView.getText().toString());
                }
            }
            return true;
        });
        phoneNumView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Forwards every edit, so the subject always holds the current field text.
                phoneNumSubject.onNext(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        validCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validCodeSubject.onNext(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        agreeProtocolView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            agreeProtocolSubject.onNext(isChecked);
        });
        nextButton.setOnClickListener(v -> {
            StatService.onEvent(getApplicationContext(), "Click_signup_nex_step_btn", "");
            // A second tap cancels the pending request, so only one verify screen opens.
            if (sendSmsCodeDisposable != null && !sendSmsCodeDisposable.isDisposed()) {
                sendSmsCodeDisposable.dispose();
            }
            // The fields are read again on success, so whatever they hold at that moment is passed
            // to the verify screen.
            sendSmsCodeDisposable = DataRepository.getInstance().sendSmsCode(phoneNumView.getText().toString(), validCodeView.getText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(smsCodeResponse -> {
                        // Opened for a result so onActivityResult can close this screen after a
                        // successful login.
                        VerifyCodeConfirmActivity.startActivity(this, phoneNumView.getText().toString(),
                                validCodeView.getText().toString(), REQUEST_VERIFY_CODE);
                    }, throwable -> {
                        // On failure the message is shown and a new image is fetched, replacing
                        // the one just submitted.
                        StatService.onEvent(getApplicationContext(), "Tip_photo_code_error", "");
                        Toasts.show(getApplicationContext(), throwable.getMessage());
                        getValidCode(phoneNumView.getText().toString());
                    });
        });
    }

    private boolean isValidPhoneNum(String phoneNum) {
        // Only the length is checked, so any 11 characters pass.
        return phoneNum.length() == 11;
    }

    private void getValidCode(String phoneNum) {
        StatService.onEvent(getApplicationContext(), "Click_get_message_code_btn", "");
        // Cancels any pending image request so a late reply cannot overwrite a newer image.
        if (getImageValidCodeDisposable != null && !getImageValidCodeDisposable.isDisposed()) {
            getImageValidCodeDisposable.dispose();
        }
        getImageValidCodeDisposable = DataRepository.getInstance().getImageValidCode(phoneNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imageUrl -> {
                    // Takes the second comma-separated part as the Base64 payload. An exception
                    // thrown here in onNext is routed by RxJava to the error handler below.
                    String base64Image = imageUrl.split(",")[1];
                    byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
                    // decodeByteArray returns null for undecodable bytes, which clears the image
                    // view.
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    validCodeImageView.setImageBitmap(decodedBitmap);
                }, throwable -> {
                    throwable.printStackTrace();
                    Log.e("xx", String.valueOf(throwable.getLocalizedMessage()));
                    Toast.makeText(LoginActivity.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                });
    }

    private void verifyPhoneNum(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            if (s.length() > 11) {

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful verify closes this screen; a cancelled verify leaves the user here to
        // retry.
        if (requestCode == REQUEST_VERIFY_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests so their callbacks do not touch the views of a destroyed
        // activity.
        if (getImageValidCodeDisposable != null && !getImageValidCodeDisposable.isDisposed()) {
            getImageValidCodeDisposable.dispose();
        }
        if (sendSmsCodeDisposable != null && !sendSmsCodeDisposable.isDisposed()) {
            sendSmsCodeDisposable.dispose();
        }
        super.onDestroy();
    }

    @OnClick(R.id.close)
    void onCloseClick(View view) {
        // Closing reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }
}
