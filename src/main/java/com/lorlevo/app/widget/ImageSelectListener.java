/*
 * Callback with a single no-argument method for image-selection events.
 */
package com.lorlevo.app.widget;

/**
 * 图片选择事件监听器
 * 
 */
public interface ImageSelectListener {

	void onSelect();
}
