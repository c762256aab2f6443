package com.belmelix.common.base;

/**
 * Activity 标记。
 */
public interface ActivityInterface {
}
