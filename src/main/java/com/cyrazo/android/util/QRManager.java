/*
 * Reads recipe QR links. A link carrying an id query parameter names a recipe, and one carrying
 * recipeBoxName names a recipe box. The box name is mapped to a box list id through a small static
 * table that is filled on the first lookup.
 */
package com.cyrazo.android.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Handle QR URI and package the supported
 */
public class QRManager {
    public static final String QR_TAG = "QRTAG";
    private static final String RECIPE_BOX_LIST = "recipeBoxName";
    private static final String RECIPE_DETAILS = "id";


    /**
     * Maps recipe box names found in QR links to box list ids; filled lazily and shared across
     * all callers.
     */
    private static final Map<String, String> RECIPE_BOX_PACK = new HashMap<>();


    /**
     * Check if a QR code can be handled
     */
    public static boolean isRecipeDetailsOperation(Uri uri) {
        // True whenever the id parameter is present, even if its value is empty; getRecipeId
        // returns that same raw value.
        return uri.getQueryParameter(RECIPE_DETAILS) != null;
    }

    public static boolean isRecipeBoxOperation(Uri uri) {
        return uri.getQueryParameter(RECIPE_BOX_LIST) != null;
    }


    public static String getRecipeId(Uri uri) {
        return uri.getQueryParameter(RECIPE_DETAILS);
    }

    public static String getBoxListId(Uri uri) {
        // The table has to be filled before the lookup, otherwise every name would pass through
        // unchanged.
        loadRecipeBoxPack();
        return getBoxListId(uri.getQueryParameter(RECIPE_BOX_LIST));
    }

    private static void loadRecipeBoxPack() {
        if(RECIPE_BOX_PACK.isEmpty()) {
            RECIPE_BOX_PACK.put("Cozi picks", "c6f9f467-1cd8-4902-8c5d-b62387b29201");
            RECIPE_BOX_PACK.put("Family recipe box", "095511c6-144a-4c6e-a54c-23755f8a1e02");
        }
    }

    /**
     * Names not in the table come back as they are, so a link may carry the list id itself; a null
     * name returns null.
     */
    private static String getBoxListId(String boxName) {
        if(RECIPE_BOX_PACK.containsKey(boxName)) {
            return RECIPE_BOX_PACK.get(boxName);
        }
       return boxName;
    }

    private static String getDefaultValueBoxListValue() {
        return RECIPE_BOX_PACK.get(RECIPE_BOX_PACK.keySet().toArray()[0].toString());
    }

    public static Uri getTestUri() {
        return Uri.parse(Uri.decode("cozi://meals?id=59ac3d9e-247f-4536-bb6b-0fd74568a4b2"));
    }


}
