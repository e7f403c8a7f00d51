/*
 * Holds one crawled record: a URL and two timestamps kept in fields, plus a JSON object that
 * carries everything else. Setting the crawl or publication time also stores its epoch
 * milliseconds in the JSON, under "crawl" or "pub". setData replaces the whole object, so those
 * keys remain only if the new object has them. The typed getters read JSON keys and fall back to
 * defaults: an empty string, or true for the two flags.
 */
package vn.com.ralmelin.ioutil;

import java.util.Calendar;

import net.minidev.json.JSONObject;

public class JSV {

	private String url;

	private Calendar ctime;

	private Calendar ptime;

	private JSONObject data;

	public JSV() {
		data = new JSONObject();
	}

	public void setCtime(Calendar ctime) {
		this.ctime = ctime;
		// A null calendar throws NullPointerException here, after the field has already been
		// assigned.
		setKeyValue("crawl", ctime.getTimeInMillis());
	}

	public void setPtime(Calendar ptime) {
		this.ptime = ptime;
		setKeyValue("pub", ptime.getTimeInMillis());
	}

	@SuppressWarnings("unchecked")
	public void setKeyValue(String key, Object value) {
		data.put(key, value);
	}

	/**
	 * defaultValue is returned both when the key is absent and when it maps to null.
	 */
	public Object getKeyValue(String key, Object defaultValue) {
		Object value = data.get(key);
		if (value != null)
			return value;
		else
			return defaultValue;
	}

	public String getTitle() {
		// The cast throws ClassCastException if the stored value under the key is not a String,
		// for example a number from parsed JSON.
		return (String) getKeyValue("title", "");
	}

	public String getContent() {
		return (String) getKeyValue("content", "");
	}

	public String getMedia() {
		return (String) getKeyValue("media", "");
	}

	public String getRegion() {
		return (String) getKeyValue("region", "");
	}

	public String getLang() {
		return (String) getKeyValue("lang", "");
	}

	public String getCrawler() {
		return (String) getKeyValue("crawler", "");
	}

	public boolean getHtmlEncode() {
		// Unboxing the cast value throws ClassCastException if the key holds something other than
		// a Boolean.
		return (Boolean) getKeyValue("htmlenc", true);
	}

	public boolean getValid() {
		return (Boolean) getKeyValue("valid", true);
	}

	public void setTitle(String title) {
		setKeyValue("title", title);
	}

	public void setContent(String content) {
		setKeyValue("content", content);
	}

	public void setMedia(String media) {
		setKeyValue("media", media);
	}

	public void setRegion(String region) {
		setKeyValue("region", region);
	}

	public void setLang(String lang) {
		setKeyValue("lang", lang);
	}

	public void setCrawler(String crawler) {
		setKeyValue("crawler", crawler);
	}

	public void setHtmlEncode(boolean htmlencode) {
		setKeyValue("htmlenc", htmlencode);
	}

	public void setValid(boolean valid) {
		setKeyValue("valid", valid);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Calendar getCtime() {
		return ctime;
	}

	public Calendar getPtime() {
		return ptime;
	}

	public JSONObject getData() {
		return data;
	}

	/**
	 * The ctime and ptime fields are not re-read from the new object, so they can disagree with
	 * its "crawl" and "pub" keys.
	 */
	public void setData(JSONObject data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "JSV(url=" + getUrl() + ", ctime=" + getCtime() + ", ptime=" + getPtime() + ", data="
				+ getData() + ")";
	}
}
