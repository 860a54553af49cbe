/*
 * Lists fully qualified class names that PlayerResidentManager creates by reflection. Add a name
 * here to register a new resident.
 */
package com.meltevan.playcore.resident;

import java.util.ArrayList;
import java.util.List;

/**
 * 常驻服务类别：
 * 如果要一个新的常驻，比如红外、wifi等，请在本类中配置</br> 
 *
 */
public class PlayerResidents {
	public static final List<String> iplayerResidents = new ArrayList<String>() {
		private static final long serialVersionUID = 20141229L;
		{
			add("com.evvato.winallplayer.icsplayer.player.ICSPlayer");// Ics
			add("com.resident.InfraredResidents");// Infrared
		}
	};
}
