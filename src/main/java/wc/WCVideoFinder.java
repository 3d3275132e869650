/*
 * Downloads a web page with HtmlUnit and scans its source text for YouTube playback URLs,
 * collecting each one with its width, height, MIME type, codec and a suggested file name.
 * findYouTubeVideoURLs drives the work: getHtmlSource fetches the text, parseYouTubeHtmlSource
 * decodes escapes and walks the text format block by format block, and placeBestVideoFirst sorts
 * the result. Searching happens on an upper-cased copy while values are cut from the decoded copy
 * at the same positions, so both copies must keep equal length. The caller's list is cleared and
 * refilled, and the title found for the first block is reused for later ones with only its
 * extension changed.
 */
package wc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.htmlunit.WebClient;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlPage;

public class WCVideoFinder {
	
	/**
	 * Inner, non-static class, so instances need an enclosing WCVideoFinder. Fields start as empty
	 * strings and zero, so later code can call string methods on them without null checks; a size
	 * of 0 means none was found.
	 */
	public class WCVideoInfo {
		String csURL = "";
		String csMimeType = "";
		String csCodec = "";
		int nWidth = 0;
		int nHeight = 0;
		String csSuggestedFileName = "";
	}
	
	// text snippets to look for in the page source
	
	public static final String YOUTUBE_VIDEO_URL_MARK = "googlevideo.com/videoplayback";
	public static final String YOUTUBE_VIDEO_URL_START = "https://";
	/**
	 * The plain constants hold the escaped form, a backslash before each quote, as text sits
	 * inside a JSON string in script; the _NEW keys match the unescaped form, which is what the
	 * parser below searches for.
	 */
	public static final String YOUTUBE_VIDEO_URL_END = "\\\"";
	public static final String YOUTUBE_VIDEO_URL_END_NEW = "\",";
	public static final String YOUTUBE_VIDEO_MIMETYPE = "\\\"mimeType\\\"";
	public static final String YOUTUBE_VIDEO_WIDTH = "\\\"width\\\"";
	public static final String YOUTUBE_VIDEO_HEIGHT = "\\\"height\\\"";
	public static final String YOUTUBE_VIDEO_DATA_START = ":";
	public static final String YOUTUBE_VIDEO_DATA_SEPARATOR = ",";
	public static final String YOUTUBE_VIDEO_DATA_PREFIX = "\\\"";
	public static final String YOUTUBE_VIDEO_DATA_SUFFIX = "\\\"";
	public static final String YOUTUBE_VIDEO_DATA_END = "},";
	public static final String YOUTUBE_VIDEO_LIST_END = "}]";
	public static final String YOUTUBE_VIDEO_WIDTH_NEW = "\"width\"";
	public static final String YOUTUBE_VIDEO_HEIGHT_NEW = "\"height\"";
	public static final String YOUTUBE_VIDEO_MIMETYPE_NEW = "\"mimeType\"";
	
	public static final String YOUTUBE_TITLE_START = "<title>";
	public static final String YOUTUBE_TITLE_END = "</title>";
	public static final String YOUTUBE_VIDEO_TITLE_START_1 = "\"videoDetails\"";
	public static final String YOUTUBE_VIDEO_TITLE_START_2 = "\"title\"";
	public static final String YOUTUBE_VIDEO_TITLE_SEPARATOR = "\"";
	public static final String YOUTUBE_VIDEO_TITLE_END_1 = "}";
	
	public static final String VIDEO_URL_START = "<video ";
	public static final String VIDEO_URL_END = "</video>";
	public static final String VIDEO_URL_SOURCE_START = "<source ";
	public static final String VIDEO_URL_SOURCE_END = ">";
	public static final String VIDEO_URL_SRC_START = "src=\"";
	public static final String VIDEO_URL_SRC_END = "\"";
	public static final String VIDEO_URL_TYPE_START = "type=\"";
	public static final String VIDEO_URL_TYPE_END = "\"";
	
	public static final String SPECIAL_VIDEO_URL_START = ".setVideoUrlHigh(";
	public static final String SPECIAL_VIDEO_URL_END = ")";
	public static final String SPECIAL_VIDEO_TITLE_START = ".setVideoTitle(";
	public static final String SPECIAL_VIDEO_TITLE_END = ")";
	
	/**
	 * Used when neither the videoDetails title nor the page <title> yields any text.
	 */
	public static final String DEFAULT_VIDEO_FILE_NAME = "wc_video.mp4";


	// this method looks for video URLs in given page
	public boolean findYouTubeVideoURLs(String csContentURL, ArrayList<WCVideoInfo> videos) {
		
		// first downloads HTML
		String csPageHTML = getHtmlSource(csContentURL);
		// Null means the download failed; the caller's list is left untouched in that case.
		if (csPageHTML == null) return false;
		
		// now analyses HTML and finds video URLs

		parseYouTubeHtmlSource(csPageHTML, videos);
		// The list was cleared by the parser, so empty here means no block had a URL with positive
		// width and height.
		if (videos.isEmpty()) return false; // nothing found :(
		
		return true;
	}
	
	// this method downloads HTML page
	private String getHtmlSource(String csContentURL) {
		String csPageHTML = null;
		
		try (WebClient webClient = new WebClient()) {
			webClient.getOptions().setCssEnabled(true);
			webClient.getOptions().setJavaScriptEnabled(true);
			// Error status codes and script errors do not throw, so the source of an error page is
			// still returned and parsed.
			webClient.getOptions().setThrowExceptionOnFailingStatusCode(false);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			// If the response is not HTML, getPage returns another page type, the assignment
			// fails, and the catch leaves the result null.
			final HtmlPage htmlPage = webClient.getPage(csContentURL);

			if (htmlPage != null) {
				WebResponse response = htmlPage.getWebResponse();
				// This is the response body as the server sent it, not the document after scripts
				// ran.
				csPageHTML = response.getContentAsString();
			}
			
		} catch (Exception ex) {
		}	
		return csPageHTML;
	}
	
	// this method analyses given HTML and find video URLs in it
	private void parseYouTubeHtmlSource(String html, ArrayList<WCVideoInfo> videos) {
		// clear array list
		// it will be filled with discovered videos during HTML parsing
		videos.clear();
		
		// replace back slashes
		String csCleanHtml = html.replace("\\/", "/");
		// Two backslashes before U0026 must be replaced before the single-backslash forms below;
		// in the other order `\\U0026` would leave a stray `\&`.
		csCleanHtml = csCleanHtml.replace("\\\\U0026", "&");	
		csCleanHtml = csCleanHtml.replace("%3D", "=");	
		csCleanHtml = csCleanHtml.replace("%3A", ":");	
		csCleanHtml = csCleanHtml.replace("%2C", ",");	
		csCleanHtml = csCleanHtml.replace("%2F", "/");	
		// another way by unicode chars 
		csCleanHtml = csCleanHtml.replace("\\U0026", "&");
		csCleanHtml = csCleanHtml.replace("\\u0026", "&");

		// Searches run on this upper-cased copy so that keys match in any letter case. Positions
		// found here are then used to cut text out of csCleanHtml, so each character is
		// upper-cased on its own and keeps its position ("\u00df" would become "SS" otherwise).
		char[] upperChars = csCleanHtml.toCharArray();
		for (int i = 0; i < upperChars.length; i++) upperChars[i] = Character.toUpperCase(upperChars[i]);
		String csUpperHtml = new String(upperChars);
		// Search cursor in csUpperHtml; it only moves forward, so the loop ends once no mark
		// remains after it.
		int nVideoURLIndex = 0;
		// Shared across iterations: the first block computes the title, later blocks reuse it.
		String csVideoTitle = "";
		while (true) {
			int nURLStartIndex = csUpperHtml.indexOf(YOUTUBE_VIDEO_URL_MARK.toUpperCase(), nVideoURLIndex);
			if (nURLStartIndex == -1) break;
			nVideoURLIndex = nURLStartIndex;
			// Walks back from the mark to the nearest YOUTUBE_VIDEO_URL_START. That position is
			// taken as the start of the URL.
			nURLStartIndex = csUpperHtml.lastIndexOf(YOUTUBE_VIDEO_URL_START.toUpperCase(), nURLStartIndex);
			
			if (nURLStartIndex == -1) break;
			if (csUpperHtml.indexOf(YOUTUBE_VIDEO_URL_START.toUpperCase()) == -1) break;

			// YOUTUBE_VIDEO_URL_START begins with 'h', so this loop stops at j = 0 and adds
			// nothing to the start index.
			for (int j = 0; j < YOUTUBE_VIDEO_URL_START.length(); j++) {
				if (YOUTUBE_VIDEO_URL_START.charAt(j) == 'h') break;
				nURLStartIndex += 1;
			}	
			
			// "}," closes this format's data block, "}]" the last block of a list. Width, height
			// and mimeType are looked up only between the end of the URL and this index.
			int nEndVideoDataIndex = csUpperHtml.indexOf(YOUTUBE_VIDEO_DATA_END.toUpperCase(), nURLStartIndex);
			// "}]" has no letters, so it needs no upper-casing to match csUpperHtml.
			int nEndListIndex = csUpperHtml.indexOf(YOUTUBE_VIDEO_LIST_END, nURLStartIndex);
			// Keeps whichever block end comes first; for example "}," at 900 and "}]" at 500 give
			// 500.
			if ((nEndListIndex != -1) && ((nEndVideoDataIndex == -1) || (nEndListIndex < nEndVideoDataIndex))) nEndVideoDataIndex = nEndListIndex;
			
			// lets search for "\",
			int nURLEndIndex = csUpperHtml.indexOf(YOUTUBE_VIDEO_URL_END_NEW.toUpperCase(), nVideoURLIndex);
			
			if (nURLEndIndex == -1) break;
			// If no block end follows, nEndVideoDataIndex is -1 and this test is always true. The
			// whole scan then stops instead of skipping this entry.
			if (nURLEndIndex > nEndVideoDataIndex) break;
			
			// Cut from the decoded copy; indices found in csUpperHtml apply because both strings
			// have equal length.
			String csVideoURL = csCleanHtml.substring(nURLStartIndex, nURLEndIndex);
			csVideoURL = cleanYouTubeVideoUrl(csVideoURL);
			// Duplicate URLs, compared without regard to case, are skipped, but the cursor still
			// moves past their block.
			if (!videosListContainsUrl(csVideoURL, videos)) {
				WCVideoInfo video = new WCVideoInfo();
				video.csURL = csVideoURL;
				// Width and height are read only between the end of the URL and the block end; a
				// missing or non-numeric value gives 0.
				int nWidth = stringToInt(findYouTubeVideoData(csUpperHtml, YOUTUBE_VIDEO_WIDTH_NEW.toUpperCase(), nURLEndIndex, nEndVideoDataIndex, csCleanHtml));
				if (nWidth != 0) video.nWidth = nWidth;
				int nHeight = stringToInt(findYouTubeVideoData(csUpperHtml, YOUTUBE_VIDEO_HEIGHT_NEW.toUpperCase(), nURLEndIndex, nEndVideoDataIndex, csCleanHtml));
				if (nHeight != 0) video.nHeight = nHeight;
				
				String csMimeType = findYouTubeVideoData(csUpperHtml, YOUTUBE_VIDEO_MIMETYPE_NEW.toUpperCase(), nURLEndIndex, nEndVideoDataIndex, csCleanHtml);
				parseMimeTypeAndCodec(csMimeType, video);
				
				// The title is built even for a block that is then dropped for lacking a size, and
				// that title is still reused by later blocks.
				if (csVideoTitle.isEmpty()) csVideoTitle = findYouTubeVideoSuggestedFileName(csUpperHtml, csCleanHtml, video.csMimeType);
				else {
					csVideoTitle = verifyVideoFileExtension(csVideoTitle, video.csMimeType);
				}
				video.csSuggestedFileName = csVideoTitle;
					
				// Only entries with both a positive width and a positive height are kept.
				if ((video.nWidth > 0) && (video.nHeight > 0)) videos.add(video);
			}
					
			// Resumes after the "}," or "}]" of the current block, so the same block is not scanned
			// twice. With no block end, it moves forward one character.
			if (nEndVideoDataIndex != -1) nVideoURLIndex = nEndVideoDataIndex + YOUTUBE_VIDEO_DATA_END.length();
			else nVideoURLIndex += 1;
		}
		// Sorting happens once, after every block has been scanned.
		placeBestVideoFirst(videos);
	}
	
	/**
	 * Applies the same replacements as the start of parseYouTubeHtmlSource, in the same order, to
	 * a single string.
	 */
	private String removeYouTubeEncoding(String csVideoURL) {
		String csResult;

		csResult = csVideoURL.replace("\\/", "/");
		csResult = csResult.replace("\\\\U0026", "&");	
		csResult = csResult.replace("%3D", "=");	
		csResult = csResult.replace("%3A", ":");	
		csResult = csResult.replace("%2C", ",");	
		csResult = csResult.replace("%2F", "/");
		// another way by unicode chars 
		csResult = csResult.replace("\\U0026", "&");
		csResult = csResult.replace("\\u0026", "&");
		return csResult;
	}
	
	/**
	 * Extends the decoding used on the whole page with %3F, lower-case hex forms and %26, so a URL
	 * still percent-encoded after page decoding ends with literal '?', '=', ':', ',', '/' and '&'.
	 */
	private String cleanYouTubeVideoUrl(String csVideoURL) {
		String csResult;

		csResult = csVideoURL.replace("\\/", "/");
		csResult = csResult.replace("\\\\U0026", "&");	
		csResult = csResult.replace("%3D", "=");	
		csResult = csResult.replace("%3A", ":");	
		csResult = csResult.replace("%2C", ",");	
		csResult = csResult.replace("%2F", "/");
		csResult = csResult.replace("%3F", "?");			
		
		// another way by unicode chars 
		csResult = csResult.replace("\\\\u0026", "&");
		csResult = csResult.replace("%3d", "=");	
		csResult = csResult.replace("%3a", ":");	
		csResult = csResult.replace("%2c", ",");	
		csResult = csResult.replace("%2f", "/");
		csResult = csResult.replace("%3f", "?");			
		csResult = csResult.replace("%26", "&");			
		csResult = csResult.replace("\\U0026", "&");
		csResult = csResult.replace("\\u0026", "&");
				
		return csResult;
	}
	
	private boolean videosListContainsUrl(String csVideoURL, ArrayList<WCVideoInfo> videos) {
		boolean bFound = false;
		for (WCVideoInfo video : videos) {
			// Case-insensitive, matching the dedupe rule in the parser.
			if (video.csURL.equalsIgnoreCase(csVideoURL)) {
				bFound = true;
				break;
			}
		}
		return bFound;
	}
	
	private int stringToInt(String csStr) {
		int nInt;
		try {
			// Empty, null, non-numeric or overflowing input all end in 0; for example "1920" gives
			// 1920 and "" gives 0.
			nInt = Integer.parseInt(csStr);
		} catch (Exception ex) {
			nInt = 0; 
		}			
		return nInt;
	}
	
	
	// finds the value stored under given key in YouTube HTML source
	// used to find information about specific video that has been found
	private String findYouTubeVideoData(String csUpperHtml, String csUpperKey, int nSearchFromIndex, int nSearchToIndex, String csOriginalHtml) {
		
		String csVideoData = "";
		
		int nVideoDataIdx = csUpperHtml.indexOf(csUpperKey, nSearchFromIndex);
		if ((nVideoDataIdx == -1) || (nSearchToIndex != -1 && nVideoDataIdx > nSearchToIndex)) return "";
		
		int nVideoDataStartIdx = csUpperHtml.indexOf(YOUTUBE_VIDEO_DATA_START.toUpperCase(), nVideoDataIdx);
		if ((nVideoDataStartIdx == -1) || (nSearchToIndex != -1 && nVideoDataStartIdx > nSearchToIndex)) return "";
		
		String csUpperDataSeparator = "";
		nVideoDataStartIdx += YOUTUBE_VIDEO_DATA_START.length();
		
		// A value opening with backslash-quote is escaped text, so it ends at
		// backslash-quote-comma; any other value ends at the first comma.
		if (youTubeVideoDataHasPrefix(csOriginalHtml.substring(nVideoDataStartIdx), YOUTUBE_VIDEO_DATA_PREFIX)) { 
			csUpperDataSeparator = YOUTUBE_VIDEO_DATA_PREFIX.toUpperCase() + YOUTUBE_VIDEO_DATA_SEPARATOR.toUpperCase();
		} else {
			csUpperDataSeparator = YOUTUBE_VIDEO_DATA_SEPARATOR.toUpperCase();
		}
		int nVideoDataEndIdx = csUpperHtml.indexOf(csUpperDataSeparator, nVideoDataStartIdx);
		
		// With no terminator, the value runs to the block end, or to one character before the end
		// of the text.
		if (nVideoDataEndIdx == -1) {
			if (nSearchToIndex != -1) nVideoDataEndIdx = nSearchToIndex;
			else								nVideoDataEndIdx = csUpperHtml.length() - 1;
		}
		
		String csVideoValue = csOriginalHtml.substring(nVideoDataStartIdx, nVideoDataEndIdx);
		csVideoValue = cleanYouTubeVideoData(csVideoValue);
		return csVideoValue;
	}
	
	private boolean youTubeVideoDataHasPrefix(String csVideoValue, String csVideoPrefixMarker) {
		// A value shorter than the marker cannot have it.
		if (csVideoValue.length() < csVideoPrefixMarker.length()) return false;

		for (int i = 0; i < csVideoPrefixMarker.length(); i++) {
			if (csVideoValue.charAt(i) != csVideoPrefixMarker.charAt(i)) return false;
		}
		return true;
	}
	
	private boolean youTubeVideoDataHasSuffix(String csVideoValue, String csVideoSuffixMarker) {
		if (csVideoValue.length() < csVideoSuffixMarker.length()) return false;

		for (int i = csVideoValue.length() - csVideoSuffixMarker.length(), j = 0; j < csVideoSuffixMarker.length(); i++, j++) {
			if (csVideoValue.charAt(i) != csVideoSuffixMarker.charAt(j)) return false;
		}
		return true;
	}
	
	/**
	 * Strips one backslash-quote from each end, if present, then turns \/, \" and \\ back into
	 * single characters.
	 */
	private String cleanYouTubeVideoData(String csVideoData) {
		String csCleanVideoData = csVideoData;
		
		if (youTubeVideoDataHasPrefix(csCleanVideoData, YOUTUBE_VIDEO_DATA_PREFIX)) {
			int nPrefixLength = YOUTUBE_VIDEO_DATA_PREFIX.length();
			csCleanVideoData = csCleanVideoData.substring(nPrefixLength);
		}
		
		if (youTubeVideoDataHasSuffix(csCleanVideoData, YOUTUBE_VIDEO_DATA_SUFFIX)) {
			int nSuffixLength = YOUTUBE_VIDEO_DATA_SUFFIX.length();
			csCleanVideoData = csCleanVideoData.substring(0, csCleanVideoData.length() - nSuffixLength);
		}
		
		String csResult;
		csResult = csCleanVideoData.replace("\\/", "/");
		csResult = csResult.replace("\\\"", "\"");
		csResult = csResult.replace("\\\\", "\\");

		return csResult;
	}
	
	/**
	 * Example: `"video/mp4; codecs="avc1.4d401f""` has "; CODEC" at index 10, so the MIME type is
	 * the first 10 characters without quotes, "video/mp4", and the codec is everything after the
	 * first '=' without quotes, "avc1.4d401f".
	 */
	private void parseMimeTypeAndCodec(String csMimeType, WCVideoInfo video) {
		String csUpperCaseMimeType = csMimeType.toUpperCase();
		int nSeparatorIdx;
		int nSeparatorIdx1 = csUpperCaseMimeType.indexOf("; codec".toUpperCase(), 0);
		int nSeparatorIdx2 = csUpperCaseMimeType.indexOf(";codec".toUpperCase(), 0);
		
		if ((nSeparatorIdx1 == -1) && (nSeparatorIdx2 == -1)) {
			video.csMimeType = csMimeType;
			video.csCodec = "";
			return;
		}
		// When both spellings occur, the later position is used.
		nSeparatorIdx = Math.max(nSeparatorIdx1, nSeparatorIdx2);
			
		video.csMimeType = csMimeType.substring(0, nSeparatorIdx).trim().replace("\"", "").replace("\\", "");
		
		String csCodecSeparator = "=";
		// The '=' is searched from the start of the whole string, not from the codec marker.
		int nCodecIdx = csUpperCaseMimeType.indexOf(csCodecSeparator.toUpperCase(), 0);
		if (nCodecIdx != -1) {
			video.csCodec = csMimeType.substring(nCodecIdx + csCodecSeparator.length()).replace("\"", "").replace("\\", "");
		} else {
			// A codec marker with no "=" gives no codec value.
			video.csCodec = "";
		}
	}
	
	private String findYouTubeVideoSuggestedFileName(String csUpperHTML, String csOriginalHtml, String csVideoMimeType) {
		String csVideoTitle = "";
		
		String csVideoFileExt = findVideoFileExtByMimeType(csVideoMimeType);
		
		int nOffset = 0;

			// Reads the first "title" key after the first "videoDetails" key, for example
			// `"title":"My clip"` gives "My clip.mp4". The text between the quotes is not
			// unescaped.
			int nVideoTitleStartIdx = csUpperHTML.indexOf(YOUTUBE_VIDEO_TITLE_START_1.toUpperCase(), nOffset);
			if (nVideoTitleStartIdx != -1) {
				int nStartIdx = nVideoTitleStartIdx + YOUTUBE_VIDEO_TITLE_START_1.length();
				int nEndIdx = csUpperHTML.indexOf(YOUTUBE_VIDEO_TITLE_END_1.toUpperCase(), nStartIdx);
				int nTitleKeyIdx = csUpperHTML.indexOf(YOUTUBE_VIDEO_TITLE_START_2.toUpperCase(), nStartIdx);
				if ((nEndIdx != -1) && (nTitleKeyIdx != -1) && (nStartIdx <= nEndIdx)) {
					nStartIdx = nTitleKeyIdx + YOUTUBE_VIDEO_TITLE_START_2.length();
					int nSeparatorIdx = csUpperHTML.indexOf(YOUTUBE_VIDEO_TITLE_SEPARATOR.toUpperCase(), nStartIdx);
					// The opening quote is skipped only if it lies before the first '}' after
					// "videoDetails"; the title then ends at the next quote.
					if ((nSeparatorIdx != -1) && (nSeparatorIdx <= nEndIdx)) {
						nStartIdx = nSeparatorIdx + YOUTUBE_VIDEO_TITLE_SEPARATOR.length();
					}
					int nTitleEndIdx = csUpperHTML.indexOf(YOUTUBE_VIDEO_TITLE_SEPARATOR.toUpperCase(), nStartIdx);
					if (nTitleEndIdx != -1) {
						csVideoTitle = csOriginalHtml.substring(nStartIdx, nTitleEndIdx) + csVideoFileExt;
					} 
				}
			}
		
		// Fallback to the page <title>: text is cut at the first " - ", '!' and '@' are removed
		// and it is trimmed, so "Cat video - Site" gives "Cat video.mp4".
		if (csVideoTitle.isEmpty()) {
			nOffset = 0;
			// simple method for getting video title from <title>
			int nTitleStartIdx = csUpperHTML.indexOf(YOUTUBE_TITLE_START.toUpperCase(), nOffset);
			if (nTitleStartIdx != -1) {
				nTitleStartIdx += YOUTUBE_TITLE_START.length();
				int nTitleEndIdx = csUpperHTML.indexOf(YOUTUBE_TITLE_END.toUpperCase(), nTitleStartIdx);
				if (nTitleEndIdx != -1) {
					csVideoTitle = csOriginalHtml.substring(nTitleStartIdx, nTitleEndIdx);
					int nDashIdx = csVideoTitle.indexOf(" - ");
					if (nDashIdx != -1) csVideoTitle = csVideoTitle.substring(0, nDashIdx);
					csVideoTitle = csVideoTitle.replace("!", "").replace("@", "");
					csVideoTitle = csVideoTitle.trim() + csVideoFileExt;
				}
			}
		}
		if (csVideoTitle.isEmpty()) {
			csVideoTitle = DEFAULT_VIDEO_FILE_NAME;
		}
		return csVideoTitle;
	}
	
	/**
	 * Replaces everything after the last dot with the extension for the MIME type, so "Clip.mp4"
	 * with "video/webm" becomes "Clip.webm". The title must contain a dot; titles built by
	 * findYouTubeVideoSuggestedFileName always end with an extension.
	 */
	private String verifyVideoFileExtension(String csVideoTitle, String csVideoMimeType) {
		
		String csVideoFileExt = findVideoFileExtByMimeType(csVideoMimeType);

		int nLastDotIdx = csVideoTitle.lastIndexOf(".");
		csVideoTitle = csVideoTitle.substring(0, nLastDotIdx) + csVideoFileExt;
		return csVideoTitle;
	}
	
	private String findVideoFileExtByMimeType(String csVideoMimeType) {
		// Only exact "video/mp4" and "video/webm" are recognised, ignoring case; every other type,
		// including empty, maps to ".mp4".
		if (csVideoMimeType.equalsIgnoreCase("video/mp4")) return ".mp4";
		if (csVideoMimeType.equalsIgnoreCase("video/webm")) return ".webm";
		return ".mp4";
	}
		
	private void placeBestVideoFirst(ArrayList<WCVideoInfo> videos) {
		if ((videos == null) || (videos.isEmpty())) return;
		try {
			final String bestMimeType = "video/mp4";
			// Collections.sort is stable, so entries equal on both keys keep the order in which
			// they were found.
			Collections.sort(videos, new Comparator<WCVideoInfo>() {
			    @Override
			    public int compare(WCVideoInfo videoInfo1, WCVideoInfo videoInfo2)
			    {
			        // "video/mp4" entries come first; within each group, a wider video comes
			        // before a narrower one.
			        boolean videoInfo1BestMimeType = videoInfo1.csMimeType.equalsIgnoreCase(bestMimeType);
			        boolean videoInfo2BestMimeType = videoInfo2.csMimeType.equalsIgnoreCase(bestMimeType);
			        if (videoInfo1BestMimeType && !videoInfo2BestMimeType) {
			        	 return -1; // videoInfo1 should stay at 0 index
			        } else if (!videoInfo1BestMimeType && videoInfo2BestMimeType) {
			        	return 1;
			        }
			        
			        // put video with the biggest width
			        if(videoInfo1.nWidth > videoInfo2.nWidth) {
			        	return -1;
			        } else if (videoInfo1.nWidth < videoInfo2.nWidth) {
				        return 1;
			        }
			        return 0;
			    }
			});
		} catch (Exception ex) {
			
		}
	}
	
}
