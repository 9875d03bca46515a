/*
 * Constant keys under which the scanned text and the callback method are stored.
 */
package com.syrazo.qrcode

object QrCode {

    /**
     * 存放返回数据的key
     */
    val EXTRA_SCANNED_TEXT = "extra_scanned_text"

    /**
     * 存放通知Callback的key
     */
    val EXTRA_CALLBACK_METHOD= "extra_callback_method"
}
