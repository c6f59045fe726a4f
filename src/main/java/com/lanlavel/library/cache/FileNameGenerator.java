package com.lanlavel.library.cache;

/**
 * Define generate name rule for cached file<br />
 * Different Uri has different cached file name
 * 
 */
public interface FileNameGenerator {
	/** Generates unique file name for cached file by uri */
	String generate(String uri);
}
