package com.torrolor.other;

public class FileUtil 
{
	 /**获取文件大小
	 * 
	 * @param fileLength
	 *            文件大小
	 */
	public static String getSizeStr(long fileLength) 
	{
		String strSize;
		try{
			if (fileLength >= 1024 * 1024 * 1024) {
				// The GB branch divides in long, so digits past the first decimal are cut, not
				// rounded; the MB branch divides by a double and rounds to one decimal.
				strSize = Math.round(10 * fileLength / 1024 / 1024 / 1024) / 10f
						+ " GB";
			} else if (fileLength >= 1024 * 1024) {
				strSize = Math.round(10 * fileLength / (1024 * 1024.0)) / 10f + " MB";
			} else if (fileLength >= 1024) {
				strSize = Math.round(10 * fileLength / 1024) / 10f + " KB";
			} else if (fileLength >= 0) {
				// Values below 1024 are printed as whole bytes; negative lengths become "0 B".
				strSize = fileLength + " B";
			} else {
				strSize = "0 B";
			}
		}catch(Exception e){
			e.printStackTrace();
			strSize="0 B";
		}
		return strSize;
	}
}
