/*
 * Callback carrying a phone string and an on/off switch state.
 */
package com.ralrabex.common.view;

/**
 * 用于控制开关的改变
 * */
public interface OnChangedListener { 
	public abstract void OnChanged(String phoneStr,boolean obOrOff ); 
}
