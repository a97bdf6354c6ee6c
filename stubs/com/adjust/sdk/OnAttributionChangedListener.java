// Stand-in for the Adjust SDK's attribution listener (not available here).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
