/*
 * ImageView that draws PaintModel's paths over its image and passes its touches to the model.
 * Every change, whether from a touch or from undo, triggers postInvalidate and notifies the
 * PaintListener if one is set. The style setters only pass their values to the model.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bravavo.mercury.model.paint.PaintModel;

public class PaintImageView extends ImageView {

    private final PaintModel paintModel = new PaintModel();

    private PaintListener listener;

    public PaintImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void undo() {
        if (paintModel.undo()) {
            postInvalidate();
            if (listener != null) {
                listener.onPaintChanged();
            }
        }
    }

    public boolean canUndo() {
        // Undo is possible while the model holds at least one path.
        return paintModel.getPathCount() > 0;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        paintModel.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The model decides whether the touch is consumed; if it returns false on a down event,
        // the rest of that gesture is not delivered here.
        boolean ret = paintModel.handleTouch(event);
        if (ret) {
            postInvalidate();
            if (listener != null) {
                listener.onPaintChanged();
            }
        }
        return ret;
    }

    public void setColor(int color) {
        paintModel.setColor(color);
    }

    public void setListener(PaintListener paintListener) {
        listener = paintListener;
    }

    public void setShapeType(int shapeType) {
        paintModel.setShapeType(shapeType);
    }

    public void setStrokeWidth(int strokeWidth) {
        paintModel.setStrokeWidth(strokeWidth);
    }
}
