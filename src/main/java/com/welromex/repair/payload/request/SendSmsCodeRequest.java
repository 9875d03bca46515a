/*
 * Gson request body for sending an SMS code. It is built with both values, and serialized as
 * Mobile and ValidateCode.
 */
package com.welromex.repair.payload.request;

import com.google.gson.annotations.SerializedName;

public class SendSmsCodeRequest {

  /**
   * Renaming the field keeps the JSON key Mobile; editing the annotation changes what the server
   * receives.
   */
  @SerializedName("Mobile")
  private String phoneNum;

  @SerializedName("ValidateCode")
  private String validateCode;

  public SendSmsCodeRequest(String phoneNum, String validateCode) {
    this.phoneNum = phoneNum;
    this.validateCode = validateCode;
  }

  public String getPhoneNum() {
    return phoneNum;
  }

  public void setPhoneNum(String phoneNum) {
    this.phoneNum = phoneNum;
  }

  public String getValidateCode() {
    return validateCode;
  }

  public void setValidateCode(String validateCode) {
    this.validateCode = validateCode;
  }
}
