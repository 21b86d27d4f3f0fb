/*
 * Declares the theme values that the dialog, checkbox, progress and toggle-button widgets draw
 * with: resource ids, colors, text size, paddings and interpolators. CommonAlertDialog gets an
 * implementation from ThemeUtilFactory.
 */
package com.vivo.frameworksupportLib.util.theme;

/** Theme values of the vivo ROM the framework support widgets draw with. */
public interface ThemeUtil {
    /**
     * CommonAlertDialog treats 0 here, or any Throwable from the lookup, as no theme and uses the
     * plain AlertDialog.Builder.
     */
    int getDialogThemeId();

    int getDialogPaddingStartInset();

    float getDialogTextSize();

    int getDialogMessageTextColor();

    int getDialogPaddingTop();

    int getDialogPaddingBottom();

    int getDialogPaddingStart();

    int getDialogPaddingEnd();

    int getPrimaryTextColor();

    int getCheckBoxDrawable();

    int getPrimaryTextColorId();

    int getProgressDrawable();

    int getProgressInterpolator();

    int getBoolButtonStyle();

    int getBoolButtonOnBackground();

    int getBoolButtonOffBackground();

    int getBoolButtonHandDrawable();

    int getBoolButtonHandDisabledDrawable();

    int getBoolButtonHandLeftDrawable();

    int getBoolButtonHandRightDrawable();

    int getBoolButtonHandLeftDisabledDrawable();

    int getBoolButtonHandRightDisabledDrawable();

    int getBoolButtonTopPadding();

    int getBoolButtonBottomPadding();

    int getBoolButtonHandMaxWidth();

    int getMoveButtonInterpolator();

    int getProgressCheckOnFocusedColor();
}
