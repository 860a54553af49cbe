/*
 * Copies this process's logcat output into text files under a directory for the current day. The
 * constructor creates the log directory, reads or writes logConfig.properties to pick a level from
 * 0 to 3, creates today's subdirectory, and deletes entries older than keepDays. startLogcat runs
 * a LogcatReader thread that clears logcat, runs a logcat command filtered by that level, and
 * appends each line containing the pid with a timestamp. It moves to a new numbered file once the
 * current one reaches maxFileSizeMb. stopLogcat clears a flag that the reader checks between
 * lines.
 */
package com.j.filelog;

import android.util.Log;

import com.common.util.DateUtils;
import com.common.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

public class FileLogger {
	// 日志分等级 debug 0 info 1 warning 2 error 3
	private LogcatReader logcatThread = null;
	private int pid = android.os.Process.myPid();
	/**
	 * Replaced during construction: 2 when no config file exists or it cannot be read, otherwise
	 * the parsed value, which is 0 if parsing fails.
	 */
	private int logLevel = 0;
	private String logDir;
	private String logPrefix;
	public String configPath;
	private int maxFileSizeMb = 10;
	private int keepDays = 3;
	private String dayDir;

	public FileLogger(String logDir, String logPrefix) {
		this.logDir = logDir;
		this.logPrefix = logPrefix;
		setupDirectories();
	}

	private void debugLog(String msg) {
		Log.d(FileLogger.class.getSimpleName(), msg);
	}

	/**
	 * Only the part before any dot is parsed, so "2.0" gives 2; a null or non-numeric value prints
	 * the exception and returns 0.
	 */
	private int parseLevel(String value) {
		try {
			int dot = value.indexOf(".");
			return Integer.parseInt(dot >= 0 ? value.substring(0, dot) : value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private void setupDirectories() {
		new File(logDir).mkdirs();
		// The config has to be loaded before the reader starts, because readLogcat picks its
		// command from logLevel.
		loadConfig();
		dayDir = logDir + File.separator + DateUtils.today();
		new File(dayDir).mkdirs();
		cleanOldLogs();
	}

	private void loadConfig() {
		configPath = logDir + File.separator + "logConfig.properties";
		// A missing config sets level 2 and writes it out, so later runs read warning from the
		// file.
		if (!new File(configPath).exists()) {
			setDefaultLevel();
			writeDefaultConfig();
			return;
		}
		readConfig();
	}

	private void readConfig() {
		Properties props;
		try {
			// A file that has disappeared raises FileNotFoundException, an IOException, and falls
			// back to level 2.
			props = PropertiesLoader.load(configPath);
		} catch (IOException ex) {
			ex.printStackTrace();
			setDefaultLevel();
			return;
		}
		logLevel = parseLevel(props.getProperty("level"));
	}

	private void setDefaultLevel() {
		logLevel = 2;
	}

	private void writeDefaultConfig() {
		FileOutputStream fos = null;
		File configFile = new File(configPath);
		debugLog("config file path: " + configPath);

		try {
			if (!configFile.exists()) {
				if (!configFile.getParentFile().exists()) {
					configFile.getParentFile().mkdirs();
				}
				configFile.createNewFile();
			}
			fos = new FileOutputStream(configFile);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Properties props = new Properties();
		props.setProperty("level", "" + logLevel);
		try {
			if (fos != null) {
				// The usage lines begin with #, so Properties.load treats them as comments and
				// reads only the level entry that store writes after them.
				fos.write(("#  日志配置文件使用说明\n" + "# level\t\tvalue\n" + "# debug\t\t0\n" + "# info\t\t1\n" + "# warning\t2\n"
						+ "# error\t\t3\n" + "# 填写对应的级别,输出相应级别的日志").getBytes());
				props.store(fos, "");
			} else {
				debugLog("fos  为空!");
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Dashes are stripped from each entry name, which is compared as an integer with the day
	 * keepDays before today. Entries whose names do not parse, such as the config file, are skipped.
	 */
	public void cleanOldLogs() {
		File logRoot = new File(logDir);
		File[] files = logRoot.listFiles();
		// 删除保存天数的
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -keepDays);
		// For example, with keepDays 3 any entry whose dashless name is a yyyyMMdd before the day
		// three days ago is deleted, and that day itself is kept.
		int oldest = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime()));
		// listFiles returns null when the directory is missing or cannot be listed.
		if (files == null)
			return;
		for (File file : files) {
			try {
				if (Integer.parseInt(file.getName().replace("-", "")) < oldest) {
					FileUtils.delete(file);
				}
			} catch (NumberFormatException ne) {
				continue;
			}
		}
	}

	public void startLogcat() {
		// stopLogcat drops the reference, so the next start builds a fresh reader over the current
		// dayDir.
		if (logcatThread == null) {
			logcatThread = new LogcatReader(pid + "", dayDir);
		}
		if (!logcatThread.isAlive()) {
			// thread can run only once,first time
			logcatThread.start();
		}
	}

	public void stopLogcat() {
		if (logcatThread != null) {
			// The reader sees the cleared flag only after its next readLine returns, so it stops
			// on the next logcat line or at end of stream.
			logcatThread.requestStop();
			logcatThread = null;
		}
	}

	/**
	 * Reads FileLogger's logPrefix, logLevel and maxFileSizeMb directly, so those must be set
	 * before the thread starts.
	 */
	class LogcatReader extends Thread {
		private Process process;
		private BufferedReader reader = null;
		private boolean running = true;
		String command = null;
		private FileOutputStream output = null;
		private int fileIndex = 0;
		private String logDir;

		public LogcatReader(String pid, String logDir) {
			this.logDir = logDir;
			try {
				while (new File(logDir, FileLogger.this.logPrefix + "_" + DateUtils.dateTag() + "_" + (fileIndex + 1)
						+ ".txt").exists()) {
					fileIndex++;
				}
				logFile = new File(logDir, FileLogger.this.logPrefix + "_" + fileIndex + ".txt");
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				// Opened in append mode, so an existing file keeps its contents; if opening fails,
				// output stays null and readLogcat stops at its first line.
				output = new FileOutputStream(logFile, true);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private File logFile;

		private synchronized void readLogcat() {

			String pid = android.os.Process.myPid() + "";
			try {
				switch (logLevel) {
				default:
					// A level outside 0 to 3 logs as debug, like a level that fails to parse.
				case 0:
					// DEBUG|INFO|WARNING|ERROR|FATAL
					command = "logcat  *:D | grep " + pid;
					break;
				case 1:
					// INFO|WARNING|ERROR|FATAL
					command = "logcat  *:I | grep " + pid;
					break;
				case 2:
					// WARNING|ERROR|FATAL
					command = "logcat  *:W | grep " + pid;
					break;
				case 3:
					// ERROR|FATAL
					command = "logcat  *:E | grep " + pid;
					break;
				}
				try {
					// 清理缓存
					Process proc = Runtime.getRuntime().exec("logcat -c");
					proc.waitFor();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				process = Runtime.getRuntime().exec(command);
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
				String line = null;
				while (running && (line = reader.readLine()) != null) {
					if (output == null)
						break;
					if (line.contains(pid)) {
						output.write((DateUtils.timestamp() + "  " + line + "\n").getBytes());
						// The size is compared in whole megabytes after integer division, so with
						// 10 the switch happens once the file reaches 10485760 bytes; the loop
						// then skips index numbers whose files already exist.
						if ((logFile.length() / 1024 / 1024) >= maxFileSizeMb) {
							output.close();
							do {
								fileIndex += 1;
								logFile = new File(logDir, FileLogger.this.logPrefix + "_" + fileIndex + ".txt");
							} while (logFile.exists());
							output = new FileOutputStream(logFile);
							debugLog("----------------------");
							debugLog("创建新日志文件 " + logFile);
							debugLog("----------------------");
						}
					}
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				// These clean-up steps run however the loop ends: stop flag, end of stream, null
				// output or IOException.
				if (process != null) {
					process.destroy();
					process = null;
				}
				if (reader != null) {
					try {
						reader.close();
						reader = null;
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
					output = null;
				}
			}
		}

		public void requestStop() {
			running = false;
		}

		@Override
		public void run() {
			readLogcat();
		}
	}
}
