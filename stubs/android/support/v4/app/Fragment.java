/*
 * Stand-in for the support library's Fragment (com.android.support:support-v4, not served by Maven
 * Central), which Glide 3's Glide.with(...) overloads name. The app passes Contexts and Activities
 * only, so nothing creates one.
 */
package android.support.v4.app;

/**
 * Empty, unlike the support library's Fragment.
 */
public class Fragment {
}
