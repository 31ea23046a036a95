/*
 * Draws a pie chart from a float array, with one randomly coloured wedge per value sized by its
 * share of the total, and reports taps on wedges. setDataPoints stores the values and names, picks
 * colours and asks for a redraw. onDraw draws the wedges, records a DataColorSet for each,
 * captures the drawn view as a bitmap and calls onDrawFinised. On touch-down the pixel under the
 * finger in that bitmap is matched to a wedge colour, which highlights that wedge and calls
 * onSliceClick; touch-up clears the highlight.
 */
package com.evrono.commerce;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrono.commerce.Class.DataColorSet;

import java.util.Random;

public class PieChartView extends View {
    private String[] datanames;
    /**
     * Index of the highlighted wedge, or -1 for none; touch-down sets it and touch-up clears it.
     */
    private int alphaIndex = -1;
    private float[] datapoints;
    private int[] sliceClrs;
    private RectF rectf;
    private Paint slicePaint;
    /**
     * Last rendered image of the view, used to read the colour under a touch.
     */
    private Bitmap canvasBitmap;
    private DataColorSet[] dataColorSet;
    /**
     * Must be set before data is drawn or touched, because onDraw and setAlphaIndex call it
     * without a null check.
     */
    private Callback callback;

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint = new Paint();
        slicePaint.setAntiAlias(true);
        slicePaint.setDither(true);
        slicePaint.setStyle(Paint.Style.FILL);
        // onDraw builds the drawing cache, which draws the view again; with a software layer the
        // cache counts as valid during that inner draw, so it does not build the cache once more.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float StartPt = 0;

        if (datapoints != null) {

            // The circle's box uses the width for both axes, 50 px in from each side. A 600 px
            // wide view gives a circle from (50,50) to (550,550), and the view needs 600 px of
            // height to show it whole.
            int ttop = 50;
            int tleft = 50;
            int tbottom = getWidth() - 50;
            int tright = getWidth() - 50;

            // Circle Area
            rectf = new RectF(tleft, ttop, tright, tbottom);

            float[] degrees = scale();
            dataColorSet = new DataColorSet[degrees.length];

            float centerX = (float) ((rectf.left + rectf.right) / 2);
            float centerY = (float) ((rectf.top + rectf.bottom) / 2);
            float radius = (float) ((rectf.right - rectf.left) / 2);
            float radius_text = (float) (radius * 1.08);

            // Wedges start at 0 degrees (3 o'clock) and run clockwise, each beginning where the
            // last one ended; the highlighted wedge is drawn with alpha 150 instead of opaque.
            for (int i = 0; i < degrees.length; i++) {
                slicePaint.setColor(sliceClrs[i]);
                if (alphaIndex > -1 && alphaIndex == i) {
                    slicePaint.setAlpha(150);
                } else {
                    slicePaint.setAlpha(255);
                }
                canvas.drawArc(rectf, StartPt, degrees[i], true, slicePaint);
                StartPt += degrees[i];
                dataColorSet[i] = new DataColorSet(Integer.toHexString(sliceClrs[i]), datapoints[i], datanames[i]);
            }
            // The cache is captured after the wedges, so the bitmap matches what was just drawn.
            this.buildDrawingCache(true);
            canvasBitmap = this.getDrawingCache(true);
            callback.onDrawFinised(dataColorSet);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // must return true to handle further events including action_up
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int pixelX = (int) Math.floor(event.getX());
            int pixelY = (int) Math.floor(event.getY());
            if (canvasBitmap != null) {
                // The colour is compared as hex text, so anti-aliased edges and the background
                // match no wedge and nothing is highlighted.
                int pixel = canvasBitmap.getPixel(pixelX, pixelY);
                String pixelHex = Integer.toHexString(pixel);
                setAlphaIndex(pixelHex);
            }
            invalidate();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            alphaIndex = -1;
            invalidate();
        }

        return true;
    }


    public void setDataPoints(float[] datapoints, String[] datanames) {

        this.datapoints = datapoints;
        this.datanames = datanames;
        setColor();
        invalidate();
    }

    /**
     * A new Random is made for each wedge, and colours change on every call. Two wedges could get
     * the same colour, in which case a tap picks the lower index.
     */
    private void setColor() {
        // Set different color each slices

        sliceClrs = new int[datapoints.length];
        for (int i = 0; i < datapoints.length; i++) {
            Random r = new Random();
            sliceClrs[i] = Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256));
        }
    }

    /**
     * The parameter holds the touched pixel's colour as hex; the first wedge with the same hex
     * text is highlighted.
     */
    private void setAlphaIndex(String pixelX) {
        // Search alpha index from current click color
        for (int i = 0; i < sliceClrs.length; i++) {
            String tempHex = Integer.toHexString(sliceClrs[i]);
            if (pixelX.equals(tempHex)) {
                alphaIndex = i;
                callback.onSliceClick(dataColorSet[i]);
                break;
            }
        }
    }

    /**
     * Values {1, 3} give a total of 4 and sweeps of 90 and 270 degrees.
     */
    private float[] scale() {
        // Translate Data to degrees
        float[] result = new float[datapoints.length];
        float total = getTotal();
        for (int i = 0; i < datapoints.length; i++) {
            result[i] = (datapoints[i] / total) * 360;
        }
        return result;
    }

    private float getTotal() {
        // Sum for all data
        float result = 0;
        for (float datapoint : datapoints) {
            result += datapoint;
        }
        return result;
    }

    public interface Callback {
        void onSliceClick(DataColorSet dataColorSet);

        void onDrawFinised(DataColorSet[] dataColorSet);
    }
}
