package com.belsanex.abertis.bcn.weather;

/**
 * Weather held for the top bar: the temperature and the condition code that WeatherParser read
 * last. The code is -1 until a condition has been read.
 */
public class Weather {

	private static int temperature = 0;
	private static int code = -1;

	public static int getTemperature() {
		return temperature;
	}

	public static void setTemperature(int temperature) {
		Weather.temperature = temperature;
	}

	public static int getCode() {
		return code;
	}

	public static void setCode(int code) {
		Weather.code = code;
	}
}
