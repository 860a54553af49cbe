/*
 * Holds a fixed lookup table from device identifier strings to the fully qualified class names of
 * board implementations, plus a default key. The table is filled once, at class initialization, by
 * an instance initializer of an anonymous HashMap subclass. Lookups are exact and case-sensitive,
 * so "rk3288" and "Lrk3288" are separate keys.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import java.util.HashMap;

public class BoardMap {

	public final static String DEFAULT = "default";
	/**
	 * Values are plain strings, so a misspelled class name still compiles and only fails when
	 * something resolves it by name. The anonymous subclass is serializable like HashMap, which is
	 * why it declares its own serialVersionUID.
	 */
	public final static HashMap<String, String> map = new HashMap<String, String>() {

		private static final long serialVersionUID = 20150427L;

		{
			put(DEFAULT, "com.evvato.winallplayer.multitime.poweronoff.BoardDefault");  // 默认设置

			put("rk30sdk", "com.evvato.winallplayer.multitime.poweronoff.Board3188");
			// Several keys share one class: BoardXingji serves four keys and BoradSX3288 three. A
			// change to such a class affects every device listed for it.
			put("fiber-a31st", "com.evvato.winallplayer.multitime.poweronoff.BoardXingji");
			put("wing-mbox203", "com.evvato.winallplayer.multitime.poweronoff.BoardXingji");
			put("octopus-perf", "com.evvato.winallplayer.multitime.poweronoff.BoardXingji");
			put("LgHi3751V310_1024M", "com.evvato.winallplayer.multitime.poweronoff.BoardHaiSi");
			put("apollo-lbox102", "com.evvato.winallplayer.multitime.poweronoff.BoardXingji");
			put("sugar-ref001", "com.evvato.winallplayer.multitime.poweronoff.boradguorui.BoardGuoRui");
			put("rk3188", "com.evvato.winallplayer.multitime.poweronoff.BoardAiDiVy");
			put("56iqDS", "com.evvato.winallplayer.multitime.poweronoff.BoradSX3288");
			put("rk3368_32", "com.evvato.winallplayer.multitime.poweronoff.BoardTY3368");

			put("Lrk3288", "com.evvato.winallplayer.multitime.poweronoff.BoardLG3288");

			put("sugar-adtv", "com.evvato.winallplayer.multitime.poweronoff.BoardYS3288");
			put("bennet", "com.evvato.winallplayer.multitime.poweronoff.BoardMSTAR358");
			put("magton-perf", "com.evvato.winallplayer.multitime.poweronoff.BoardQJA40");
			put("rk3288", "com.evvato.winallplayer.multitime.poweronoff.BoradSX3288");
			put("rk3288-370", "com.evvato.winallplayer.multitime.poweronoff.BoradSX3288");
			put("rk3399_all", "com.evvato.winallplayer.multitime.poweronoff.BoardLZTD3399");
			put("rk3399", "com.evvato.winallplayer.multitime.poweronoff.BoardSX3399");
			put("a40-p1", "com.evvato.winallplayer.multitime.poweronoff.BoardA40");
			put("Hi3751V350", "com.evvato.winallplayer.multitime.poweronoff.BoardQT352");
			put("x301", "com.evvato.winallplayer.multitime.poweronoff.BoardQT352");
			put("HJS-RK3288A", "com.evvato.winallplayer.multitime.poweronoff.BoradHJS3288");
			put("ZC-rk3288", "com.evvato.winallplayer.multitime.poweronoff.BoradZC3288");

		}
	};

}
