/*
 * Second login step: receives the phone number and image code from LoginActivity as intent extras,
 * shows the SMS countdown, and submits the SMS code to log in. On success the user is handed to
 * AuthCenter, a new-login event is sent, and RESULT_OK is returned so the login screen closes too.
 * Once the countdown reaches zero, the timer text becomes a resend control. The first tap reveals
 * the image-code area and fetches an image; a later tap with a typed image code requests a new SMS
 * and restarts the countdown. The timer and the requests are held as disposables and cancelled in
 * onDestroy.
 */
package com.welromex.repair.activity.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.welromex.repair.util.SendSmsCodeTimer;
import com.baidu.mobstat.StatService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VerifyCodeConfirmActivity extends AppCompatActivity {

    @BindView(R.id.phone_num)
    TextView phoneNumView;
    @BindView(R.id.validate_code)
    EditText validateCodeView;
    @BindView(R.id.resend)
    TextView resendView;
    @BindView(R.id.time_left)
    TextView timerView;
    @BindView(R.id.ok)
    Button okButton;
    @BindView(R.id.valid_code_img)
    ImageView validateCodeImageView;
    @BindView(R.id.valid_code_layout)
    View validateCodeImgLayout;
    @BindView(R.id.valid_code)
    EditText imgValidateCodeView;
    @BindView(R.id.scrollview)
    NestedScrollView scrollView;
    private String phoneNum;
    /**
     * The image code typed on the login screen, used for login and resend whenever the image-code
     * field here is empty.
     */
    private String validateCode;
    private Disposable timerDisposable;
    private Disposable getImageValidCodeDisposable;
    private Disposable sendSmsCodeDisposable;
    private Disposable loginDisposable;

    private int screenHeight;
    private boolean lastKeyboardShowing = false;

    /**
     * Started for a result so the caller learns whether login succeeded.
     */
    public static void startActivity(Activity activity, String phoneNum, String validateCode, int requestCode) {
        Intent intent = new Intent(activity, VerifyCodeConfirmActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("validateCode", validateCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
        setContentView(R.layout.activity_send_verify_code);
        ButterKnife.bind(this);
        phoneNum = getIntent().getStringExtra("phoneNum");
        validateCode = getIntent().getStringExtra("validateCode");
        phoneNumView.setText(String.format("已发送验证码到%s", phoneNum));
        // Hidden until a resend is requested; the image code from the intent covers the first
        // login.
        validateCodeImgLayout.setVisibility(View.GONE);
        // Shown at once because LoginActivity opens this screen only after the SMS request has
        // succeeded.
        Toasts.show(this, R.string.sms_code_sended);
        bindView();
        startTimer();
    }

    private void bindView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        int screenHeight = rect.bottom - rect.top;
                        // The keyboard counts as shown when it covers more than a third of the screen
                        boolean showing = VerifyCodeConfirmActivity.this.screenHeight - screenHeight > VerifyCodeConfirmActivity.this.screenHeight / 3;
                        if (showing && !lastKeyboardShowing) {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                        lastKeyboardShowing = showing;
                    }
                });
        // Returns true to keep receiving the gesture; each release fetches a new image without
        // checking the number.
        validateCodeImageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                getValidCode(phoneNum);
            }
            return true;
        });
        okButton.setOnClickListener(view -> {
            // The image code is required only while its area is visible, which happens only on the
            // resend path.
            if (validateCodeImgLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(imgValidateCodeView.getText().toString())) {
                Toasts.show(getApplicationContext(), R.string.input_img_validate_code);
                return;
            }
            if (TextUtils.isEmpty(validateCodeView.getText().toString())) {
                Toasts.show(getApplicationContext(), R.string.input_sms_validate_code);
                return;
            }
            String imgValidateCode = imgValidateCodeView.getText().toString();
            StatService.onEvent(getApplicationContext(), "Click_signup_sure_btn", "");
            // A typed image code takes precedence over the one from the intent.
            loginDisposable = DataRepository.getInstance().login(phoneNum, validateCodeView.getText().toString(), TextUtils.isEmpty(imgValidateCode) ? validateCode : imgValidateCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(userDetail -> {
                        // Stores the user before sending the new-login event, so listeners that
                        // read AuthCenter already see the new session.
                        AuthCenter.getInstance().setUserDetail(userDetail);
                        AuthCenter.getInstance().setNewLogin(userDetail);
                        // RESULT_OK makes LoginActivity finish with RESULT_OK as well.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }, throwable -> {
                        StatService.onEvent(getApplicationContext(), "Tip_message_code_error", "");
                        Toasts.show(getApplicationContext(), throwable.getMessage());
                    });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown and any pending requests so their callbacks do not touch views
        // after destruction.
        dispose(timerDisposable);
        dispose(getImageValidCodeDisposable);
        dispose(sendSmsCodeDisposable);
        dispose(loginDisposable);
        super.onDestroy();
    }

    /**
     * Subscribes again on each call; it runs from onCreate and after each successful resend.
     */
    private void startTimer() {
        timerDisposable = SendSmsCodeTimer.getInstance().register()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(left -> {
                    // A count of zero or less hides the resend label and turns the timer text into
                    // the clickable resend control. A positive count such as 42 shows （42s) and
                    // stays unclickable.
                    if (left <= 0) {
                        resendView.setVisibility(View.GONE);
                        timerView.setText(getString(R.string.send_again));
                        timerView.setClickable(true);
                        // Set again on each count at or below zero, replacing the previous
                        // listener.
                        timerView.setOnClickListener(v -> {
                            if (validateCodeImgLayout.getVisibility() != View.VISIBLE) {
                                validateCodeImgLayout.setVisibility(View.VISIBLE);
                                getValidCode(phoneNum);
                            } else {
                                if (TextUtils.isEmpty(imgValidateCodeView.getText().toString())) {
                                    Toasts.show(getApplicationContext(), R.string.input_img_validate_code);
                                } else {
                                    requestSmsCode();
                                }
                            }
                        });
                        timerView.setTextColor(Color.parseColor("#0079ee"));
                    } else {
                        resendView.setVisibility(View.VISIBLE);
                        resendView.setText(getString(R.string.send_again));
                        timerView.setText(String.format("（%ss)", left));
                        timerView.setClickable(false);
                        timerView.setTextColor(getResources().getColor(R.color.yellow_E46713));
                    }
                });
    }

    /**
     * Skips null and already disposed subscriptions.
     */
    private void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private boolean isValidPhoneNum(String phoneNum) {
        return phoneNum.length() == 11;
    }

    private void getValidCode(String phoneNum) {
        // Cancels a pending image request so only the latest reply sets the image.
        if (getImageValidCodeDisposable != null && !getImageValidCodeDisposable.isDisposed()) {
            getImageValidCodeDisposable.dispose();
        }
        getImageValidCodeDisposable = DataRepository.getInstance().getImageValidCode(phoneNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imageUrl -> {
                    // The second comma-separated part is decoded as Base64, the same as on the
                    // login screen.
                    String base64Image = imageUrl.split(",")[1];
                    byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    validateCodeImageView.setImageBitmap(decodedBitmap);
                }, throwable -> Toast.makeText(VerifyCodeConfirmActivity.this, throwable.getMessage(), Toast.LENGTH_LONG).show());
    }


    private void requestSmsCode() {
        String imgValidateCode = imgValidateCodeView.getText().toString();
        // Falls back to the intent's image code when the field is empty, although the resend
        // control calls this only when the field is non-empty.
        sendSmsCodeDisposable = DataRepository.getInstance().sendSmsCode(phoneNum, TextUtils.isEmpty(imgValidateCode) ? validateCode : imgValidateCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(smsCodeResponse -> {
                    Toasts.show(getApplicationContext(), R.string.sms_code_sended);
                    // Restarts the countdown subscription after the new SMS is sent.
                    startTimer();
                }, throwable -> {
                    Toasts.show(getApplicationContext(), throwable.getMessage());
                });
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        finish();
    }
}
