package com.welromex.repair.payload;

import com.google.gson.annotations.SerializedName;

/**
 * The server's envelope: Code 0 means success, any other code comes with a Message.
 */
public class BaseResponse<T> {
  @SerializedName("Code")
  private int code;
  @SerializedName("Message")
  private String message;
  @SerializedName("Data")
  private T data;

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public T getData() {
    return data;
  }
}
