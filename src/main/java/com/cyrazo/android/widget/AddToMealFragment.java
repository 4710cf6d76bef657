/*
 * Date picker dialog that adds a recipe to the calendar as a meal item on the chosen day. The
 * creator must supply arguments holding the recipe title, an optional recipe id and a meal type
 * name. When the user confirms a date, onDateSet builds the meal item, hands it to the calendar
 * provider and shows a snackbar describing the result.
 */
package com.cyrazo.android.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.cyrazo.android.R;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.data.model.CalendarItemDetails;
import com.cyrazo.data.util.DateUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.Date;

public class AddToMealFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener
 {

     public static final String EXTRA_RECIPE_TITLE = "RecipeTitle";
     public static final String EXTRA_RECIPE_ID = "RecipeId";
     public static final String EXTRA_MEAL_TYPE = "MealType";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed on
        // unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Bundle args = getArguments();

         CalendarItemDetails.MealItem mi = new CalendarItemDetails.MealItem();
         mi.text = args.getString(EXTRA_RECIPE_TITLE);
         mi.recipeBoxId = args.getString(EXTRA_RECIPE_ID, null);

         Date d = DateUtils.getDate(year, month, day);
         // The stored meal type must be an exact enum constant name; a missing or unknown name
         // makes valueOf throw before anything is saved.
         CalendarItemDetails.MealItem.MealType mealType = CalendarItemDetails.MealItem.MealType.valueOf(args.getString(EXTRA_MEAL_TYPE));

         // The provider's boolean result picks the confirmation message: true selects the
         // recipe-box calendar text, and false keeps the plain one.
         boolean isEvent = CalendarProvider.getInstance(getActivity()).AddMealItem(d, mi, mealType);

        String text = getString(R.string.message_meal_added_to_calendar);

        if(isEvent) {
            text = getString(R.string.message_meal_added_to_recipe_box_calendar);
        }

        Snackbar.make(getActivity().findViewById(R.id.name), text, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
