package com.lorlevo.app.bean;

import java.io.Serializable;

/** One choice of a single-choice list; the list shows its name. */
public class VoiceSendCaseInfo implements Serializable {

	private String name;

	@Override
	public String toString() { return name; }
}
