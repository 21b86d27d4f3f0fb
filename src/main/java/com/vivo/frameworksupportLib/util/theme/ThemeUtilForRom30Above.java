/*
 * Resolves dialog, text, checkbox, progress and bool-button resources from the vivo package by
 * name, using Resources.getIdentifier on the application context. The dialog measurement and color
 * methods turn a found id into a pixel size, dimension or color. When the name is not found, they
 * fall back to fixed dp, sp or ARGB defaults. The other methods return the raw resource id, which
 * is 0 when the name does not exist, so callers must check it before loading anything.
 */
package com.vivo.frameworksupportLib.util.theme;

import android.content.Context;

import com.vivo.frameworksupportLib.Logger2;
import com.vivo.frameworksupportLib.util.DimenUtil;

public class ThemeUtilForRom30Above extends BaseThemeUtil {
    ThemeUtilForRom30Above(Context context) {
        super(context);
    }

    @Override
    public int getDialogThemeId() {
        // Logger2 is initialised with this context each time the dialog theme is requested, before
        // the lookup runs.
        Logger2.init(this.context);
        return context.getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert", null, null);
    }

    @Override
    public int getDialogPaddingStartInset() {
        int id = context.getResources().getIdentifier("vivo:dimen/dialog_center_content_padding_start", null, null);
        int paddingStart = id == 0 ? DimenUtil.dp2px(context, 12)
                : context.getResources().getDimensionPixelSize(id);

        // Gives the start padding beyond a 12dp base. If the dimen is missing, both terms are
        // dp2px(12), so the result is 0. Otherwise it is the framework padding minus 12dp, which
        // is negative when the framework value is below 12dp.
        return paddingStart - DimenUtil.dp2px(context, 12);
    }

    @Override
    public float getDialogTextSize() {
        int id = context.getResources().getIdentifier("vivo:dimen/dialog_message_textSize", null, null);
        // getDimension keeps fractional pixels to match the float return. The fallback is 15sp
        // converted through DimenUtil.
        return id == 0 ? DimenUtil.sp2px(context, 15)//15sp
                : context.getResources().getDimension(id);
    }

    @Override
    public int getDialogMessageTextColor() {
        int id = context.getResources().getIdentifier("vivo:color/dialog_message_text_color", null, null);
        // A missing color falls back to the opaque dark grey 0xFF343434, whose alpha byte is FF.
        return id != 0 ? context.getResources().getColor(id) : 0xFF343434;
    }

    @Override
    public int getDialogPaddingTop() {
        int id = context.getResources().getIdentifier("vivo:dimen/dialog_center_content_padding_top", null, null);
        // Top and bottom padding share an 8dp fallback, while start and end below share 24dp.
        return id == 0 ? DimenUtil.dp2px(context, 8) : context.getResources().getDimensionPixelSize(id);
    }

    @Override
    public int getDialogPaddingBottom() {
        int id = context.getResources().getIdentifier("vivo:dimen/dialog_center_content_padding_bottom", null, null);
        return id == 0 ? DimenUtil.dp2px(context, 8) : context.getResources().getDimensionPixelSize(id);
    }

    @Override
    public int getDialogPaddingStart() {
        int id = context.getResources().getIdentifier("vivo:dimen/dialog_center_content_padding_start", null, null);
        // This reads the same dimen as getDialogPaddingStartInset. Without that dimen it returns
        // 24dp, while the inset method returns 0.
        return id == 0 ? DimenUtil.dp2px(context, 24) : context.getResources().getDimensionPixelSize(id);
    }

    @Override
    public int getDialogPaddingEnd() {
        int id = context.getResources().getIdentifier("vivo:dimen/dialog_center_content_padding_end", null, null);
        return id == 0 ? DimenUtil.dp2px(context, 24) : context.getResources().getDimensionPixelSize(id);
    }

    @Override
    public int getPrimaryTextColor() {
        int id = context.getResources().getIdentifier("vivo:color/primary_text_normal_light", null, null);
        // Uses the same fallback color as the dialog message text.
        return id != 0 ? context.getResources().getColor(id) : 0xFF343434;
    }

    @Override
    public int getCheckBoxDrawable() {
        // From here on, each method returns only a resource id, 0 when the name is absent, and
        // leaves loading to the caller.
        return context.getResources().getIdentifier("vivo:drawable/vigour_btn_check_light", null, null);
    }

    @Override
    public int getPrimaryTextColorId() {
        // Unlike getPrimaryTextColor, this looks up a different color name and returns its id
        // rather than a resolved color.
        return context.getResources().getIdentifier("vivo:color/vigour_text_color_primary_light", null, null);
    }

    @Override
    public int getProgressDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/vigour_progress_light", null, null);
    }

    @Override
    public int getProgressInterpolator() {
        // The id names an animation resource that the caller must load as an interpolator.
        return context.getResources().getIdentifier("vivo:anim/vigour_progressbar_accelerate_decelerate_interpolator", null, null);
    }

    @Override
    public int getBoolButtonStyle() {
        // The id is a style resource for the bool button, not a drawable.
        return context.getResources().getIdentifier("vivo:style/Vigour.MoveBoolButton", null, null);
    }

    @Override
    public int getBoolButtonOnBackground() {
        return context.getResources().getIdentifier("vivo:drawable/vigour_bool_btn_bg_on_light", null, null);
    }

    @Override
    public int getBoolButtonOffBackground() {
        return context.getResources().getIdentifier("vivo:drawable/vigour_bool_btn_bg_off_light", null, null);
    }

    @Override
    public int getBoolButtonHandDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/vigour_bool_btn_hand_normal_light", null, null);
    }

    @Override
    public int getBoolButtonHandDisabledDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/vigour_bool_btn_hand_disabled_light", null, null);
    }

    @Override
    public int getBoolButtonHandLeftDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/vigour_bool_btn_handleft_normal_light", null, null);
    }

    @Override
    public int getBoolButtonHandRightDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/vigour_bool_btn_handright_normal_light", null, null);
    }

    @Override
    public int getBoolButtonHandLeftDisabledDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/vigour_bool_btn_handleft_disabled_light", null, null);
    }

    @Override
    public int getBoolButtonHandRightDisabledDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/vigour_bool_btn_handright_disabled_light", null, null);
    }

    @Override
    public int getBoolButtonTopPadding() {
        // The padding and width getters return dimen ids, not pixel values. Callers must resolve
        // them, for example with getDimensionPixelSize.
        return context.getResources().getIdentifier("vivo:dimen/vigour_boolbutton_toppadding", null, null);
    }

    @Override
    public int getBoolButtonBottomPadding() {
        return context.getResources().getIdentifier("vivo:dimen/vigour_boolbutton_bottompadding", null, null);
    }

    @Override
    public int getBoolButtonHandMaxWidth() {
        return context.getResources().getIdentifier("vivo:dimen/vigour_bool_btn_hand_maxwidth", null, null);
    }

    @Override
    public int getMoveButtonInterpolator() {
        // The caller loads this animation id as an interpolator, as with the progress interpolator
        // above.
        return context.getResources().getIdentifier("vivo:anim/vigour_move_button_interpolator", null, null);
    }

    @Override
    public int getProgressCheckOnFocusedColor() {
        // Only the color id is returned, and the caller resolves the actual color.
        return context.getResources().getIdentifier("vivo:color/vigour_progressloading_check_on_enable_focused_light", null, null);
    }
}
