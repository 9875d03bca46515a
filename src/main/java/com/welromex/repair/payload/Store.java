/*
 * Gson maps one store entry from a server response into these fields, and the getters only read
 * them. Wrapper maps the enclosing response, whose Result array becomes the list.
 */
package com.welromex.repair.payload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A store near the user. Distance is in km; Feature and ServiceType are comma-separated codes.
 */
public class Store {
  @SerializedName("Name")
  private String name;
  @SerializedName("Distance")
  private double distance;
  @SerializedName("Address")
  private String address;
  @SerializedName("Feature")
  private String feature;
  @SerializedName("ServiceType")
  private String serviceType;
  /**
   * This is an int flag rather than a boolean. The home test expects 1 on each store it shows.
   */
  @SerializedName("IsFiveStar")
  private int isFiveStar;
  /**
   * The home test expects the stores to be shown in non-decreasing order of this value.
   */
  @SerializedName("Sort")
  private int sort;

  public String getName() {
    return name;
  }

  public double getDistance() {
    return distance;
  }

  public String getAddress() {
    return address;
  }

  public String getFeature() {
    return feature;
  }

  public String getServiceType() {
    return serviceType;
  }

  public int getIsFiveStar() {
    return isFiveStar;
  }

  public int getSort() {
    return sort;
  }

  public static class Wrapper {
    @SerializedName("Result")
    private List<Store> result;

    public List<Store> getResult() {
      return result;
    }
  }
}
