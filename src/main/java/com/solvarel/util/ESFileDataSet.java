package com.solvarel.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * A data set over the names of the files of a folder; a relative folder is taken from the
 * template's folder. The tuple's toString() is the file's name.
 */
public class ESFileDataSet extends ESEnumDataSet {

	public ESFileDataSet(File template, String folder) throws IOException {
		File dir = new File(folder);
		if(!dir.isAbsolute())
			dir = new File(template.getParentFile(), folder);
		if(!ESShopConfiguration.isSecurePath(dir.getPath()))
			throw new IOException("LoopOnFiles: Access denied to " + dir.getPath());
		// list() is null when dir is not a readable folder; the set then stays empty.
		String[] names = dir.list();
		if(names == null)
			return;
		// Sorted because list() gives no fixed order.
		Arrays.sort(names);
		items_.addAll(Arrays.asList(names));
	}
}
