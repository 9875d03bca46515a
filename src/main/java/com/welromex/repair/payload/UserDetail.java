/*
 * Gson maps the sign-in response into a session key plus a nested user, of whom only the phone
 * number is mapped. Gson ignores any other fields in the response.
 */
package com.welromex.repair.payload;

import com.google.gson.annotations.SerializedName;

public class UserDetail {
  @SerializedName("SessionKey")
  private String sessionKey;
  @SerializedName("User")
  private User user;

  public String getSessionKey() {
    return sessionKey;
  }

  public User getUser() {
    return user;
  }

  public static class User {
    @SerializedName("PhoneNum")
    private String phoneNum;

    public String getPhoneNum() {
      return phoneNum;
    }
  }
}
