/*
 * Declares the one call that injects a MagicLinkExpireActivity's members.
 */
package com.cyrazo.android.deeplink.magiclink;

public interface MagicLinkExpireActivity_GeneratedInjector {
  void injectMagicLinkExpireActivity(MagicLinkExpireActivity magicLinkExpireActivity);
}
