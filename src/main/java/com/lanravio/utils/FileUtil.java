package com.lanravio.utils;

import android.content.Context;

import com.lanravio.config.Configuration;
import com.lanravio.models.User;

import java.io.File;

public class FileUtil {
	/**
	 * Deletes a file, or everything inside a directory (the directory itself stays).
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			deleteContents(file);
		} else {
			file.delete();
		}
	}

	private static void deleteContents(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteContents(child);
			}
			child.delete();
		}
	}

	/**
	 * Clears the session ProtocolClient sends: the current user's cu and cs, its only cookie
	 * state.
	 */
	public static void clearCookies(Context context) {
		User user = Configuration.getConfiguration().getUser();
		if (user != null) {
			user.setCu("");
			user.setCs("");
		}
	}

	/**
	 * Creates the directory and any missing parents. True when it exists afterwards.
	 */
	public static boolean createDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
