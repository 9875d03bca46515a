/*
 * Shows an agreement dialog and reports the user's choice as an Observable of Status. Subscribing
 * shows the dialog. The confirm button yields CONFIRM, while the cancel button or any other
 * dismissal yields EXIT, each followed by completion. Disposing the subscription dismisses the
 * dialog if it is still showing. DialogHandler wraps the inflated layout, fills the content text
 * with two links, and offers chainable listener setters.
 */
package com.welromex.repair.view

import android.app.Dialog
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.welromex.repair.R
import com.welromex.repair.common.spannableBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class AgreementDialog(context: Context) {
    enum class Status {CONFIRM, EXIT}

    /**
     * Lazy, so inflating the layout and building the Dialog wait until a subscription first
     * touches it.
     */
    private val dialog: DialogHandler by lazy { DialogHandler(context) }

    fun create(): Observable<Status> {
        return Observable.create<Status> {  emitter ->
            dialog.setConfirmClickListener {
                // Both buttons dismiss the dialog before calling their listener, so the dismiss
                // listener also fires. Whichever event reaches the emitter first wins, because the
                // create emitter drops everything after onComplete or dispose.
                emitter.onNext(Status.CONFIRM)
                emitter.onComplete()
            }.setExitClickListener {
                emitter.onNext(Status.EXIT)
                emitter.onComplete()
            }.setDismissListener {
                emitter.onNext(Status.EXIT)
                emitter.onComplete()
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The source subscribes on the main thread, so the listeners are attached and the
                // dialog is shown there.
                dialog.show()
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnDispose {
                dialog.dismiss()
            }
            .subscribeOn(AndroidSchedulers.mainThread())
    }

    internal class DialogHandler(private val context: Context,
                                 dialogContent: View = LayoutInflater.from(context)
                                     .inflate(R.layout.dialog_agreement, null, false)
    ) {
        private val confirmView: Button = dialogContent.findViewById(R.id.confirm)
        private val cancelView: Button = dialogContent.findViewById(R.id.cancel)
        private val content: TextView = dialogContent.findViewById<TextView>(R.id.content).apply {
            text = spannableBuilder(context) {
                append("请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款。包括但不限于：为了向你提供快捷导航、摄像扫实物码等服务，我们需要收集你的定位信息、调取摄像头等权限。你可阅读《")
                link("服务协议", R.color.link_highlight, "https://www.vendor.example/ServiceAgreement.shtml")
                append("》和《")
                link("隐私政策", R.color.link_highlight, "https://www.vendor.example/UserPrivacys.shtml")
                append("》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。")
            }
            // Without LinkMovementMethod the link spans are drawn, but tapping them does nothing.
            movementMethod = LinkMovementMethod()
        }

        private val dialog: Dialog = Dialog(context,  R.style.AgreementDialog).apply {
            setContentView(dialogContent)
        }

        fun show() {
            dialog.show()
        }

        fun setConfirmClickListener(listener: () -> Unit): DialogHandler {
            confirmView.setOnClickListener {
                dialog.dismiss()
                listener()
            }
            return this
        }

        fun setExitClickListener(listener: () -> Unit): DialogHandler {
            cancelView.setOnClickListener {
                dialog.dismiss()
                listener()
            }
            return this
        }

        fun setDismissListener(listener: () -> Unit): DialogHandler {
            // Fires on every dismissal, including those caused by the two buttons and by dismiss()
            // from doOnDispose.
            dialog.setOnDismissListener {
                listener()
            }
            return this
        }

        fun dismiss() {
            // Skips the call when the dialog is already closed, for example after a button has
            // dismissed it.
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }
}
