/*
 * Accepts or rejects files by matching their lowercased names against wildcard patterns. In these
 * patterns '*' ends the comparison with a match and '?' matches any one character. Names and
 * patterns are split at the last dot into a name and an extension. The constructor splits the
 * filter once, and accept uses those parts, or a comma list through wildcardCompareFull. The
 * static helpers can also be called on their own.
 */
package br.com.lorrivik.enviolite.exec;

import java.io.File;
import java.io.FileFilter;

import org.apache.commons.lang.StringUtils;

public class WildcardFileFilter implements FileFilter {
	/**
	 * The filter as given; it is used only when it contains a comma.
	 */
	private String commaFilter;
	private String mExtensionPattern;
	/**
	 * Also returned for empty, unreadable or hidden files.
	 */
	private boolean mAllowdirectories = false;
	private String mNamePattern;
	
	/**
	 * Prints false: "testando" becomes "testando.ext", the name matches "*", but "ext" does not
	 * match "pdf".
	 */
	public static void main(String[] args) {
		System.out.println(WildcardFileFilter.wildcardCompareFull("testando", "*.pdf"));
	}
	
	@Override
	public boolean accept(File pathname) {
		String name;
		String extension;
		
		if (pathname.isDirectory()==true)
			return this.mAllowdirectories;
		
		// With allow set to true, these files are accepted without any name check.
		if(pathname.length()==0l || pathname.canRead()==false || pathname.isHidden()==true)
			return this.mAllowdirectories;
		
		
		// Splits at the last dot: "Report.Final.PDF" gives the name "report.final" and the
		// extension "pdf".
		String filename = pathname.getName().toLowerCase();
		int lastdot = filename.lastIndexOf('.');
		if (lastdot>-1) {
			name = filename.substring(0, lastdot);
			extension = filename.substring(lastdot+1);
		} else {
			name = filename;
			extension = "";
		}

		// Each comma entry is matched against the whole name, as wildcardCompareFull does.
		if (commaFilter != null && commaFilter.indexOf(",") != -1){
			String[] split = commaFilter.split(",");
			for (String p : split) {
				if (wildcardCompareFull(filename, p)){
					return true;
				}
			}
			return false;
		} else {
			// A null extension pattern means the filter had no dot, so only the name is checked.
			// For example, "data*" accepts "data1.csv".
			if (this.mExtensionPattern == null) {
				//on recherche sans extension. on ne verifie que le nom
				return wildcardCompare(name, mNamePattern);
			} else {
				return (wildcardCompare(name, mNamePattern)
					&& wildcardCompare(extension, mExtensionPattern));
			}
		}
	}
	
	public static boolean wildcardCompareComma(String namefilter, String filter){
		// StringUtils.split breaks on whitespace, not commas. Commas inside each piece are handled
		// by wildcardCompareFull.
		String[] split = StringUtils.split(filter);
		for (String spl : split){
			if (wildcardCompareFull(namefilter, spl)){
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean wildcardCompareFull(String namefilter, String filter){
		
		// A case-insensitive exact match succeeds before any wildcard logic runs.
		if (StringUtils.equalsIgnoreCase(filter, namefilter)){
			return true;
		}
		
		if (filter.indexOf(",") != -1){
			String[] split = filter.split(",");
			for (String p : split) {
				if (wildcardCompareFull(namefilter, p)){
					return true;
				}
			}
			return false;
		}
		
		if ("*.*".equals(filter)){
			return true;
		}
		
		if ("*".equals(filter)){
			return true;
		}
		
		// Without this suffix a name with no dot would skip the extension check; with it,
		// "testando" is tested as extension "ext".
		if (namefilter != null && namefilter.indexOf(".") == -1){
			namefilter = namefilter + ".ext";
		}
		
		String mNamePattern;
		String mExtensionPattern;
		int lastdot = filter.lastIndexOf('.');
		if (lastdot>-1) {
			mNamePattern = filter.substring(0, lastdot).toLowerCase();
			mExtensionPattern = filter.substring(lastdot+1).toLowerCase();
		} else {
			mNamePattern = filter.toLowerCase();
			mExtensionPattern = null;
		}
		
		String name;
		String extension;
		lastdot = namefilter.lastIndexOf('.');
		if (lastdot>-1){
			name = namefilter.substring(0, lastdot).toLowerCase();
			extension = namefilter.substring(lastdot+1).toLowerCase();
		} else {
			name = namefilter.toLowerCase();
			extension = null;
		}
		
	
 		// A filter with no dot checks only the name, so "report" matches "report.txt".
 		return (wildcardCompare(name, mNamePattern)
				&& (extension == null || mExtensionPattern == null || wildcardCompare(extension, mExtensionPattern)));
	}
	
	
	public static boolean wildcardCompare(String test, String pattern){
		// A "*.*" anywhere in the pattern matches everything.
		if (pattern != null && pattern.indexOf("*.*") != -1){
			return true;
		}
		
		if (pattern.indexOf(",") != -1){
			String[] split = pattern.split(",");
			for (String p : split) {
				if (wildcardCompare(test, p)){
					return true;
				}
			}
		}
		
		// When no comma part matches, the comparison below runs on the whole pattern, commas
		// included.
		int i=0;
		for(;i<test.length() && i<pattern.length();i++) {
			// Anything after the first '*' is ignored: "a*z" matches "abc".
			if (pattern.charAt(i)=='*') return true;
			if (pattern.charAt(i)=='?' || test.charAt(i)==pattern.charAt(i)) continue;
			return false; // echec
		}
		// A test string longer than a pattern without '*' fails. Trailing '?' or '*' may match
		// nothing, so "ab" matches "ab??".
		if (i<test.length()) return false; // echec : on n'a pas tout compare
		for(;i<pattern.length();i++) // tous les ? restants sont OK
			if (pattern.charAt(i)=='?' || pattern.charAt(i)=='*') continue;
			else return false; // restent des caracteres, echec
		return true;
	}
	
	/**
	 * The filter must not be null. "*.tar.gz" splits into the name pattern "*.tar" and the
	 * extension pattern "gz".
	 */
	public WildcardFileFilter(String filter, boolean allow) {
		this.mAllowdirectories = allow;
		this.commaFilter = filter;
		int lastdot = filter.lastIndexOf('.');
		if (lastdot>-1) {
			this.mNamePattern = filter.substring(0, lastdot).toLowerCase();
			this.mExtensionPattern = filter.substring(lastdot+1).toLowerCase();
		} else {
			this.mNamePattern = filter.toLowerCase();
			this.mExtensionPattern = null;
		}
	}
	
	/**
	 * Directories, and files that fail the readability checks, are rejected.
	 */
	public WildcardFileFilter(String filter) {
		this(filter, false);
	}
}
