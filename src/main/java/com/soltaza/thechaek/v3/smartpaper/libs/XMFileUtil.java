package com.soltaza.thechaek.v3.smartpaper.libs;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * <pre>
 * 파일과 관련된 메소드
 * </pre>
 */
public class XMFileUtil {
	public static String TAG = XMFileUtil.class.getSimpleName();

	/** XMFileUtil 클래스 사용을 위한 메소드 모음 */
	// <editor-fold defaultstate="collapsed" desc="메소드 모음">

	/**
	 * 요청한 폴더명의 폴더내부 파일과 폴더를 모두 삭제한다.
	 * 
	 * @param deleteFileOrDirectoryPath
	 *            : 로컬경로 폴더명
	 */
	public static void DeleteRecursive(String deleteFileOrDirectoryPath) {
		DeleteRecursive(new File(deleteFileOrDirectoryPath));
	}

	/**
	 * 파일이나 폴더를 모두 삭제한다
	 * 
	 * @param fileOrDirectory
	 *            : 로컬경로 폴더명
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
		// A directory is emptied child by child first, because File.delete only removes an empty
		// directory; listFiles returns null when the path cannot be listed.
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);

		// If the immediate delete fails, the path is scheduled for removal at JVM exit instead, so
		// this method never reports failure.
		if (!fileOrDirectory.delete())
			fileOrDirectory.deleteOnExit();
	}

	/** 요청한 zip파일을 지정한 폴더에 압축 해제한다 */
	public static void unZip(String destFolderName, File zipFileName) {
		try {
			FileInputStream fis = new FileInputStream(zipFileName);
			ZipInputStream zis = new ZipInputStream(fis);
			ZipEntry zentry = null;
			// The trailing separator makes the prefix check below reject sibling folders whose
			// names merely start with the destination name.
			String strDestPath = new File(destFolderName).getCanonicalPath() + File.separator;

			while ((zentry = zis.getNextEntry()) != null) {
				// Entry names come from the archive and may contain "../" parts; the canonical
				// path comparison below keeps every write inside destFolderName.
				File targetFile = new File(destFolderName, zentry.getName());
				/* 대상 폴더 밖을 가리키는 항목은 건너뛴다 */
				if (!targetFile.getCanonicalPath().startsWith(strDestPath))
					continue;
				// Directory entries are created as folders; parent folders of files are created
				// when missing.
				if (zentry.isDirectory()) {
					targetFile.mkdirs();
					continue;
				}
				if (!targetFile.getParentFile().exists())
					targetFile.getParentFile().mkdirs();
				// An existing file at the target path is overwritten without a check.
				FileOutputStream fos = new FileOutputStream(targetFile);
				byte[] buffer = new byte[2048];

				int nOffset = 0;
				int nLenth = 0;
				while ((nLenth = zis.read(buffer)) != -1) {
					fos.write(buffer, 0, nLenth);
					nOffset += nLenth;
				}
				fos.close();
			}
			// A failure partway through leaves earlier entries extracted and skips the closes
			// below; the exception is only printed.
			zis.closeEntry();
			zis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}// end unZip

	/************************************************
	 * 폴더를 ZIP 파일로 압축한다
	 * 
	 * @zipFileName : 생성할 ZIP 파일
	 * @file : ZIP으로 묶을 폴더
	 ***********************************************/
	public static void zip(File zipFileName, File file) {

		byte[] buffer = new byte[2048];
		ArrayList<String> arrFileList = new ArrayList<String>();

		try {
			/** 폴더의 전체 파일 리스트를 구한다 */
			arrFileList = FilesList(file, arrFileList);

			/** 지정된 파일명으로 파일을 생성한다 */
			zipFileName.createNewFile();
			FileOutputStream fos = new FileOutputStream(zipFileName);

			ZipOutputStream zos = new ZipOutputStream(fos);
			ZipEntry ze = null;

			FileInputStream fin = null;
			int nLen = 0;
			int nOffset = 0;

			for (String strFileName : arrFileList) {
				// Entry names are made relative to the folder by cutting off its absolute path
				// plus one separator, e.g. "/a/b" and "/a/b/c/d.txt" give "c/d.txt".
				ze = new ZipEntry(strFileName.substring(file.getAbsolutePath().length() + 1, strFileName.length()));
				zos.putNextEntry(ze);
				fin = new FileInputStream(strFileName);

				nOffset = 0;
				// This loop stops on a read of 0 as well as -1, unlike the extraction loop in
				// unZip.
				while ((nLen = fin.read(buffer)) > 0) {
					zos.write(buffer, 0, nLen);
					nOffset += nLen;
				}
				fin.close();
			}

			/* ZipEntry 를 close합니다. */
			zos.closeEntry();
			zos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 폴더내 모든 파일의 리스트를 구합니다 */
	private static ArrayList<String> FilesList(File file, ArrayList<String> arrFileList) throws IOException {
		// Returns files only, so empty subfolders are absent from the zip; listFiles gives null
		// for an unreadable folder and the loop then throws.
		File[] files = file.listFiles();
		for (File f : files) {
			if (f.isFile()) {
				arrFileList.add(f.getAbsolutePath());
			} else {
				FilesList(f, arrFileList);
			}
		}

		return arrFileList;
	}

	/** 전체 경로에서 파일명을 추출한다 */
	public static String getFileName(String strFullPath) {
		// Without a separator lastIndexOf returns -1 and the whole string is returned, e.g.
		// "a.txt" stays "a.txt".
		int nEndIndex = strFullPath.lastIndexOf(File.separatorChar);
		return strFullPath.substring(nEndIndex + 1);
	}// end getFileName

	/** 파일 확장자를 추출함 확장자명 */
	public static String getFileExtension(String strFileName) {
		String strTmp = "";

		// A name without a dot yields an empty string; "a.tar.gz" yields "gz" because the last dot
		// is used.
		int nIndex = strFileName.lastIndexOf(".");
		if (nIndex >= 0)
			strTmp = strFileName.substring(nIndex + 1);

		return strTmp;
	}// end getFileExtension

	/** 파일 확장자를 제외한 이름만 추출함 */
	public static String getFileExceptExtension(String strFileName) {
		String strTmp = strFileName;

		// A name without a dot is returned unchanged; "a.tar.gz" becomes "a.tar".
		int nIndex = strFileName.lastIndexOf(".");
		if (nIndex >= 0)
			strTmp = strFileName.substring(0, nIndex);

		return strTmp;
	}// end getFileExceptExtension

	/** inputstream에서 outputFileName으로 파일 생성 */
	public static boolean copyFile(InputStream fs, File destFile) {
		boolean bRet = false;

		FileOutputStream fsOut = null;
		// getParent returns null for a bare file name, so new File(null) throws before the try
		// block.
		File dir = new File(destFile.getParent());
		try {
			if (!dir.exists())
				dir.mkdirs();
			if (!destFile.exists())
				destFile.createNewFile();
			fsOut = new FileOutputStream(destFile);

			int nSize = 0;
			// 64000-byte buffer.
			final int nBuffSize = 640 * 100;
			byte[] buffer = new byte[nBuffSize];

			/* inputStream 으로부터 buffer의 사이즈만큼 읽는다 */
			while ((nSize = fs.read(buffer, 0, nBuffSize)) >= 0) {
				/* buffer에 있는 값을 outpuStream으로 쓴다 */
				fsOut.write(buffer, 0, nSize);
			}
			// Reached only after the stream reports end of input with -1.
			bRet = true;

		} catch (Exception ex) {
			Log.d(TAG, "copyFile EX1: " + ex.getMessage());
		} finally {
			try {
				// If the output stream could not be opened, fsOut is null here and the throw skips
				// fs.close, leaving the input open.
				fsOut.close();
				fs.close();
			} catch (Exception ex) {
			}
		}

		return bRet;
	}// end copyFile

	/** inputFile에서 outputFile로 파일 복사함 */
	public static boolean copyFile(FileInputStream fs, File destFile) {
		boolean bRet = false;

		FileChannel source = null;
		FileChannel destination = null;
		File dir = new File(destFile.getParent());
		try {
			if (!dir.exists())
				dir.mkdirs();
			if (!destFile.exists())
				destFile.createNewFile();
			source = fs.getChannel();
			FileOutputStream fsOut = new FileOutputStream(destFile);
			if (fsOut != null) {
				destination = fsOut.getChannel();
				if (destination != null && source != null)
					destination.transferFrom(source, 0, source.size());
			}
			bRet = true;
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
		} finally {
			if (source != null) {
				try {
					source.close();
				} catch (Exception ex) {
				}
			}
			if (destination != null) {
				try {
					destination.close();
				} catch (Exception ex) {
				}
			}
		}

		// bRet is true only when the copy finished without an exception.
		return bRet;
	}// end copyFile

	/** inputFile에서 outputFile로 파일 복사함 */
	public static boolean copyFile(File srcFile, File destFile) {
		boolean bRet = false;

		FileChannel source = null;
		FileChannel destination = null;
		File dir = new File(destFile.getParent());
		try {
			if (!dir.exists())
				dir.mkdirs();
			if (!destFile.exists())
				destFile.createNewFile();
			source = new FileInputStream(srcFile).getChannel();
			FileOutputStream fs = new FileOutputStream(destFile);
			if (fs != null) {
				destination = fs.getChannel();
				if (destination != null && source != null)
					destination.transferFrom(source, 0, source.size());
			}
			bRet = true;
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
		} finally {
			if (source != null) {
				try {
					source.close();
				} catch (Exception ex) {
				}
			}
			if (destination != null) {
				try {
					destination.close();
				} catch (Exception ex) {
				}
			}
		}

		// bRet is true only when the copy finished without an exception.
		return bRet;
	}// end copyFile

	/** inputFile에서 outputFile로 파일 복사함 */
	public static boolean copyFile(String strSrcFilePath, String strDestFilePath) {
		boolean bRet = false;

		FileChannel source = null;
		FileChannel destination = null;
		File srcFile = new File(strSrcFilePath);
		File destFile = new File(strDestFilePath);
		File dir = new File(destFile.getParent());

		try {
			if (!dir.exists())
				dir.mkdirs();
			source = new FileInputStream(srcFile).getChannel();
			// The source is opened before the destination is created, so a missing source leaves
			// no empty destination file.
			if (!destFile.exists())
				destFile.createNewFile();
			FileOutputStream fs = new FileOutputStream(destFile);
			if (fs != null) {
				destination = fs.getChannel();
				if (destination != null && source != null)
					destination.transferFrom(source, 0, source.size());
				// Set even when either channel is null and nothing was transferred.
				bRet = true;
			}
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
		} finally {
			if (source != null) {
				try {
					source.close();
				} catch (Exception ex) {
				}
			}
			if (destination != null) {
				try {
					destination.close();
				} catch (Exception ex) {
				}
			}
		}
		return bRet;
	}// end copyFile

	/** 전체 폴더 복사 */
	public static boolean copyDirectory(String strSrcFolder, String strDestFolder) {
		boolean bRet = false;

		FileChannel source = null;
		FileChannel destination = null;

		try {
			File dir = new File(strDestFolder);
			dir.mkdirs();
			File srcDir = new File(strSrcFolder);
			File[] fileList = srcDir.listFiles();
			File destFile;

			for (File f : fileList) {
				destFile = new File(strDestFolder, f.getName());
				// Subfolders are created when missing and copied recursively.
				if (f.isDirectory()) {
					destFile.mkdirs();
					copyDirectory(f.getAbsolutePath(), destFile.getAbsolutePath());
					continue;
				}
				if (!destFile.exists())
					destFile.createNewFile();
				// source and destination are reassigned for every file, so each pair is closed
				// before the next file; the finally block closes a pair left by a failure.
				source = new FileInputStream(f).getChannel();
				FileOutputStream fs = new FileOutputStream(destFile);

				if (fs != null) {
					destination = fs.getChannel();
					if (destination != null && source != null)
						destination.transferFrom(source, 0, source.size());
					destination.close();
				}
				source.close();
			}
			bRet = true;
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
		} finally {
			if (source != null) {
				try {
					source.close();
				} catch (Exception ex) {
				}
			}
			if (destination != null) {
				try {
					destination.close();
				} catch (Exception ex) {
				}
			}
		}

		// bRet is true only when the copy finished without an exception.
		return bRet;
	}// end copyDirectory

	// </editor-fold>
}
