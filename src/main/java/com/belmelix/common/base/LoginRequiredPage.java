package com.belmelix.common.base;

/**
 * 需要登录的页面，LOGIN_SURVIVE 时保留。
 */
public interface LoginRequiredPage {
}
