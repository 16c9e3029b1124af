/*
 * Integer Android string resource IDs for captcha hint, confirm and retry text.
 */
package com.vk.api.sdk;

public final class R$string {
  public static final int vk_captcha_hint = 2131821661;
  
  public static final int vk_confirm = 2131821662;
  
  public static final int vk_retry = 2131821663;
}
