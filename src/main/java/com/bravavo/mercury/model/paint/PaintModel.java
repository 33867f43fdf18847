/*
 * Turns touch events into strokes and replays them onto a Canvas. handleTouch creates a Stroke
 * with a fresh Paint on down and adds it to the list at once. Later moves extend that stroke until
 * up clears the in-progress reference. setColor, setShapeType and setStrokeWidth affect only
 * strokes started after the call. draw paints oldest first, so newer strokes cover older ones.
 */
package com.bravavo.mercury.model.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes drawn on a doodle, oldest first. A touch from down to up makes one stroke in the
 * current shape type (0 free line, 1 rectangle, 2 round), colour and width; undo drops the newest.
 */
public class PaintModel {

    /**
     * Drawing order: index 0 is painted first, and undo removes from the end.
     */
    private final List<Stroke> strokes = new ArrayList<Stroke>();
    /**
     * The stroke being drawn, set on down and cleared on up or when undo removes it; null between
     * touches.
     */
    private Stroke current;
    private int color;
    private int shapeType;
    private int strokeWidth = 1;

    /**
     * The type decides how a stroke is drawn. Rectangle and round use only the start and end
     * points; free line uses the path.
     */
    private static class Stroke {
        final int type;
        final Paint paint;
        final Path path = new Path();
        final float startX;
        final float startY;
        float endX;
        float endY;

        Stroke(int type, Paint paint, float x, float y) {
            this.type = type;
            this.paint = paint;
            // Start and end are the same until the first move, so a tap with no move gives a
            // zero-size rectangle or oval.
            startX = endX = x;
            startY = endY = y;
            path.moveTo(x, y);
        }

        void moveTo(float x, float y) {
            // The path grows on every move for every shape type, but only the free-line case draws
            // it.
            path.lineTo(x, y);
            endX = x;
            endY = y;
        }

        void draw(Canvas canvas) {
            // The corners are put in order so a drag in any direction gives a valid rectangle.
            // Example: start (50,80), end (10,20) gives left 10, top 20, right 50, bottom 80.
            RectF bounds = new RectF(Math.min(startX, endX), Math.min(startY, endY),
                    Math.max(startX, endX), Math.max(startY, endY));
            // Any type other than 1 or 2, including 0, falls through to the free-line path.
            if (type == 1) {
                canvas.drawRect(bounds, paint);
            } else if (type == 2) {
                canvas.drawOval(bounds, paint);
            } else {
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Down starts a stroke, move extends it, up ends it; other events are not handled.
     */
    public boolean handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke gets its own Paint, so later changes to color, width or shape do not
                // restyle strokes already drawn.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                current = new Stroke(shapeType, paint, x, y);
                // Added at down, before any move, so draw shows the stroke while the finger is
                // still moving.
                strokes.add(current);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up without a preceding down, or after undo dropped the live stroke, is
                // reported as not handled.
                if (current == null) {
                    return false;
                }
                current.moveTo(x, y);
                // The up point is also added to the stroke before the in-progress reference is
                // cleared.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    current = null;
                }
                return true;
            default:
                return false;
        }
    }

    public void draw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            stroke.draw(canvas);
        }
    }

    /**
     * Drops the newest stroke; false when there is none.
     */
    public boolean undo() {
        if (strokes.isEmpty()) {
            return false;
        }
        // If the removed stroke is still in progress, current is cleared so later moves do not
        // extend a stroke no longer in the list.
        if (strokes.remove(strokes.size() - 1) == current) {
            current = null;
        }
        return true;
    }

    public int getPathCount() {
        return strokes.size();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
