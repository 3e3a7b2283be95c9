/*
 * Builds libGDX FileHandles for widget config XML files, choosing a resolution-named folder from
 * the current screen width. getConfigFileByFileName resolves the path through FileResolver and
 * retries the 480x800 folder when the first result is missing. The sdcard variant builds the same
 * relative path under LauncherUtils.getWidgetFilePath and has no fallback.
 */
package com.milarix.lqwidget.clear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.uiengine.utils.FileResolver;

import java.io.File;

public class DynamicClearHelper {
	
	/**
	 * Wraps the given path unchanged, with no resolution folder and no existence check.
	 */
	public static FileHandle getFileHandleByFileName(String fileName) {
		FileHandle fileHandle = new FileHandle(fileName);
		
		return fileHandle;
	}
	
	public static FileHandle getConfigFileByFileNameFromSdcard(String fileName) {
		FileHandle fileHandle;
		fileHandle = new FileHandle(LauncherUtils.getWidgetFilePath
				(fileName + File.separator + getResourceByResolution() + 
				File.separator + fileName + "_config.xml"));
		
		return fileHandle;
	}
	
	public static FileHandle getConfigFileByFileName(String fileName) {
				
		// For fileName "clock" on a 720-wide screen this resolves the lqwidget root +
		// "clock/720x1280/clock_config.xml".
		FileHandle fileHandle = FileResolver.getInstance().resolveFile(FileResolver.getInstance().getLqwidgetRoot() +
				fileName + File.separator + getResourceByResolution() + 
	        	File.separator + fileName + "_config.xml");
		// A null handle also counts as missing, so the retry runs when the resolver returns null
		// too.
		if (!isFileExits(fileHandle)) {
			// fall back to the default 480x800 resources
			fileHandle = FileResolver.getInstance().resolveFile(FileResolver.getInstance().getLqwidgetRoot() + File.separator +
					fileName + File.separator + getResourceByResolution(true) + 
		        	File.separator + fileName + "_config.xml");
		}
		
		return fileHandle;
	}

	/**
	 * Picks the largest folder whose width the screen reaches: 1080 and up gives 1080x1920,
	 * 720–1079 gives 720x1280, 540–719 gives 540x960, and anything lower gives 480x800. A width of
	 * 800, for example, gives 720x1280.
	 */
	private static String getResourceByResolution() {
		String folderName = "1080x1920";
		int screenWidth = Gdx.graphics.getWidth();

		if (screenWidth >= 1080) {
			folderName = "1080x1920";
		} else if (screenWidth >= 720) {
			folderName = "720x1280";
		} else if (screenWidth >= 540) {
			folderName = "540x960";
		} else {
			folderName = "480x800";
		}

		return folderName;
	}
	
	/**
	 * true forces the 480x800 folder; false uses the width-based choice.
	 */
	private static String getResourceByResolution(boolean flag) {
		return flag == true ? "480x800" : getResourceByResolution();
	}
	
	/**
	 * Returns false for a null handle rather than calling exists() on it.
	 */
	private static boolean isFileExits(FileHandle fileHandle) {
		boolean isExits = false;
		if (fileHandle != null) {
			isExits = fileHandle.exists();
		}
		
		return isExits;
	}
}
