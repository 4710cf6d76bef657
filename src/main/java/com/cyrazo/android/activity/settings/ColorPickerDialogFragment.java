package com.cyrazo.android.activity.settings;

import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.gridlayout.widget.GridLayout;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that shows every attendee color in a grid and returns the chosen index to
 * EditFamilyMember.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    // List of image buttons for deselecting
    // when one is selected
    private List<ImageView> mButtons = new ArrayList<>();

    /**
     * Index into mButtons of the selected color; it must lie in 0 to NUM_COLORS - 1 or the click
     * handlers throw.
     */
    private int mColorIndex = 0;


    /**
     * The index goes in the arguments so it is restored when the dialog is re-created.
     */
    static ColorPickerDialogFragment newInstance(int colorIndex) {
        ColorPickerDialogFragment f = new ColorPickerDialogFragment();

        // Supply color index as an argument.
        Bundle args = new Bundle();
        args.putInt("colorIndex", colorIndex);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Re-read on every view creation, so a choice made before re-creation is replaced by the
        // original argument.
        mColorIndex = getArguments().getInt("colorIndex");

        // Inflate view
        View layout = inflater.inflate(R.layout.fragment_color_picker, container, false);
        GridLayout colorGrid = (GridLayout) layout.findViewById(R.id.color_grid);

        // Build the grid of color options
        ClientConfigurationProvider configurationProvider = ClientConfigurationProvider.getInstance(getActivity());
        // Cleared because the list indices must match color numbers; a second onCreateView would
        // otherwise append after the old buttons.
        mButtons.clear();
        
        for (int colorNumber = 0; colorNumber < ClientConfigurationProvider.NUM_COLORS; colorNumber++) {
            // A final copy is needed for capture by the click listener below.
            final int colorIndex = colorNumber;
            int color = configurationProvider.getAttendeeColor(colorNumber);

            // Use layout from attendee_color_layout to build the grid elements
            final View view = inflater.inflate(R.layout.attendee_color_layout, colorGrid, false);
            final ImageView colorButton = (ImageView) view.findViewById(R.id.color_button);
            mButtons.add(colorButton);
            colorButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            colorGrid.addView(view);

            // Make clicking on button turn off selection for the old button and turn it on for
            // the clicked button
            colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselects the previously chosen button before moving the selection, so only
                    // one stays selected.
                    mButtons.get(mColorIndex).setSelected(false);
                    mColorIndex = colorIndex;

                    mButtons.get(mColorIndex).setSelected(true);
                }
            });

            // Select if this color should be initially selected
            if (colorNumber == mColorIndex) {
                colorButton.setSelected(true);
            }
        }

        // When done, pass the picked color back and close the dialog
        final Button doneButton = (Button) layout.findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws unless the dialog is shown from EditFamilyMember.
                EditFamilyMember activity = (EditFamilyMember) getActivity();
                activity.setColorIndex(mColorIndex);
                dismiss();
            }
        });

        return layout;
    }
}
