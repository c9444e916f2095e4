/*
 * Groups the user's credit balance with one game item's definition, the number held and its times.
 */
package com.lanravio.models;

/** The user's credits and stock of one game item (steal or shield). */
public class GameInfo {
	private int point;
	/**
	 * The item's name and price come from Props; this is null until set.
	 */
	private Props props;
	private int propsNum;
	/**
	 * Kept as a long like overtime; both are 0 until set.
	 */
	private long usetime;
	/** Unix seconds when the item's effect ends. */
	private long overtime;

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public Props getProps() {
		return props;
	}

	public void setProps(Props props) {
		this.props = props;
	}

	public int getPropsNum() {
		return propsNum;
	}

	public void setPropsNum(int propsNum) {
		this.propsNum = propsNum;
	}

	public long getUsetime() {
		return usetime;
	}

	public void setUsetime(long usetime) {
		this.usetime = usetime;
	}

	public long getOvertime() {
		return overtime;
	}

	public void setOvertime(long overtime) {
		this.overtime = overtime;
	}
}
