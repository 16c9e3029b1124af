/*
 * Integer Android resource IDs for the progress and webView views.
 */
package com.vk.api.sdk;

public final class R$id {
  public static final int progress = 2131362867;
  
  public static final int webView = 2131363454;
}
