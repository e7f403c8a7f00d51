/*
 * Holds the message texts that JSVParser reports for a line with the wrong number of tab-separated
 * fields or a missing or empty JSON field.
 */
package vn.com.ralmelin.ioutil.validator;

public class Error {
	public static final String INVALID_TSV_COLUMS = "Invalid number of TSV colums";
	public static final String INVALID_JSON_TITLE = "Invalid title of JSON object";
	public static final String INVALID_JSON_CONTENT = "Invalid content of JSON object";
	public static final String INVALID_JSON_LANG = "Invalid language of JSON object";
	public static final String INVALID_JSON_CRAWLER = "Invalid crawler of JSON object";
}
