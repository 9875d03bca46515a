/*
 * Stand-in for the com.youth.banner 1.x library (not served by any registry): a banner tap.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
