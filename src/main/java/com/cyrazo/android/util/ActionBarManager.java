/*
 * Drives an AppCompatActivity's support action bar. setupActionBar picks a layout per
 * ActionBarType: one of several custom views, a navigation-drawer toggle, or an up button. It then
 * applies the title bar colour and text colour from ClientConfigurationProvider. In navigation
 * mode with a DrawerLayout, the toggle's listener blanks the title while the drawer is open,
 * restores the saved title when it closes, and fires a background tracking call on open. The
 * drawer, lifecycle and menu methods do nothing until setupActionBar has created the drawer layout
 * and toggle.
 */
package com.cyrazo.android.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.fragment.NavigationFragment;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.data.model.ClientConfiguration;

public class ActionBarManager {
    /**
     * Every action bar call goes through getSupportActionBar on this activity, so the activity
     * must have a support action bar.
     */
    private AppCompatActivity mActivity = null;
    
    /**
     * Saved only by the public setActionBarTitle, and restored when the drawer closes; null until
     * a title is first saved.
     */
    private String mActionBarTitle = null;
    private boolean mActionBarClickable = false;
    /**
     * Set true only by the UP setup, where the platform title is used; the other modes draw the
     * title in a custom view. setActionBarColor reads it to decide whether the platform title
     * shows.
     */
    private boolean mShowStandardActionBarTitle = false;

    /**
     * Assigned only in NAVIGATION setup and stays null if the layout has no drawer_layout view,
     * which turns the drawer methods below into no-ops.
     */
    private DrawerLayout mDrawerLayout = null;
    private ActionBarDrawerToggle mDrawerToggle = null;
    
    public enum ActionBarType {
        TITLE_ONLY, NAVIGATION, DONE, CANCEL, UP
    };
    
    public ActionBarManager(AppCompatActivity activity) {
        mActivity = activity;
    }
    
    public NavigationFragment setupActionBar(ActionBarType actionBarType) {
        // An iconId of 0 leaves the current action bar icon unchanged.
        return setupActionBar(0, actionBarType);
    }

    @SuppressWarnings("deprecation")
    public NavigationFragment setupActionBar(int iconId, ActionBarType actionBarType) {
        NavigationFragment navigationFragment = null;
        
        switch (actionBarType) {
            case TITLE_ONLY :
                // With a mask covering custom, title and home, only DISPLAY_SHOW_CUSTOM stays on,
                // so the inflated layout fills the bar with no platform title or home icon.
                mActivity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                        ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
                mActivity.getSupportActionBar().setCustomView(R.layout.actionbar);
                break;
            case NAVIGATION :
                mDrawerLayout = mActivity.findViewById(R.id.drawer_layout);
                if (mDrawerLayout != null) {
                    // ActionBarDrawerToggle ties together the the proper interactions
                    // between the navigation drawer and the action bar app icon.
                    mDrawerToggle = new ActionBarDrawerToggle(mActivity, /* host Activity */
                            mDrawerLayout, /* DrawerLayout object */
                            R.string.drawer_open, /* "open drawer" description for accessibility */
                            R.string.drawer_close /* "close drawer" description for accessibility */
                    ) {
                        public void onDrawerClosed(View view) {
                            super.onDrawerClosed(view);
                            // call this method to refresh the contents of the options menu to restore the actionbar state
                            setActionBarTitle(mActionBarTitle, mActionBarClickable);
                            mActivity.supportInvalidateOptionsMenu();
                            
                            ScrollView sv = mActivity.findViewById(R.id.nav_scroll_view);
                            // Scrolls the drawer content back to the top, so the next open starts
                            // at the top.
                            sv.scrollTo(0, 0);
                        }
        
                        public void onDrawerOpened(View drawerView) {
                            super.onDrawerOpened(drawerView);
                            
                            // call this method to refresh the contents of the options menu to hide the actionbar
                            setActionBarTitle("", false, false);
                            mActivity.supportInvalidateOptionsMenu();
                            
                            ClientConfiguration.App.Links.Link backgroundTrackingLink = ClientConfigurationProvider.getInstance(mActivity).
                                    getBackgroundTrackingLink();
                            // The tracking call fires only when the configuration has a link with
                            // a non-empty URL.
                            if ((backgroundTrackingLink != null) && (!StringUtils.isNullOrEmpty(backgroundTrackingLink.mUrl))) {
                                RestCaller.REST_CALLER.callBackgroundUri(mActivity, backgroundTrackingLink.mUrl);
                            }
                        }
                    };
                    
                    navigationFragment = (NavigationFragment) mActivity.getSupportFragmentManager().
                            findFragmentById(R.id.navigation_fragment);
                    
                    // Set the drawer toggle as the DrawerListener
                    mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        
                    // Home-as-up plus home-button enabled lets the toggle draw its drawer
                    // indicator, and routes the home click to onOptionsItemSelected.
                    mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    mActivity.getSupportActionBar().setHomeButtonEnabled(true);
                    mActivity.getSupportActionBar().setDisplayUseLogoEnabled(false);
                    mActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
                    mActivity.getSupportActionBar().setCustomView(R.layout.actionbar_left);
                    mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
                    
                    mShowStandardActionBarTitle = false;
                    
                    if (iconId != 0) {
                        setActionBarIcon(iconId);
                    }
                } else {
                    // navigation fragment, if present
                    navigationFragment = 
                        (NavigationFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);  
                    // Without a drawer, the onDrawerOpened tracking call is never installed, so
                    // the fragment is flagged to trigger that call.
                    if (navigationFragment != null) {
                        navigationFragment.setTriggerBackgroundTrackingCall(true);
                    }
                    // Same masking as TITLE_ONLY, but setDisplayShowHomeEnabled(true) below turns
                    // home back on, so the icon sits beside the left-aligned custom title.
                    mActivity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, 
                            ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
                    
                    mShowStandardActionBarTitle = false;
                    
                    mActivity.getSupportActionBar().setCustomView(R.layout.actionbar_left);
                    mActivity.getSupportActionBar().setDisplayUseLogoEnabled(false);
                    mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
                    if (iconId != 0) {
                        setActionBarIcon(iconId);
                    }
                }
                
                break;
            case DONE :
                mActivity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                        ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
                mShowStandardActionBarTitle = false;
                mActivity.getSupportActionBar().setCustomView(R.layout.actionbar_done);
                break;
            case CANCEL :
                mActivity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                        ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
                mShowStandardActionBarTitle = false;
                mActivity.getSupportActionBar().setCustomView(R.layout.actionbar_cancel);
                break;
            case UP :
                // UP only adds home-as-up and keeps the other display options, showing the
                // platform title instead of a custom view.
                mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // An iconId of 0 keeps the standard up caret.
                setActionBarIcon(iconId);
                mShowStandardActionBarTitle = true;
                break;
        }
        
        // Runs after every case, once the custom view is inflated, so setActionBarTitleColor can
        // find action_bar_title_text in the new layout.
        setActionBarColor(ClientConfigurationProvider.getInstance(mActivity).getTitleBarColor());
        setActionBarTitleColor(ClientConfigurationProvider.getInstance(mActivity).getTitleBarTextColor());
        
        return navigationFragment;
    }
    
    public void setActionBarIcon(int iconId) {
        // A resource id of 0 is ignored. Otherwise the drawable is tinted with the title text
        // colour; SRC_ATOP keeps the icon's shape (its alpha) but replaces its colour.
        if (iconId != 0) {
            Drawable icon = mActivity.getResources().getDrawable(iconId);
            icon.setColorFilter(ClientConfigurationProvider.getInstance(mActivity).getTitleBarTextColor(), PorterDuff.Mode.SRC_ATOP);
            mActivity.getSupportActionBar().setIcon(icon);
        }
    }
    
    @SuppressWarnings("deprecation")
    public void setActionBarColor(int color) {
        // Besides the background, this method also sets title visibility.
        mActivity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(!mShowStandardActionBarTitle);
        // The last call decides the state: the platform title shows only when
        // mShowStandardActionBarTitle is true, i.e. after UP setup.
        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(mShowStandardActionBarTitle);
    }
    
    private void setActionBarTitleColor(int color) {
        TextView title;
        // Looks up the platform's own action bar title view id by name at runtime; getIdentifier
        // returns 0 when no such id exists, and the check then skips it.
        int id_title = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (id_title > 0) {
            title = (TextView) mActivity.findViewById(id_title);
            if (title != null) {
                title.setTextColor(color);
            }
        }
        
        // The custom-layout title is coloured too; either, both or neither view may be present.
        title = (TextView) mActivity.findViewById(R.id.action_bar_title_text);
        if (title != null) {
            title.setTextColor(color);
        }
    }
    
    public void setActionBarTitle(String title, boolean isNavigable) {
        // The public form always saves the title and clickability, so they survive a drawer open
        // and close.
        setActionBarTitle(title, isNavigable, true);
    }
    
    private void setActionBarTitle(String title, boolean isNavigable, boolean saveTitleAndClickability) {
        if (saveTitleAndClickability) {
            mActionBarTitle = title;
            mActionBarClickable = isNavigable;
        }
        
        // The platform title is set even while hidden, so it is already correct if the platform
        // title is later shown.
        mActivity.getSupportActionBar().setTitle(title);
        
        TextView titleText = mActivity.findViewById(R.id.action_bar_title_text);
        if (titleText != null) {
            titleText.setText(title);
            titleText.setContentDescription(mActivity.getResources().getString(R.string.cdesc_activity));
            // A navigable title gets the spinner background tinted with the title text colour as a
            // dropdown cue. Otherwise the background is cleared, so an earlier arrow does not
            // remain.
            if (isNavigable) {
                Drawable context_menu = mActivity.getResources().getDrawable(R.drawable.abc_spinner_ab_holo_dark);
                context_menu.setColorFilter(ClientConfigurationProvider.getInstance(mActivity).getTitleBarTextColor(), 
                        PorterDuff.Mode.SRC_ATOP);
                titleText.setBackgroundDrawable(context_menu);
            } else {
                titleText.setBackgroundDrawable(null);
            }
        }
    }
    
    public void openDrawers() {
        if (mDrawerLayout != null) {
            // Targets the left drawer; isDrawerOpen checks the same side.
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }
    
    public void closeDrawers() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }
    
    public boolean isDrawerOpen() {
        return (mDrawerLayout != null) ? mDrawerLayout.isDrawerOpen(Gravity.LEFT) : false;
    }
    
    public void onPostCreate() {
        // Call from the activity's onPostCreate, after setupActionBar, so the indicator matches
        // the drawer state restored with the instance state.
        if (mDrawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mDrawerToggle.syncState();
            mActivity.supportInvalidateOptionsMenu();
        }
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        // Pass any configuration change to the drawer toggle
        if (mDrawerToggle != null) {
            // Lets the toggle refresh its indicator after rotation or other changes; without a
            // toggle there is nothing to update.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        return (mDrawerToggle != null) ? mDrawerToggle.onOptionsItemSelected(item) : false;
    }
    
    public void hideActionBar() {
        mActivity.getSupportActionBar().hide();
    }

    public void showActionBar() {
        mActivity.getSupportActionBar().show();
    }

    public String getActionBarTitle() {
        // Returns the last saved title, not the blank one shown while the drawer is open; null if
        // none was saved.
        return mActionBarTitle;
    }

    /**
     * Colours the status bar like the action bar.
     */
    public void setStatusBarColor() {
        Window window = mActivity.getWindow();
        // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, the window does not draw the status bar
        // background, so setStatusBarColor would have no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ClientConfigurationProvider.getInstance(mActivity).getTitleBarColor());
    }

}
