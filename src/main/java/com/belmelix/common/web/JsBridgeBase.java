/*
 * Base for JavaScript bridges; holds two public offsets that start at zero.
 */
package com.belmelix.common.web;

public class JsBridgeBase {
    public int offsetX = 0;
    public int offsetY = 0;
}
