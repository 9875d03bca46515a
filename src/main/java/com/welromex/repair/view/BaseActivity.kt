/*
 * Shared base for activities: on creation it sets light status bar mode, locks portrait and pins
 * the font scale to 1, and it pins the scale again on configuration changes. dispose ends an Rx
 * subscription.
 */
package com.welromex.repair.view

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.welromex.repair.util.ViewUtils.fixFontScale
import com.welromex.repair.util.StatusBarUtils
import io.reactivex.disposables.Disposable

open class BaseActivity : AppCompatActivity() {


    /**
     * Null or already disposed subscriptions are ignored.
     */
    protected fun dispose(dispose: Disposable?) {
        if (dispose != null && !dispose.isDisposed) {
            dispose.dispose()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.StatusBarLightMode(this)
        // Orientation is left unlocked only on API 26 (Android O).
        if (Build.VERSION.SDK_INT!=Build.VERSION_CODES.O){
            requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        fixFontScale(this,1f)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        fixFontScale(this,1f)
    }
}
