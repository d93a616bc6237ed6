package com.lorlevo.app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Exact decimal arithmetic for the voice level bars. */
public class Arith {

	private static final int DIV_SCALE = 10;

	/** v1 / v2, rounded half up to 10 decimals. */
	public static double div(float v1, int v2) {
		return new BigDecimal(Float.toString(v1))
				.divide(BigDecimal.valueOf(v2), DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
	}
}
