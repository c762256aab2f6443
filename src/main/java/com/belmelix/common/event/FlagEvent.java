/*
 * Event with one mutable boolean, readable directly or through getFlag; the no-argument
 * constructor leaves it false.
 */
package com.belmelix.common.event;

public class FlagEvent {
    public boolean flag;

    public boolean getFlag() {
        return flag;
    }

    public FlagEvent() {
    }

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
