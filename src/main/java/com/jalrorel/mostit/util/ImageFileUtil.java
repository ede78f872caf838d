/*
 * Gathers the memo files, meaning regular files ending in .jpg or .txt, from one folder or from
 * the memo root plus its subfolders 1 to 4, and orders them by modification time. Both public
 * methods fill their list through addMemoFiles and order it through sortByDate.
 */
package com.jalrorel.mostit.util;

import com.jalrorel.mostit.ThumbnailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the stored memos: the .jpg (multi memo) and .txt (text memo) files of the memo folders.
 */
public class ImageFileUtil {

	/**
	 * The memo files of one folder, newest first when order is 1 and oldest first otherwise. An
	 * empty array, never null, when there are none.
	 */
	public static String[] getSortedPicturePathList(String folder, int order) {
		ArrayList<File> files = new ArrayList<File>();
		addMemoFiles(new File(folder), files);
		sortByDate(files, order == 1);
		String[] paths = new String[files.size()];
		for (int i = 0; i < paths.length; i++)
			paths[i] = files.get(i).getAbsolutePath();
		return paths;
	}

	/**
	 * The memo files of the memo root and its four category folders, newest first.
	 */
	public static ArrayList<File> getAllSortedImage() {
		ArrayList<File> files = new ArrayList<File>();
		addMemoFiles(new File(ThumbnailActivity.MEMO_PATH), files);
		for (int i = 1; i <= 4; i++)
			addMemoFiles(new File(ThumbnailActivity.MEMO_PATH + i), files);
		sortByDate(files, true);
		return files;
	}

	/**
	 * listFiles gives null for a missing or unreadable folder, which then adds nothing; the isFile
	 * check also leaves out directories whose names end in .jpg.
	 */
	private static void addMemoFiles(File folder, ArrayList<File> files) {
		File[] list = folder.listFiles();
		if (list == null)
			return;
		for (File f : list) {
			String name = f.getName();
			if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".txt")))
				files.add(f);
		}
	}

	private static void sortByDate(ArrayList<File> files, final boolean newestFirst) {
		Collections.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				// Long.compare avoids the overflow that subtracting two times could cause; equal
				// times fall back to the name, so files saved in the same millisecond keep a fixed
				// order.
				int c = Long.compare(a.lastModified(), b.lastModified());
				if (c == 0)
					c = a.getName().compareTo(b.getName());
				return newestFirst ? -c : c;
			}
		});
	}
}
