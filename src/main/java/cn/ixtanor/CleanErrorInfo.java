/*
 * Copies a text file line by line to a second file and to the console, trimming each line that
 * carries a fixed error prefix.
 */
package cn.ixtanor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CleanErrorInfo {
	public static void main(String[] args) throws IOException {
		File file = new File("/Users/devuser/Documents/addUserErrorInfo.txt");
		FileReader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr);
		File out = new File("/Users/devuser/Documents/addUserErrorInfo1.txt");
		FileWriter fw = new FileWriter(out);
		BufferedWriter bw = new BufferedWriter(fw);
		while(br.ready()){
			String line = br.readLine();
			if(line.contains("Add user failed! cause:Dibits 2.0 Error Info:")){
				line = line.replace("Add user failed! cause:Dibits 2.0 Error Info:", "");
				// Keeps text through the first "则" and appends "]"; if "则," is absent, indexOf
				// gives -1, so the line becomes just "]".
				line = line.substring(0, line.indexOf("则,")+1)+"]";
			}
			System.out.println(line);
			bw.write(line);
			bw.write("\n");
		}
		br.close();
		bw.close();
	}
}
