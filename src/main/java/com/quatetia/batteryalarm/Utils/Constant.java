/*
 * Walks a view group depth first and gives every TextView in it a light sans-serif face; a child
 * that is neither a TextView nor a group is left as it is.
 */
package com.quatetia.batteryalarm.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Constant {

    /**
     * Gives every TextView in the group, nested ones included, the light system font.
     */
    public static void LightFonts(Context context, ViewGroup group) {
        Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Buttons and EditTexts are TextView subclasses, so they get the face too.
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(light);
            } else if (child instanceof ViewGroup) {
                LightFonts(context, (ViewGroup) child);
            }
        }
    }
}
