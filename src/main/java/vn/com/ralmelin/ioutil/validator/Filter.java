/*
 * Removes duplicate JSV records on their way from an input file to an output file, using a MySQL
 * table named document as the memory of records already kept. The constructor opens the
 * connection. run streams the input in blocks, looks up each record by its host and a derived key
 * through find, writes the survivors and inserts them per block with the list form of add. close
 * then releases the connection, so the calls go constructor, run, close. main is the command line
 * entry: it either only copies records through the reader and writer or builds a Filter for the
 * duplicate check.
 */
package vn.com.ralmelin.ioutil.validator;

import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.Parser;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

import vn.com.ralmelin.ioutil.JSV;
import vn.com.ralmelin.ioutil.JSVFileReader;
import vn.com.ralmelin.ioutil.JSVFileWriter;

public class Filter {
	/**
	 * Input and output files; run opens and closes its own reader and writer on them.
	 */
	private File filei;
	private File fileo;
	/**
	 * Opened once in the constructor and shared by find and both add methods until close.
	 */
	private Connection connection;
	
	/**
	 * If the connection cannot be opened, the error is logged and an IllegalStateException is
	 * thrown.
	 */
	public Filter(String dburl, String username, String password, File filei, File fileo){
		this.filei = filei;
		this.fileo = fileo;
		
		try {
			connection = DriverManager.getConnection(dburl, username, password);
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error(ExceptionUtils.getStackTrace(e));
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Blocks of up to 1000 records are read until the reader returns an empty block, and that last
	 * empty block still goes through add and flush. A record is dropped when its URL already
	 * appeared in the same block, or when find returns a stored row whose content equals it
	 * exactly. The key alone is not enough because it covers only part of the content. Survivors
	 * reach the table only after their block ends, so two records with different URLs and the same
	 * content inside one block are both kept.
	 */
	public void run(){
		JSVFileReader reader = new JSVFileReader(filei);
		JSVFileWriter writer = new JSVFileWriter(fileo);
		reader.open();
		writer.open();
		
		JSV[] jsvs = null;
		do{
			jsvs = reader.read(1000);
			// Reset for each block, so a URL repeated in a later block is not caught here, only
			// through find.
			HashSet<String> urlSet = new HashSet<>();
			ArrayList<JSV> jsvList = new ArrayList<>();
			for(JSV jsv : jsvs){
				if(urlSet.contains(jsv.getUrl()))
					continue;
				urlSet.add(jsv.getUrl());
				// getHost gives null for a malformed URL, and the query then binds null as the
				// website value.
				JSV found = find(getHost(jsv.getUrl()), hash(jsv.getTitle(), jsv.getContent()));
				if(found != null && found.getContent().equals(jsv.getContent())){
					Logger.getLogger(getClass()).info("found duplicate: " + found.getUrl() + " with " + jsv.getUrl());
					continue;
				}
				jsvList.add(jsv);
				// Written before the block is inserted, so a failed insert, which add only logs,
				// still leaves the record in the output.
				writer.write(jsv);
			}
			
			add(jsvList);
			writer.flush();
		}while(jsvs != null && jsvs.length > 0);
		
		reader.close();
		writer.close();
	}
	
	/**
	 * Host part of the URL, used as the website column; a malformed URL is logged and gives null.
	 */
	private String getHost(String url){
		try {
			return new URL(url).getHost();
		} catch (MalformedURLException e) {
			Logger.getLogger(getClass()).error("Invalid URL: " + url);
			return null;
		}
	}
	
	// Dedup key: title prefix plus the middle part of the content's word characters
	private String hash(String title, String content){
		// Removes every character that \W matches, such as spaces and punctuation, before the
		// slice is taken.
		String core = content.replaceAll("(?u)\\W", "");
		if(title.length() > 64) title = title.substring(0, 64);
		String key;
		// Example: a 40-character core is used whole; a 1000-character core gives its characters
		// 500 to 699, the 20% that starts at the middle.
		if(core.length() < 64){
			key = title + core;
		}else{
			key = title + core.substring(core.length() * 5 / 10, core.length() * 7 / 10);
		}
		// Caps the key at 128 characters: a 64-character title plus a core under 64 stays below
		// the cap, but with a 200-character slice only its first 64 characters remain.
		if(key.length() > 128) key = key.substring(0, 128);
		return key;
	}
	
	/**
	 * Returns the first row of document with this key and host as a JSV, or null when none matches
	 * or the query fails, which run treats as no duplicate. The host is also kept under the
	 * website key.
	 */
	public JSV find (String website, String hash){
		JSV jsv = null;
		PreparedStatement statement = null;
		
		try {
			statement = connection.prepareStatement("SELECT * FROM document WHERE hash = ? AND website = ?");
			statement.setString(1, hash);
			statement.setString(2, website);
			ResultSet resultSet = statement.executeQuery();
			if(resultSet.next()){
				jsv = new JSV();
				jsv.setUrl(resultSet.getString("url"));
				jsv.setTitle(resultSet.getString("title"));
				jsv.setContent(resultSet.getString("content"));
				Calendar ctime = Calendar.getInstance();
				ctime.setTimeInMillis(resultSet.getTimestamp("ctime").getTime());
				jsv.setCtime(ctime);
				Calendar ptime = Calendar.getInstance();
				ptime.setTimeInMillis(resultSet.getTimestamp("ptime").getTime());
				jsv.setPtime(ptime);
				jsv.setMedia(resultSet.getString("media"));
				jsv.setHtmlEncode(resultSet.getBoolean("htmlencode"));
				jsv.setValid(resultSet.getBoolean("valid"));
				jsv.setRegion(resultSet.getString("region"));
				jsv.setLang(resultSet.getString("lang"));
				jsv.setCrawler(resultSet.getString("crawler"));
				jsv.setKeyValue("website", resultSet.getString("website"));
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error(ExceptionUtils.getStackTrace(e));
		}finally{
			try{
				// Close errors are ignored so that the result, including a null after a failed
				// query, is still returned.
				if(statement != null && !statement.isClosed()) statement.close();
			}catch(SQLException e){}
		}
		
		return jsv;
	}
	
	/**
	 * Inserts one record with the same columns and derived values as the list form, and returns
	 * true once the statement runs without SQLException. Under INSERT IGNORE, MySQL skips a row
	 * that clashes with a unique key instead of failing, so true does not prove that a row was
	 * added.
	 */
	public boolean add(JSV jsv){
		boolean success = false;
		PreparedStatement statement = null;
		
		try {
			statement = connection.prepareStatement("INSERT IGNORE INTO document(url, title, content, ptime, ctime, website, media, hash, htmlencode, valid, lang, region, crawler, pdate, cdate) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			statement.setString(1, jsv.getUrl());
			statement.setString(2, jsv.getTitle());
			statement.setString(3, jsv.getContent());
			// ptime and ctime each fill a timestamp column and, through java.sql.Date, a date
			// column (pdate, cdate).
			statement.setTimestamp(4, new Timestamp(jsv.getPtime().getTimeInMillis()));
			statement.setTimestamp(5, new Timestamp(jsv.getCtime().getTimeInMillis()));
			statement.setString(6, getHost(jsv.getUrl()));
			statement.setString(7, jsv.getMedia());
			statement.setString(8, hash(jsv.getTitle(), jsv.getContent()));
			// Booleans are stored as 1 or 0.
			statement.setShort(9, (short) (jsv.getHtmlEncode() ? 1 : 0));
			statement.setShort(10, (short) (jsv.getValid() ? 1 : 0));
			statement.setString(11, jsv.getLang());
			statement.setString(12, jsv.getRegion());
			statement.setString(13, jsv.getCrawler());
			statement.setDate(14, new Date(jsv.getPtime().getTimeInMillis()));
			statement.setDate(15, new Date(jsv.getCtime().getTimeInMillis()));
			// execute gives false for an INSERT, which has no result set, so success is set after it.
			statement.execute();
			success = true;
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error(ExceptionUtils.getStackTrace(e));
		}finally{
			try{
				if(statement != null && !statement.isClosed()) statement.close();
			}catch(SQLException e){}
		}
		
		return success;
	}
	
	/**
	 * Inserts a whole block as one batch inside one transaction: autocommit is switched off for
	 * the session, all rows are queued with addBatch, and a single COMMIT ends it. An empty list
	 * still runs an empty batch and a commit. Errors are logged and not rethrown, so run goes on
	 * to the next block.
	 */
	public void add(ArrayList<JSV> jsvs){
		PreparedStatement statement = null;
		try {
			try (PreparedStatement autocommit = connection.prepareStatement("SET autocommit=0;")) {
				autocommit.execute();
			}
			statement = connection.prepareStatement("INSERT IGNORE INTO document(url, title, content, ptime, ctime, website, media, hash, htmlencode, valid, lang, region, crawler, pdate, cdate) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			for(JSV jsv : jsvs){
				statement.setString(1, jsv.getUrl());
				statement.setString(2, jsv.getTitle());
				statement.setString(3, jsv.getContent());
				statement.setTimestamp(4, new Timestamp(jsv.getPtime().getTimeInMillis()));
				statement.setTimestamp(5, new Timestamp(jsv.getCtime().getTimeInMillis()));
				statement.setString(6, getHost(jsv.getUrl()));
				statement.setString(7, jsv.getMedia());
				statement.setString(8, hash(jsv.getTitle(), jsv.getContent()));
				statement.setShort(9, (short) (jsv.getHtmlEncode() ? 1 : 0));
				statement.setShort(10, (short) (jsv.getValid() ? 1 : 0));
				statement.setString(11, jsv.getLang());
				statement.setString(12, jsv.getRegion());
				statement.setString(13, jsv.getCrawler());
				statement.setDate(14, new Date(jsv.getPtime().getTimeInMillis()));
				statement.setDate(15, new Date(jsv.getCtime().getTimeInMillis()));
				statement.addBatch();
			}
			statement.executeBatch();
			try (PreparedStatement commit = connection.prepareStatement("COMMIT;")) {
				commit.execute();
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error(ExceptionUtils.getStackTrace(e));
		}finally{
			try{
				if(statement != null && !statement.isClosed()) statement.close();
			}catch(SQLException e){}
		}
	}
	
	/**
	 * Closes the connection only if it is open, so a second call does nothing.
	 */
	public void close(){
		try {
			if(connection != null && !connection.isClosed()) connection.close();
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error(ExceptionUtils.getStackTrace(e));
		}
	}
	
	/**
	 * -t re only copies records; -t red also removes duplicates through the database, and -u, -p
	 * and -c only matter for red.
	 */
	public static void main(String[] args) {
		Options options = new Options();
		options.addOption("h", "help", false, "print messages");
		options.addOption("i", "input", true, "input file('-' for input stream)");
		options.addOption("o", "output", true, "output file('-' for output stream)");
		options.addOption("t", "type", true, "type of filter: re(error), red(error, duplicate)");
		options.addOption("u", "username", true, "if t=red, require MySQL username(default 'root')");
		options.addOption("p", "password", true, "if t=red, require MySQL password(default empty)");
		options.addOption("c", "connection", true, "if t=red, require MySQL connection URL(default 'jdbc:mysql://localhost/data')");
		
		Parser parser = new BasicParser();
		try {
			CommandLine cmd = parser.parse(options, args);
			// Help is printed for -h or when no option is given at all.
			if(cmd.hasOption('h') || cmd.getOptions().length == 0){
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp("java -jar " + new File(Filter.class.getProtectionDomain().getCodeSource().getLocation().getFile()).getName(), 
						"Filter tsv error", 
						options, 
						"Copyright 2014 Sample Labs" );
			}else{
				long t = System.currentTimeMillis();
				// The type defaults to re; a value other than re or red does nothing but print the
				// time.
				String type = cmd.getOptionValue('t', "re");
				String filei = cmd.getOptionValue('i');
				String fileo = cmd.getOptionValue('o');
				// With "-o -" the records go to standard output, so the progress goes to standard error.
				PrintStream log = "-".equals(fileo) ? System.err : System.out;
				if(type.equals("re")){
					if(filei != null && fileo != null){
						// Records are only read with JSVFileReader and written with JSVFileWriter
						// here, 500 at a time. The counter printed per block starts at 0 and is
						// also printed for the final empty block.
						JSVFileReader reader = new JSVFileReader(new File(filei));
						JSVFileWriter writer = new JSVFileWriter(new File(fileo));
						reader.open();
						writer.open();
						
						JSV[] jsvs = null;
						int line = 0;
						do{
							jsvs = reader.read(500);
							writer.write(jsvs);
							writer.flush();
							log.println(line++);
						}while(jsvs != null && jsvs.length > 0);
						
						writer.close();
						reader.close();
					}
				}else if(type.equals("red") && filei != null && fileo != null){
					// Like "re", red needs both -i and -o.
					try {
						// Loads the MySQL JDBC driver class so that DriverManager can find a
						// driver for the connection URL.
						Class.forName("com.mysql.jdbc.Driver");
						String conn = cmd.getOptionValue('c', "jdbc:mysql://localhost/data");
						String username = cmd.getOptionValue('u', "root");
						String password = cmd.getOptionValue('p', "");
						// Defaults: database data on localhost, user root, empty password.
						Filter filter = new Filter(conn, username, password, new File(filei), new File(fileo));
						filter.run();
						filter.close();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Printed in every mode, measured from just after option parsing.
				log.println("ms time: " + (System.currentTimeMillis() - t));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
