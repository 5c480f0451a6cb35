package com.talvotra.fixi_handler.interfaces;

/**
 * Interface for checking fragment callbacks basically fragment tags from inner fragment view fragment tag.
 * 
 */
public interface ICallBackFragmentTags {

	/**
	 * screens identifies the screen and tags holds the fragment tag that goes with it.
	 */
	void fragmentTags(int screens, String tags);
}
