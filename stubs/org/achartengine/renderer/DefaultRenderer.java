/*
 * Replacement for achartengine's chart renderer (working replacement) for the pie chart: chart
 * title and its size, margins {top, left, bottom, right} and the slice renderers. A pie has no
 * labels, axes, tick marks or legend here, and the chart is not zoomed, panned or clicked: those
 * settings are accepted and not used.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private String chartTitle = "";
    private float chartTitleTextSize = 15;
    private int[] margins = { 20, 30, 10, 20 };
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setLabelsTextSize(float size) {
    }

    public void setShowLabels(boolean show) {
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public void setLegendTextSize(float size) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setClickEnabled(boolean enabled) {
    }

    public void setShowAxes(boolean show) {
    }

    public void setShowTickMarks(boolean show) {
    }
}
