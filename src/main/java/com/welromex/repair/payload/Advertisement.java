/*
 * Gson-mapped advertisement entry. The SerializedName annotations bind the capitalized JSON keys
 * SysNo, ImgPath, SortNum and AdHref to the camel-case fields, so renaming a field leaves the wire
 * format alone.
 */
package com.welromex.repair.payload;

import com.google.gson.annotations.SerializedName;

public class Advertisement {

  @SerializedName("SysNo")
  private String sysNo;

  @SerializedName("ImgPath")
  private String imgPath;

  /**
   * A response without SortNum leaves this primitive at 0, which sorts the same as an explicit 0.
   */
  @SerializedName("SortNum")
  private int sortNum;

  @SerializedName("AdHref")
  private String adHref;

  public String getSysNo() {
    return sysNo;
  }

  public void setSysNo(String sysNo) {
    this.sysNo = sysNo;
  }

  public String getImgPath() {
    return imgPath;
  }

  public void setImgPath(String imgPath) {
    this.imgPath = imgPath;
  }

  public int getSortNum() {
    return sortNum;
  }

  public void setSortNum(int sortNum) {
    this.sortNum = sortNum;
  }

  public String getAdHref() {
    return adHref;
  }

  public void setAdHref(String adHref) {
    this.adHref = adHref;
  }
}
