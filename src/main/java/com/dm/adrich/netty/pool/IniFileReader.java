/*
 * Parses a UTF-8 name = value file into a map from each name to all its values in file order;
 * getValues copies them out, and the int and boolean getters use only the first.
 */
package com.dm.adrich.netty.pool;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置文件读取：name = value，跳过空行和#注释，同名项可出现多次
 */
public class IniFileReader {

	private Map<String, List<String>>	values	= new HashMap<String, List<String>>();

	public IniFileReader(String confFileName) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(confFileName), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int index = line.indexOf('=');
				// Blank lines land here too, having no '='; the split is at the first '=', so 'a =
				// b = c' gives name 'a' and value 'b = c'.
				if (line.startsWith("#") || index < 0) {
					continue;
				}
				String name = line.substring(0, index).trim();
				if (values.get(name) == null) {
					values.put(name, new ArrayList<String>());
				}
				values.get(name).add(line.substring(index + 1).trim());
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * 获取同名项的全部值，按文件顺序；不存在时返回null
	 */
	public String[] getValues(String name) {
		List<String> list = values.get(name);
		return list == null ? null : list.toArray(new String[list.size()]);
	}

	public int getIntValue(String name, int defaultVal) {
		String[] vals = getValues(name);
		// A first value that is not an integer, such as 'ten', throws NumberFormatException rather
		// than falling back to the default.
		return vals == null ? defaultVal : Integer.parseInt(vals[0]);
	}

	public boolean getBoolValue(String name, boolean defaultVal) {
		String[] vals = getValues(name);
		return vals == null ? defaultVal : Boolean.parseBoolean(vals[0]);
	}
}
