package vn.com.ralmelin.ioutil.validator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import jp.co.ralmelin.util.io.IOUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.mapdb.DB;

import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;

/**
 * Reads tab-separated lines and counts malformed ones. For each good line it stores the source
 * name, the first field, and the first space-separated token of the second and third fields in the
 * MapDB set "info".
 * Optionally reports failing lines (-v), writes them (-e) or writes good lines with new URLs (-x).
 */
public class JSVParser {
	private BufferedReader br;
	private DB db;
	private String name;
	private Set<List<String>> infos;
	private int totalError = 0;
	private static final String[] KEYS = {"title", "content", "lang", "crawler"};
	private static final String[] MESSAGES = {Error.INVALID_JSON_TITLE, Error.INVALID_JSON_CONTENT, Error.INVALID_JSON_LANG, Error.INVALID_JSON_CRAWLER};
	
	public JSVParser(InputStream is, String name, DB db){
		br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		this.name = name;
		this.db = db;
		infos = db.getHashSet("info");
	}
	
	public JSVParser(File file, DB db) throws IOException{
		this(IOUtil.newAutoCompressedStream(file), file.getAbsolutePath(), db);
	}
	
	public void parse(PrintStream out, boolean validate, boolean error, boolean extract){
		String line = null;
		int buffer = 1000;
		// URLs seen earlier in the run, over all inputs
		Set<String> urls = db.getHashSet("url");
		try {
			for(int i = 0, number = 1; (line = br.readLine()) != null; number++){
				String[] fields = line.split("\t");
				List<String> errors = new ArrayList<String>();
				// A line needs exactly four tab fields. String.split drops trailing empty fields.
				// Empty lines are skipped and not counted as errors.
				if(fields == null || fields.length != 4){
					if(!line.isEmpty()){
						totalError++;
						errors.add(Error.INVALID_TSV_COLUMS);
					}
				}else{
					String[] info = new String[4];
					info[0] = name;
					info[1] = fields[0];
					info[2] = fields[1].split(" ")[0];
					info[3] = fields[2].split(" ")[0];
					// Stored as a list, which compares by its fields, so the set keeps one of equal rows.
					infos.add(new ArrayList<String>(Arrays.asList(info)));
					i++;
					if(validate || error)
						errors.addAll(check(fields[3]));
					if(extract && urls.add(fields[0]))
						out.println(line);
				}
				if(validate)
					for(String message : errors)
						out.println(name + "\t" + number + "\t" + message);
				if(error && !errors.isEmpty())
					out.println(line);
				
				// Commits each time the count of stored lines is a multiple of 1000, and once more
				// after the last line.
				if(i % buffer == 0)
					db.commit();
				
			}
			db.commit();
		} catch (IOException e) {
			Logger.getLogger(getClass()).error(ExceptionUtils.getStackTrace(e));
		} finally {
			IOUtil.tryCloseSilently(br);
		}
		for(List<String> info : infos)
			System.out.println(info);
		System.out.println(totalError);
	}

	/**
	 * Messages for the JSON fields that are missing or empty; a text that is not a JSON object has
	 * none of them.
	 */
	private List<String> check(String json){
		Object data = null;
		try {
			data = new JSONParser(JSONParser.DEFAULT_PERMISSIVE_MODE).parse(json);
		} catch (net.minidev.json.parser.ParseException e) {
		}
		List<String> messages = new ArrayList<String>();
		for(int k = 0; k < KEYS.length; k++){
			Object value = data instanceof JSONObject ? ((JSONObject) data).get(KEYS[k]) : null;
			if(value == null || value.toString().isEmpty())
				messages.add(MESSAGES[k]);
		}
		return messages;
	}
}
