/*
 * Builds the "mine" tab: it inflates fragment_mine, binds its views through ButterKnife, and sends
 * each tappable row either to a native activity or to WebViewActivity with a page title and
 * address. Most taps first log a named StatService event. While the fragment is resumed it
 * subscribes to AuthCenter's auth-status stream and switches between showing the user's phone
 * number and showing the login prompt. onPause disposes that subscription, so it relies on
 * onResume having set it first.
 */
package com.welromex.repair.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welromex.repair.R;
import com.welromex.repair.activity.auth.AuthCenter;
import com.welromex.repair.activity.auth.LoginActivity;
import com.welromex.repair.activity.feedback.FeedbackActivity;
import com.welromex.repair.activity.share.ShareActivity;
import com.welromex.repair.activity.sysconfig.SystemConfigActivity;
import com.welromex.repair.activity.webview.WebViewActivity;
import com.baidu.mobstat.StatService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

public class MineFragment extends Fragment {

    /**
     * Both TextViews are filled by ButterKnife.bind in onCreateView. Once an auth status arrives,
     * exactly one of them is visible.
     */
    @BindView(R.id.login_register)
    TextView loginView;
    @BindView(R.id.user_phone)
    TextView phoneView;

    /**
     * Replaced on every onResume and disposed on every onPause, so each visible period gets its
     * own subscription.
     */
    private Disposable authStatusDisposable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // This must come before the listener below, because loginView stays null until binding
        // runs. Binding also wires the @OnClick methods of this class.
        ButterKnife.bind(this, view);

        // The login tap is set by hand rather than through @OnClick, so it does not get the
        // debouncing listener the binding class gives the other nine rows.
        loginView.setOnClickListener((View v) -> {
            StatService.onEvent(this.getActivity().getApplicationContext(), "Come_to_signup_page", "");
            Intent intent = new Intent(this.getActivity(), LoginActivity.class);
            startActivity(intent);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing here and disposing in onPause limits view updates to the time the fragment
        // is in front. observeOn moves the callback to the main thread because it touches views.
        authStatusDisposable = AuthCenter.getInstance().registerAuthStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenOptional -> {
                    // A null Optional and an empty Optional both count as signed out. A present
                    // token hides the login prompt and shows the token's user phone number in its
                    // place.
                    if (tokenOptional != null && tokenOptional.isPresent()) {
                        phoneView.setVisibility(View.VISIBLE);
                        phoneView.setText(tokenOptional.get().getUser().getPhoneNum());

                        loginView.setVisibility(View.GONE);
                    } else {
                        phoneView.setVisibility(View.GONE);

                        loginView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing stops auth updates from reaching the views after the fragment leaves the
        // foreground.
        if (!authStatusDisposable.isDisposed()) {
            authStatusDisposable.dispose();
        }
    }

    @OnClick(R.id.config)
    public void onConfigClick() {
        StatService.onEvent(this.getActivity().getApplicationContext(), "Click_me_setting_btn", "");
        Intent intent = new Intent(getActivity(), SystemConfigActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.coupon_list)
    public void onCouponClick() {
        // This page and the quality-guarantee page pass false as the last flag to
        // WebViewActivity.open, while the order, service, contact and FAQ pages pass true. These
        // two also wrap getActivity in Objects.requireNonNull, so a detached fragment fails right
        // here.
        WebViewActivity.open(Objects.requireNonNull(getActivity()), getString(R.string.my_coupons_no_underline),
                "https://r.service.example/sharerepair/Coupon/MyCouponList", true, false);
    }

    @OnClick(R.id.zhi_bao)
    public void onQualityGuaranteeClick() {
        WebViewActivity.open(Objects.requireNonNull(getActivity()), getString(R.string.my_quality_guarantee),
                "https://r.service.example/sharerepair/QualityAssurance/QualityAssuranceListIndex", true, false);
    }

    @OnClick(R.id.feedback)
    public void onFeedbackClick() {
        StatService.onEvent(this.getActivity().getApplicationContext(), "Click_me_feedback_btn", "");
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.my_order)
    public void onMyOrderClick() {
        StatService.onEvent(this.getActivity().getApplicationContext(), "Click_my_order_btn", "");
        WebViewActivity.open(getActivity(), getString(R.string.my_order), "https://r.service.example/sharerepair/Order/OrderList", true, true);
    }

    @OnClick(R.id.service)
    public void onServiceFlowClick() {
        StatService.onEvent(this.getActivity().getApplicationContext(), "Click_me_service_process_btn", "");
        WebViewActivity.open(getActivity(), getString(R.string.service_steps), "https://r.service.example/sharerepair/content/service", true, true);
    }

    @OnClick(R.id.contact_us)
    public void onContactUsClick() {
        StatService.onEvent(this.getActivity().getApplicationContext(), "Click_me_contact_us_btn", "");
        WebViewActivity.open(getActivity(), getString(R.string.contact_us), "https://r.service.example/sharerepair/content/contactus", true, true);
    }

    @OnClick(R.id.faq)
    public void onFaqClick() {
        StatService.onEvent(this.getActivity().getApplicationContext(), "Click_me_common_problem_btn", "");
        WebViewActivity.open(getActivity(), getString(R.string.faq), "https://r.service.example/sharerepair/content/question", true, true);
    }

    @OnClick(R.id.share)
    public void onShareClick() {
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        startActivity(intent);
        // Passing 0 for both animations turns off the transition into ShareActivity.
        getActivity().overridePendingTransition(0, 0);
    }
}
