package vn.com.ralmelin.ioutil.validator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

import jp.co.ralmelin.util.io.IOUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.mapdb.DB;

/**
 * Reads tab-separated lines and counts malformed ones. For each good line it stores the source
 * name, the first field, and the first space-separated token of the second and third fields in the
 * MapDB set "info".
 */
public class JSVParser {
	private BufferedReader br;
	private DB db;
	private String name;
	private Set<String[]> infos;
	private int totalError = 0;
	
	public JSVParser(InputStream is, String name, DB db){
		br = new BufferedReader(new InputStreamReader(is));
		this.name = name;
		this.db = db;
		infos = db.getHashSet("info");
	}
	
	public JSVParser(File file, DB db) throws IOException{
		this(IOUtil.newAutoCompressedStream(file), file.getAbsolutePath(), db);
	}
	
	public void parse(){
		String line = null;
		int buffer = 1000;
		try {
			for(int i = 0; (line = br.readLine()) != null;){
				String[] fields = line.split("\t");
				// A line needs exactly four tab fields. String.split drops trailing empty fields.
				// Empty lines are skipped and not counted as errors.
				if(fields == null || fields.length != 4){
					if(!line.isEmpty()){
						totalError++;
					}
				}else{
					String[] info = new String[4];
					info[0] = name;
					info[1] = fields[0];
					info[2] = fields[1].split(" ")[0];
					info[3] = fields[2].split(" ")[0];
					infos.add(info);
					i++;
				}
				
				// Commits each time the count of stored lines is a multiple of 1000, and once more
				// after the last line.
				if(i % buffer == 0)
					db.commit();
				
			}
			db.commit();
		} catch (IOException e) {
			Logger.getLogger(getClass()).error(ExceptionUtils.getStackTrace(e));
		}
		for(String[] info : infos)
			System.out.println(info);
		System.out.println(totalError);
	}
}
