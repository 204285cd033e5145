package com.torratia.fleethxt.util;

public class CalculateUtil {
	// 计算百分比, 取整, 例如 (1, 3) 得 "33", (5, 5) 得 "100"
	public static String CalculatePercentage(int current, int total) {
		return String.valueOf(current * 100 / total);
	}
}
