/*
 * Carries no data; only its type distinguishes it.
 */
package com.belmelix.common.event;

public class SimpleEvent {
}
