/*
 * Draws a background behind its child views where each corner can be rounded or square, with an
 * optional border in a separate color. It paints a rounded rectangle and then covers unwanted
 * rounded corners with four edge strips; a corner-place code decides which strips are shortened so
 * the rounded corner underneath shows. onDraw rebuilds the strips from cornerPlace and records the
 * code in drawnCornerPlace. It may then clear cornerPlace so later frames reuse the same
 * rectangles, and onSizeChanged restores the code so the next draw rebuilds them for the new size.
 */
package com.xiaomi.gamecenter.appjoint.ui.actlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.appjoint.utils.ResourceUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public class CornerBgLayout extends RelativeLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * One strip per edge, in the order left, top, right, bottom; strokeRects holds the same strips
     * grown by strokeWidth on every side for the border layer.
     */
    private RectF[] cornerRects, strokeRects;

    private RectF contentRect;
    private RectF outerRect;

    private int cornerRadius = 1;
    private int foregroundColor = Color.WHITE;
    private int backgroundColor = Color.TRANSPARENT;
    private int strokeColor = Color.TRANSPARENT;
    /**
     * -1 means the rectangles are current and need no rebuild before drawing; drawnCornerPlace
     * keeps the last code applied so a size change can ask for a rebuild.
     */
    private int cornerPlace = -1;
    private int drawnCornerPlace = -1;
    private int strokeWidth = 0;
    /**
     * Set by code 15, which skips the corner strips so only the rounded rectangles are drawn.
     */
    private boolean allCorners = false;
    private boolean hasStroke = false;
    private boolean clearFlagWhenDrawFinished = true;
    private boolean clipOnDraw = false;
    private Paint paint;

    private final int cornerSpanLeft = 9, cornerSpanTop = 12, cornerSpanRight = 6, cornerSpanBottom = 3;

    public CornerBgLayout(Context context) {
        this(context, null);
    }

    public CornerBgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CornerBgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                ResourceUtils.getStyleableArray(getContext(), "CornerBgLayout"));
        // cornerPlace defaults to 0, which is not -1, so the first onDraw always builds the
        // rectangles; 0 matches no corner code, so by default every corner stays square. The
        // radius default of 0 replaces the field's initial 1.
        cornerPlace = typedArray.getInt(ResourceUtils.getStyleableId(getContext(), "CornerBgLayout_cornerPlace"), 0);
        backgroundColor = typedArray.getColor(ResourceUtils.getStyleableId(getContext(), "CornerBgLayout_backgroundColor"), Color.TRANSPARENT);
        foregroundColor = typedArray.getColor(ResourceUtils.getStyleableId(getContext(), "CornerBgLayout_foregroundColor"), Color.WHITE);
        cornerRadius = typedArray.getDimensionPixelOffset(ResourceUtils.getStyleableId(getContext(), "CornerBgLayout_radius"), 0);
        hasStroke = typedArray.getBoolean(ResourceUtils.getStyleableId(getContext(), "CornerBgLayout_hasStroke"), false);
        strokeColor = typedArray.getColor(ResourceUtils.getStyleableId(getContext(), "CornerBgLayout_strokeColor"), Color.TRANSPARENT);
        strokeWidth = typedArray.getDimensionPixelOffset(ResourceUtils.getStyleableId(getContext(), "CornerBgLayout_strokeWidth"), 0);
        clearFlagWhenDrawFinished = typedArray.getBoolean(ResourceUtils.getStyleableId(getContext(), "CornerBgLayout_clearFlagWhenDrawFinished"), true);
        initPaint();
    }

    private void initPaint() {
        // When the patch proxy reports the call as handled, the method returns before running its
        // own body; most methods here begin the same way.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1088, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);//设置dispatchDraw和onDraw起作用
    }

    private void drawCornerBackground(Canvas canvas, int color, float radius, RectF bounds, RectF[] corners) {
        if (PatchProxy.proxy(new Object[]{canvas, color, new Float(radius), bounds, corners}, this, changeQuickRedirect, false, 1101, new Class[]{Canvas.class, Integer.TYPE, Float.TYPE, RectF.class, RectF[].class}, Void.TYPE).isSupported) {
            return;
        }
        paint.setColor(color);
        // The rounded rectangle rounds all four corners, and unless allCorners is set the edge
        // strips are painted over it in the same color to square the corners that were not freed.
        canvas.drawRoundRect(bounds, radius, radius, paint);
        // 全部圆角只需要一个圆角矩形
        if (!allCorners) {
            for (RectF corner : corners) {
                canvas.drawRect(corner, paint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (PatchProxy.proxy(new Object[]{new Integer(w), new Integer(h), new Integer(oldw), new Integer(oldh)}, this, changeQuickRedirect, false, 1097, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onSizeChanged(w, h, oldw, oldh);
        // Puts back the last applied code so the next onDraw rebuilds the strips for the new width
        // and height.
        if (drawnCornerPlace != -1) {
            cornerPlace = drawnCornerPlace;
        }
    }

    // Corner places are bit flags: 1, 2, 4 and 8 each free one corner; 3, 6, 9 and 12 combine two of them, 15 means all.
    private void updateCornerRects(@CournerPlace int... types) {
        if (PatchProxy.proxy(new Object[]{types}, this, changeQuickRedirect, false, 1095, new Class[]{int[].class}, Void.TYPE).isSupported) {
            return;
        }
        // Each call starts from fresh full-length strips at the current size; the recursive calls
        // for two-corner codes also rebuild, so only their own pair of corners ends up freed.
        updateBoundRect(getWidth(), getHeight());
        for (int type : types) {
            // Code 1 frees the bottom-left corner: the left strip ends one radius above the bottom
            // and the bottom strip starts one radius from the left. For example, a 200x100 view
            // with radius 16 and no border gives left (0,0,16,84) and bottom (16,84,200,100),
            // leaving the 16x16 bottom-left square uncovered.
            if (type == 1) {
                cornerRects[0].bottom = getHeight() - cornerRadius;
                cornerRects[3].left = cornerRadius;
            } else if (type == 2) {
                cornerRects[2].bottom = getHeight() - cornerRadius;
                cornerRects[3].right = getWidth() - cornerRadius;
            } else if (type == 3) {
                updateCornerRects(1, 2);
                continue;
            } else if (type == 4) {
                cornerRects[1].right = getWidth() - cornerRadius;
                cornerRects[2].top = cornerRadius;
            } else if (type == 6) {
                updateCornerRects(4, 2);
                continue;
            } else if (type == 12) {
                updateCornerRects(8, 4);
                continue;
            } else if (type == 15) {
                allCorners = true;
                continue;
            } else if (type == 8) {
                cornerRects[0].top = cornerRadius;
                cornerRects[1].left = cornerRadius;
            } else if (type == 9) {
                updateCornerRects(8, 1);
                continue;
            } else {
                // Any other code, including 0, changes no strip, so all four corners stay square.
                continue;
            }
            // Reached only after a single-corner code, so the strips are drawn again even after an
            // earlier code 15.
            allCorners = false;
        }
        if (hasStroke) {
            // The border strips are copied from the altered content strips, so the border shows
            // the same rounded corners.
            updateStrokeRects();
        }
        postInvalidate();
    }

    private void updateBoundRect(int width, int height) {
        if (PatchProxy.proxy(new Object[]{new Integer(width), new Integer(height)}, this, changeQuickRedirect, false, 1100, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // With a border, the content area is inset by strokeWidth on every side, which leaves a
        // band for the border layer painted beneath it.
        int stroke = hasStroke ? strokeWidth : 0;
        contentRect = new RectF(stroke, stroke, width - stroke, height - stroke);
        // Each strip runs from the inset edge to cornerRadius in from the outer edge, so with a
        // border it is strokeWidth narrower than the radius.
        cornerRects = new RectF[]{
                // 左
                new RectF(stroke, stroke, cornerRadius, height - stroke),
                // 上
                new RectF(stroke, stroke, width - stroke, cornerRadius),
                // 右
                new RectF(width - cornerRadius, stroke, width - stroke, height - stroke),
                // 下
                new RectF(stroke, height - cornerRadius, width - stroke, height - stroke)
        };
        if (hasStroke) {
            outerRect = new RectF(0, 0, width, height);
            // 内部的矩形框都需要向外移动stroke的距离，只有这样才能显示出边框
            updateStrokeRects();
        }
    }

    private void updateStrokeRects() {
        strokeRects = new RectF[cornerRects.length];
        for (int i = 0; i < cornerRects.length; i++) {
            RectF rect = cornerRects[i];
            // For example, with strokeWidth 2 and radius 16, the left strip (2,2,16,98) on a
            // 100-high view becomes (0,0,18,100) and reaches the outer edge.
            strokeRects[i] = new RectF(rect.left - strokeWidth, rect.top - strokeWidth, rect.right + strokeWidth, rect.bottom + strokeWidth);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 1098, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        // 全外圆角时使用
        if (allCorners && clipOnDraw) {
            canvas.save();
            Path clippingPath = new Path();
            clippingPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clippingPath);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 1099, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        // The strips are rebuilt only when a code is pending; clearing it afterwards skips the
        // rebuild on later frames until onSizeChanged restores it.
        if (cornerPlace != -1) {
            updateCornerRects(cornerPlace);
            drawnCornerPlace = cornerPlace;
            if (clearFlagWhenDrawFinished) {
                cornerPlace = -1;
            }
        }
        // The background color fills the whole inset area, corners included, before the border and
        // foreground layers are painted over it.
        paint.setColor(backgroundColor);
        canvas.drawRect(contentRect, paint);
        // 绘制外边框
        if (hasStroke)
            drawCornerBackground(canvas, strokeColor, cornerRadius, outerRect, strokeRects);
        // 绘制圆
        drawCornerBackground(canvas, foregroundColor, cornerRadius - ((hasStroke) ? strokeWidth : 0), contentRect, cornerRects);
        // These layers end up beneath the children, which dispatchDraw paints after onDraw.
        super.onDraw(canvas);
    }


    /**
     * Marks the corner-place codes passed to updateCornerRects; it declares no members or value
     * limits.
     */
    public @interface CournerPlace {
    }
}
