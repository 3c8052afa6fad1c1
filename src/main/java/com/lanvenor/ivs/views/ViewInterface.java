package com.lanvenor.ivs.views;

/**
 * ToolbarView's unload() is empty; implementers with nothing to release may do likewise.
 */
public interface ViewInterface {
	
	/*
	 * base interface added to common views so their cleanup can be run through unload()
	 */
	
	public void unload();

}
