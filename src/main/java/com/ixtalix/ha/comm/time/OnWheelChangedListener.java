package com.ixtalix.ha.comm.time;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
	/**
	 * Called with the wheel whose value went from oldValue to newValue.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
