/*
 * Lists the entries of the DOUBAN directory, reports their count and the listing time, then writes
 * each entry name on its own line to userList.txt under PATH.
 */
package cn.ixtanor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GenFileListFile {
	

	public static void main(String[] args) throws IOException {		
		File dir = new File(Config.DOUBAN);
		long t1 = System.currentTimeMillis();
		System.out.println("Start list folder");
		// listFiles returns null when the directory is missing or unreadable, and the length
		// access below then throws.
		File file[] = dir.listFiles();
		System.out.println("List Folder OK!");
		long t2 = System.currentTimeMillis();
		System.out.println("Find "+file.length+"files.  by " + (t2 - t1) + "ms");
		System.out.println();
		File uf = new File(Config.PATH+"userList.txt");
		System.out.println(uf);
		BufferedWriter bw = new BufferedWriter(new FileWriter(uf));
		for (int i = 0; i < file.length; i++) {
			System.out.print(file[i].getName()+"\n");
			bw.write(file[i].getName());
			bw.write("\n");
		}
		bw.close();
	}
}
