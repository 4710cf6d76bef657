/*
 * Stand-in for the support library's FragmentActivity (com.android.support:support-v4, not served
 * by Maven Central), which Glide 3's Glide.with(...) overloads name. No screen of the app extends it.
 */
package android.support.v4.app;

/**
 * Adds nothing to Activity, unlike the support library's FragmentActivity.
 */
public class FragmentActivity extends android.app.Activity {
}
