/*
 * Replacement for achartengine's chart view (working replacement): draws a pie of the series
 * values, slice i in the colour of series renderer i, with the chart title on top, inside the
 * renderer's margins. Category labels are not drawn (CacheActivity turns them off).
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.getMargins();
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        paint.setTextAlign(Paint.Align.CENTER);
        String title = renderer.getChartTitle();
        if (title != null && title.length() > 0) {
            paint.setColor(Color.LTGRAY);
            paint.setTextSize(renderer.getChartTitleTextSize());
            canvas.drawText(title, (left + right) / 2, top + renderer.getChartTitleTextSize(), paint);
            top += renderer.getChartTitleTextSize() * 1.5f;
        }
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            total += series.getValue(i);
        }
        float radius = Math.min(right - left, bottom - top) / 2;
        if (total <= 0 || radius <= 0 || renderer.getSeriesRendererCount() == 0) {
            return;
        }
        float cx = (left + right) / 2, cy = (top + bottom) / 2;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            float sweep = (float) (series.getValue(i) / total * 360);
            paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
