/*
 * Gson maps the Image and Coupons keys onto these fields, and the coupon entries stay as untyped
 * Objects.
 */
package com.welromex.repair.payload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CouponDetailInfo {
  @SerializedName("Image")
  private String image;
  @SerializedName("Coupons")
  private List<Object> coupons;

  public String getImage() {
    return image;
  }

  public List<Object> getCoupons() {
    return coupons;
  }
}
