/*
 * Serializable holder of four strings, the compensation value among them, with no logic.
 */
package com.garvirio.android.model;

import java.io.Serializable;

public class MaxDutyInsuranceCompensation implements Serializable{
	public String max_compensation_value;
	public String title;
	public String description;
	public String currency;
}
