/*
 * Wraps an AMap BusStep by copying its bus line, walk, railway and taxi parts, and adds six
 * booleans that callers set afterwards to mark how the step is treated, such as start or end.
 */
package com.belmelix.colourmedia.ui.bus.amap;

import com.amap.api.services.route.BusStep;

/**
 * An AMap BusStep with flags for the kind of row it is (walk, bus, railway, taxi, start, end),
 * all false when created.
 */
public class SchemeBusStep extends BusStep {

	private boolean isWalk = false;
	private boolean isBus = false;
	private boolean isRailway = false;
	private boolean isTaxi = false;

	private boolean isStart = false;
	private boolean isEnd = false;

	/**
	 * A null step leaves every inherited part unset. The flags are never derived from the copied
	 * parts: isWalk stays false even when getWalk is non-null, until setIsWalk is called.
	 */
	public SchemeBusStep(BusStep step) {
		if (step != null) {
			setBusLine(step.getBusLine());
			setWalk(step.getWalk());
			setRailway(step.getRailway());
			setTaxi(step.getTaxi());
		}
	}

	public boolean isWalk() {
		return isWalk;
	}

	public void setIsWalk(boolean isWalk) {
		this.isWalk = isWalk;
	}

	public boolean isBus() {
		return isBus;
	}

	public void setIsBus(boolean isBus) {
		this.isBus = isBus;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setIsStart(boolean isStart) {
		this.isStart = isStart;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public void setIsEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	public boolean isRailway() {
		return isRailway;
	}

	public boolean isTaxi() {
		return isTaxi;
	}

	public void setIsRailway(boolean isRailway) {
		this.isRailway = isRailway;
	}

	public void setIsTaxi(boolean isTaxi) {
		this.isTaxi = isTaxi;
	}
}
