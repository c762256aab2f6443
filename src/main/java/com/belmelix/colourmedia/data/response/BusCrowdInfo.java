/*
 * A plain holder of a bus crowd reading with its timing fields.
 */
package com.belmelix.colourmedia.data.response;

public class BusCrowdInfo {
    public String mac;
    public String count;//":"多",
    public String time;
    public int interval;//":60,
}
