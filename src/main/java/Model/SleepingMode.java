/*
 * SleepingMode is a Serializable holder whose public fields Gson maps to the JSON keys enable,
 * awake, sleep, repeat and start.
 */
package Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SleepingMode implements Serializable {

	@SerializedName("enable")
	public boolean enable;

	@SerializedName("awake")
	public int awake;

	@SerializedName("sleep")
	public int sleep;

	@SerializedName("repeat")
	public boolean repeat;

	@SerializedName("start")
	public long start;
}
