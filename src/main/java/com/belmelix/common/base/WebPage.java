package com.belmelix.common.base;

/**
 * 网页，WEB_HOME_LOGIN_SURVIVE 时保留。
 */
public interface WebPage {
}
