package com.ai.ipu.basic.file;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * <p>Title:  文件递归.</p>
 * <p>Description:   此类用于在文件夹和文件及其子文件夹的读取处理</p>
 *
 */
public class FileRecursion {
	private IFileOperation fileOper;
	private Comparator<File> fileComparator;
	
	/**
	 * Each entry is routed to fileFliter or dirFliter by its current type, so both filters must
	 * accept an entry for it to be visited.
	 */
	FilenameFilter fileFilter=new FilenameFilter() {
	
		//如果文件不过滤过返回true
	@Override
	public boolean accept(File dir, String name) {
	File file=new File(dir,name);
	if (file.isFile()) {
	return fileOper.fileFliter(dir,name);
	}else {
	return fileOper.dirFliter(dir,name);
	}
	}
	};
	/**
	 * 存看文件处理类的实例
	 * @param fileOper
	 */
	public FileRecursion(IFileOperation fileOper) {
		super();
		this.fileOper = fileOper;
		
	}
	/**
	 * 读取路径下所有文件夹和文件，包括子文件夹和子目录文件
	 * @param path
	 * @throws Exception
	 */
	public void recursion(String path) throws Exception {
		File file =new File(path);
		recursion(file);
	}
	/**
	 * 读取路径下所有文件夹和文件，包括子文件夹和子目录文件
	 * @param file
	 * @throws Exception
	 */
	void recursion(File file) throws Exception {
		if (file.isDirectory()) {
			fileOper.beforeDirDo(file);
			// Children are filtered before recursion, so a directory rejected by dirFliter is
			// never entered and its contents are never visited.
			File [] childs = file.listFiles(fileFilter);
			// listFiles gives null for a folder that cannot be read; the walk goes on without it
			if(childs == null)
				childs = new File[0];
			if(fileComparator != null)
				Arrays.sort(childs, fileComparator);
			for (File child : childs) {
				recursion(child);
			}
			// beforeDirDo runs before any child and dirDo after all of them, so dirDo sees the
			// directory only once its whole subtree has been handled.
			fileOper.dirDo(file);
		}else if (file.isFile()) {
			fileOper.fileDo(file);
		}
    }
	
	/**
	 * 广度优先遍历
	 * @param file
	 * @throws Exception
	 */
	public void breadthFirstTraversal(File file) throws Exception {
		// listFiles returns null when the file is not a directory or cannot be read; such a file
		// has no children to visit.
		File [] childs = file.listFiles(fileFilter);
		if(childs == null) {
			childs = new File[0];
		}
		if(fileComparator != null) {
			Arrays.sort(childs, fileComparator);
		}
		List<File> dirs = new ArrayList<>();
		for (File child : childs) {
			if (child.isDirectory()) {
				// Here dirDo runs when the directory is first met, before any of its contents,
				// unlike the depth-first walk where it runs last.
				fileOper.dirDo(child);
				dirs.add(child);
			} else {
				fileOper.fileDo(child);
			}
		}
		for ( File dir : dirs ) {
			breadthFirstTraversal(dir);
		}		
	}

	/**
	 * @Description: 设置文件排序比较器
	 * @param fileComparator
	 */
	@NonJavaDoc
	public void setFileComparator(Comparator<File> fileComparator) {
		this.fileComparator = fileComparator;
	}	
	
	
}
