/*
 * Attempts to move each entry of the FAILED directory back into DOUBAN, logging every name.
 */
package cn.ixtanor;

import java.io.File;

public class MoveFile {
	public static void main(String[] args) {
		File dir = new File(Config.FAILED);
		long t1 = System.currentTimeMillis();
		System.out.println("Start list folder");
		File file[] = dir.listFiles();
		System.out.println("List Folder OK!");
		long t2 = System.currentTimeMillis();
		System.out.println("Use: " + (t2 - t1) + "ms");
		System.out.println();
		for (int i = 0; i < file.length; i++) {
			File srcFile = file[i];
			// The target keeps the source name, so moved files appear in the listing
			// GenFileListFile writes.
			File toFile = new File(Config.DOUBAN+srcFile.getName());
			srcFile.renameTo(toFile);
			System.out.println("move:" + toFile.getName());
		}
	}
}
