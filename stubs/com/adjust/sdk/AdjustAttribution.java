// Stand-in for the Adjust SDK's attribution data (not available here).
package com.adjust.sdk;

public class AdjustAttribution {
}
