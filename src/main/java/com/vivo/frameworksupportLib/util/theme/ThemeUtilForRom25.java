/*
 * Supplies dialog, text, checkbox, progress and toggle-button styling for one theme variant by
 * looking up named resources from a framework package at run time and converting fixed sizes
 * through DimenUtil. Every getter reads the context held by BaseThemeUtil, so results follow that
 * context's resources. A lookup returns 0 when the named resource is absent. Only the two color
 * getters replace that 0 with a literal color, while the other lookups pass the 0 on to the
 * caller.
 */
package com.vivo.frameworksupportLib.util.theme;

import android.content.Context;

import com.vivo.frameworksupportLib.Logger2;
import com.vivo.frameworksupportLib.util.DimenUtil;

public class ThemeUtilForRom25 extends BaseThemeUtil {

    /**
     * Package-private, so only code in this package can create instances; the context is handed to
     * the base class, which keeps it for all getters.
     */
    ThemeUtilForRom25(Context context) {
        super(context);
    }

    @Override
    public int getDialogThemeId() {
        // Logger2 is initialised with the same context before the dialog style is looked up.
        Logger2.init(this.context);
        // Because the name is fully qualified as package:type/entry, the separate type and package
        // arguments can be null.
        return context.getResources().getIdentifier("vivo:style/Theme.bbk.AlertDialog", null, null);
    }

    @Override
    public int getDialogPaddingStartInset() {
        return DimenUtil.dp2px(context, 12);
    }

    @Override
    public float getDialogTextSize() {
        return DimenUtil.sp2px(context, 15);//15sp
    }

    @Override
    public int getDialogMessageTextColor() {
        int id = context.getResources().getIdentifier("vivo:color/bbk_primary_text_bright", null, null);
        // getIdentifier yields 0 for an unknown name, so the check avoids passing an invalid id to
        // getColor and uses a fixed ARGB literal instead.
        return id != 0 ? context.getResources().getColor(id) : 0xFF343434;
    }

    @Override
    public int getDialogPaddingTop() {
        return DimenUtil.dp2px(context, 8);
    }

    @Override
    public int getDialogPaddingBottom() {
        return DimenUtil.dp2px(context, 8);
    }

    @Override
    public int getDialogPaddingStart() {
        return DimenUtil.dp2px(context, 24);
    }

    @Override
    public int getDialogPaddingEnd() {
        return DimenUtil.dp2px(context, 24);
    }

    @Override
    public int getPrimaryTextColor() {
        // Same lookup and fallback as the dialog message color, so both getters resolve to the
        // same value.
        int id = context.getResources().getIdentifier("vivo:color/bbk_primary_text_bright", null, null);
        return id != 0 ? context.getResources().getColor(id) : 0xFF343434;
    }

    @Override
    public int getCheckBoxDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/btn_check", null, null);
    }

    @Override
    public int getPrimaryTextColorId() {
        // Returns the raw id rather than a color, so unlike getPrimaryTextColor it can return 0,
        // and callers must handle that case.
        return context.getResources().getIdentifier("vivo:color/bbk_primary_text_bright", null, null);
    }

    @Override
    public int getProgressDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/vivo_progress", null, null);
    }

    @Override
    public int getProgressInterpolator() {
        return context.getResources().getIdentifier("vivo:anim/accelerate_decelerate_interpolator", null, null);
    }

    @Override
    public int getBoolButtonStyle() {
        return context.getResources().getIdentifier("vivo:style/bbkMoveBoolButtonWhiteStyle", null, null);
    }

    @Override
    public int getBoolButtonOnBackground() {
        return context.getResources().getIdentifier("vivo:drawable/bool_bt_bg_on_white", null, null);
    }

    @Override
    public int getBoolButtonOffBackground() {
        return context.getResources().getIdentifier("vivo:drawable/bool_bt_bg_off_white", null, null);
    }

    @Override
    public int getBoolButtonHandDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/bool_bt_hand_white", null, null);
    }

    @Override
    public int getBoolButtonHandDisabledDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/bool_bt_hand_disabled_white", null, null);
    }

    @Override
    public int getBoolButtonHandLeftDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/bool_bt_handleft_white", null, null);
    }

    @Override
    public int getBoolButtonHandRightDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/bool_bt_handright_white", null, null);
    }

    @Override
    public int getBoolButtonHandLeftDisabledDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/bool_bt_handleft_disabled_white", null, null);
    }

    @Override
    public int getBoolButtonHandRightDisabledDrawable() {
        return context.getResources().getIdentifier("vivo:drawable/bool_bt_handright_disabled_white", null, null);
    }

    /**
     * This getter and the three that follow return a constant 0 without any resource lookup.
     */
    @Override
    public int getBoolButtonTopPadding() {
        return 0;
    }

    @Override
    public int getBoolButtonBottomPadding() {
        return 0;
    }

    @Override
    public int getBoolButtonHandMaxWidth() {
        return 0;
    }

    @Override
    public int getMoveButtonInterpolator() {
        return 0;
    }

    @Override
    public int getProgressCheckOnFocusedColor() {
        // As with the other id lookups, the result is 0 if the named color does not exist.
        return context.getResources().getIdentifier("vivo:color/vigour_progressloading_check_on_enable_focused_light", null, null);
    }
}
