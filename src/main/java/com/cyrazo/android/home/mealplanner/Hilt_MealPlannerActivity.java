/*
 * Injects MealPlannerActivity's dependencies once its context becomes available, by registering a
 * listener in the constructor that calls inject. The injected flag limits the injection work to
 * the first inject call, so any later call from the listener or the base class does nothing.
 */
package com.cyrazo.android.home.mealplanner;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.cyrazo.android.activity.CoziBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MealPlannerActivity extends CoziBaseActivity {
    private boolean injected = false;

    Hilt_MealPlannerActivity() {
        super();
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    protected void inject() {
        if (!injected) {
            // The flag is set before the component call, so a repeat call arriving during
            // injection skips it.
            injected = true;
            ((MealPlannerActivity_GeneratedInjector) UnsafeCasts.<GeneratedComponentManagerHolder>unsafeCast(this).generatedComponent())
                    .injectMealPlannerActivity(UnsafeCasts.<MealPlannerActivity>unsafeCast(this));
        }
    }

}
