/*
 * Loads a properties file from a path, throwing FileNotFoundException when the file does not
 * exist, which readConfig treats as an IOException.
 */
package com.j.filelog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class PropertiesLoader {
	public static Properties load(String path) throws IOException {
		Properties properties = new Properties();
		File configFile = new File(path);
		if (configFile.exists()) {
			FileInputStream fi = new FileInputStream(configFile);
			properties.load(fi);
		} else {
			throw new FileNotFoundException();
		}
		return properties;
	}
}
