package com.belmelix.colourmedia.ui.bus.amap;

import com.amap.api.services.route.BusStep;

/**
 * An AMap BusStep with extra UI state flags, all false when created.
 */
public class SchemeBusStep extends BusStep {

	private boolean selected = false;
	private boolean expanded = false;
	private boolean hidden = false;
	private boolean locked = false;

	private boolean visible = false;
	private boolean checked = false;

	/**
	 * Only the bus line, walk, railway and taxi parts are taken from step. A null step gives a
	 * step without any of them.
	 */
	public SchemeBusStep(BusStep step) {
		if (step != null) {
			setBusLine(step.getBusLine());
			setWalk(step.getWalk());
			setRailway(step.getRailway());
			setTaxi(step.getTaxi());
		}
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean getExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean getHidden() {
		return hidden;
	}

	public boolean getLocked() {
		return locked;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
