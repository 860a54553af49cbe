/*
 * Builds each resident named in PlayerResidents by reflection at construction. It then passes open
 * and close on to every one, in list order, and acts itself as one IplayerResident.
 */
package com.meltevan.playcore.resident;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Player常驻管理：按PlayerResidents中配置的类名通过反射创建常驻，并统一打开和关闭</br> 
 */

public class PlayerResidentManager implements IplayerResident {
	private List<IplayerResident> iplayerResidents = new ArrayList<IplayerResident>();
	
	public PlayerResidentManager() {
		for (String classname : PlayerResidents.iplayerResidents) {
			try {
				IplayerResident iplayerResident = (IplayerResident) Class.forName(classname).newInstance();
				iplayerResidents.add(iplayerResident);
			} catch (Exception e) {
				Log.e("playcore", classname + "类不存在");
			}
		}
	}
	
	@Override
	public void open(Context context) {
		for (IplayerResident iplayerResident : iplayerResidents) {
			iplayerResident.open(context);
		}
	}

	@Override
	public void close(Context context) {
		for (IplayerResident iplayerResident : iplayerResidents) {
			iplayerResident.close(context);
		}
		// After close this instance holds no residents, so a later open reaches none.
		iplayerResidents.clear();
	}
}
