/*
 * Identifies a delayed task in MsgManager by index alone; equals compares index and hashCode
 * returns it, so keys with equal index are one map entry.
 */
package com.velberen.bean;

/**
 * 轮询任务的标识，按index相等
 */
public class MsgKey {

	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MsgKey)) {
			return false;
		}
		return index == ((MsgKey) o).index;
	}

	@Override
	public int hashCode() {
		return index;
	}
}
