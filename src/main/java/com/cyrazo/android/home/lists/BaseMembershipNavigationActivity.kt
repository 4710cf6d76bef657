package com.cyrazo.android.home.lists

import com.cyrazo.android.activity.CoziBaseActivity

/**
 * Base of the screens reached from the navigation drawer's membership areas (the lists screen);
 * the drawer, action bar, ads and data events come from CoziBaseActivity.
 */
abstract class BaseMembershipNavigationActivity : CoziBaseActivity()
