/*
 * Shared intent action constant, so senders and receivers use one string.
 */
package com.welromex.repair.util;

public class Intents {

  public static final String ACTION_WECHAT_PAY_RESULT = "com.piseneasy.r.ACTION_ACTION_WECHAT_PAY_RESULT";
}
