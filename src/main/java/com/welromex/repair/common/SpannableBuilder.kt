/*
 * Builds clickable link text by chaining appends on a SpannableStringBuilder subclass, and
 * spannableBuilder offers the same through a block.
 */
package com.welromex.repair.common

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.welromex.repair.activity.webview.WebViewActivity

/**
 * Text with links: each link opens its url in WebViewActivity, titled with the link's text.
 */
class SpannableBuilder(private val context: Context) : SpannableStringBuilder() {

    /**
     * Overridden only to return this type, so that link calls can follow in the chain.
     */
    override fun append(text: CharSequence?): SpannableBuilder {
        super.append(text)
        return this
    }

    @JvmOverloads
    fun link(text: String, colorRes: Int, url: String, underline: Boolean = false): SpannableBuilder {
        // For example, after "Read " the length is 5, so linking "Terms" spans 5 to 10.
        val start = length
        super.append(text)
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.open(context, text, url)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Color and underline are applied each time the span is drawn.
                ds.color = ContextCompat.getColor(context, colorRes)
                ds.isUnderlineText = underline
            }
        }, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}

/**
 * For example: spannableBuilder(ctx) { append("Read "); link("Terms", color, url) }.
 */
fun spannableBuilder(context: Context, block: SpannableBuilder.() -> Unit): SpannableBuilder =
    SpannableBuilder(context).apply(block)
