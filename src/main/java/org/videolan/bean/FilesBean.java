/*
 * Plain serializable holder of one listed file's name and its thm flag string, filled through
 * setters and read through getters; both fields start null.
 */
package org.videolan.bean;

import java.io.Serializable;

/**
 * One entry of a camera listing: its name and whether a low-resolution "_thm" clip exists ("1")
 * or not ("0").
 */
public class FilesBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String thm;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThm() {
		return thm;
	}

	public void setThm(String thm) {
		this.thm = thm;
	}
}
