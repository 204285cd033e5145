/*
 * Each createBitmap call draws four random CHARS in random dark colours on a white 100×40 bitmap,
 * then three random lines, all on the single shared instance.
 */
package com.torratia.fleethxt.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws a random captcha image; getCode gives the text of the last image drawn.
 */
public class BPUtil {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ"
			.toCharArray();
	private static final int WIDTH = 100, HEIGHT = 40, CODE_LENGTH = 4, LINE_NUMBER = 3;
	private static BPUtil bpUtil;
	private Random random = new Random();
	private String code = "";

	public static BPUtil getinstance() {
		if (bpUtil == null) {
			bpUtil = new BPUtil();
		}
		return bpUtil;
	}

	// 生成验证码图片
	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		// Before the first createBitmap call, getCode returns the empty string.
		code = sb.toString();
		Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setTextSize(26);
		paint.setFakeBoldText(true);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			// Characters sit at x 12, 34, 56 and 78, with baselines between 26 and 35, inside the
			// 40-pixel height.
			c.drawText(code.substring(i, i + 1), 12 + i * 22, 26 + random.nextInt(10), paint);
		}
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			c.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bp;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Each component stays in 0..159, so no colour comes close to the white background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
