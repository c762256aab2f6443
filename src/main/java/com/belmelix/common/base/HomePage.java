package com.belmelix.common.base;

/**
 * 首页，HOME_SURVIVE 时保留。
 */
public interface HomePage {
}
