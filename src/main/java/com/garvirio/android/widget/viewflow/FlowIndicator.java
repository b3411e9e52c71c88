/*
 * Indicator tied to a ViewFlow, told of view switches and scroll positions.
 */
package com.garvirio.android.widget.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    public void setViewFlow(ViewFlow view);

    public void onScrolled(int h, int v, int oldh, int oldv);
}
